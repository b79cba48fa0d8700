/*
 * Tests MailSender and its helpers against the GreenMail SMTP server, whose mailboxes are purged
 * before each test. One test sends HTML with CC, BCC and two attachments, then checks headers,
 * parts, per-send attachments and the invalid-address message. Another plays a minimal SMTP server
 * on a raw socket to see whether the client asks for STARTTLS. The remaining tests cover
 * background sending with ThreadEmailSender, and credentials read from the parametros_sistema
 * table and from JNDI.
 */
package iam.notificaciones.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;

import iam.prueba.BaseDatosPrueba;
import iam.prueba.JndiPrueba;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MailSenderTest {

    private GreenMail servidor;

    @BeforeEach
    public void limpiar() throws Exception {
        servidor = CorreoPrueba.servidor();
        // Purging keeps received-message counts limited to the current test.
        servidor.purgeEmailFromAllMailboxes();
    }

    /**
     * Wraps each address in a Destinatario, keeping the given order.
     */
    private static ArrayList<Destinatario> destinatarios(String... correos) {
        ArrayList<Destinatario> lista = new ArrayList<Destinatario>();
        for (String c : correos) {
            lista.add(new Destinatario(c));
        }
        return lista;
    }

    @Test
    public void enviaHtmlConCopiasYAdjuntos() throws Exception {
        MailSender ms = new MailSender(CorreoPrueba.credenciales());
        ms.agregarDestinatariosConCopia(destinatarios("copia@prueba.mx"));
        ms.agregarDestinatariosConCopiaOculta(destinatarios("oculta@prueba.mx"));
        ms.agregarAdjunto(new StringBuilder("total: 10"), "reporte.txt");
        ms.agregarAdjunto(new ByteArrayInputStream("a,b;1,2".getBytes(StandardCharsets.UTF_8)), "datos.csv");

        ms.enviarCorreo(destinatarios("uno@prueba.mx", "dos@prueba.mx"), "Reporte diario", "<p>Hola <b>equipo</b></p>");

        MimeMessage[] recibidos = servidor.getReceivedMessages();
        // GreenMail keeps one copy per recipient: two TO, one CC and one BCC make 4.
        assertEquals(4, recibidos.length);
        MimeMessage m = recibidos[0];
        assertEquals("Reporte diario", m.getSubject());
        assertEquals(CorreoPrueba.REMITENTE, m.getFrom()[0].toString());
        assertEquals("[uno@prueba.mx, dos@prueba.mx]", Arrays.toString(m.getRecipients(RecipientType.TO)));
        assertEquals("[copia@prueba.mx]", Arrays.toString(m.getRecipients(RecipientType.CC)));
        // The hidden recipient got a copy, counted in the 4, but no BCC header appears in the
        // delivered message.
        assertNull(m.getRecipients(RecipientType.BCC));
        Multipart partes = (Multipart) m.getContent();
        // The HTML body comes first, then the attachments in the order they were added.
        assertEquals(3, partes.getCount());
        assertEquals("<p>Hola <b>equipo</b></p>", partes.getBodyPart(0).getContent());
        assertTrue(partes.getBodyPart(0).isMimeType("text/html"));
        // The StringBuilder attachment and the InputStream attachment both arrive as named parts
        // with their original text.
        assertAdjunto(partes.getBodyPart(1), "reporte.txt", "total: 10");
        assertAdjunto(partes.getBodyPart(2), "datos.csv", "a,b;1,2");

        // El siguiente envío de la misma instancia lleva solo sus propios adjuntos, aun sin extensión.
        ms.agregarAdjunto(new ByteArrayInputStream("léame".getBytes(StandardCharsets.UTF_8)), "LEEME");
        ms.enviarCorreo(destinatarios("tres@prueba.mx"), "Otro", "<p>otro</p>");
        partes = (Multipart) servidor.getReceivedMessagesForDomain("tres@prueba.mx")[0].getContent();
        assertEquals(2, partes.getCount());
        assertAdjunto(partes.getBodyPart(1), "LEEME", "léame");

        // The second address has no @, and the exception message names that exact address.
        Exception ex = assertThrows(Exception.class, () -> new MailSender(CorreoPrueba.credenciales())
                .enviarCorreo(destinatarios("uno@prueba.mx", "sin arroba,,"), "x", "x"));
        assertEquals("El correo sin arroba,, no es un correo válido.", ex.getMessage());
    }

    /** Servidor SMTP mínimo que ofrece STARTTLS: devuelve la orden que el cliente manda después de EHLO. */
    private static String ordenTrasEhlo(int puerto) throws Exception {
        // Listens on loopback only, with a backlog of 1. The socket closes when the method
        // returns.
        try (ServerSocket ss = new ServerSocket(puerto, 1, InetAddress.getByName("127.0.0.1"))) {
            // The client runs on its own thread because enviarCorreo blocks while this thread
            // plays the server. As a daemon, it cannot keep the JVM alive.
            Thread cliente = new Thread(() -> {
                try {
                    new MailSender(CorreoPrueba.REMITENTE, "clave", "127.0.0.1", puerto).enviarCorreo(destinatarios("x@prueba.mx"), "x", "x");
                } catch (Exception ex) {
                    // El servidor corta después de la orden.
                }
            });
            cliente.setDaemon(true);
            cliente.start();
            try (Socket s = ss.accept()) {
                // The timeout keeps readLine from waiting forever if the client never writes.
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = s.getOutputStream();
                out.write("220 prueba\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // Reads and discards the client's EHLO line.
                in.readLine();
                // Multi-line EHLO reply: lines starting "250-" continue, and "250 " ends the list,
                // which offers STARTTLS and AUTH.
                out.write("250-prueba\r\n250-STARTTLS\r\n250 AUTH PLAIN LOGIN\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return in.readLine();
            }
        }
    }

    @Test
    public void pideStartTlsEnPuertosSinSslImplicito() throws Exception {
        // Port 326 avoids GreenMail's 325. Neither 326 nor 587 uses implicit SSL, so the client
        // must upgrade with STARTTLS when it is offered.
        assertEquals("STARTTLS", ordenTrasEhlo(326));
        assertEquals("STARTTLS", ordenTrasEhlo(587));
    }

    private static void assertAdjunto(Part parte, String nombre, String contenido) throws Exception {
        assertEquals(nombre, parte.getFileName());
        // Compares the file name and the decoded attachment bytes read as UTF-8.
        assertEquals(contenido, IOUtils.toString(parte.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void threadEmailSenderEnviaEnSegundoPlano() throws Exception {
        ThreadEmailSender hilo = new ThreadEmailSender(CorreoPrueba.credenciales(), destinatarios("hilo@prueba.mx"), "En segundo plano", "<i>listo, señor Núñez</i>");
        hilo.start();
        // Waits up to 10 seconds. If the thread has not sent by then, the count check below fails.
        hilo.join(10000);

        MimeMessage[] recibidos = servidor.getReceivedMessages();
        assertEquals(1, recibidos.length);
        assertEquals("En segundo plano", recibidos[0].getSubject());
        // A single-part message returns its HTML as a String, and the accented characters must
        // survive the trip.
        assertEquals("<i>listo, señor Núñez</i>", recibidos[0].getContent());
    }

    @Test
    public void credencialesDeParametroDeSistemaYDeJndiEnvianCorreo() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        // Deleting first lets the insert run again on a reused database. The stored value is the
        // same JSON credentials string bound in JNDI below.
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM parametros_sistema WHERE nombre_parametro='correo_prueba';"
                + "INSERT INTO parametros_sistema VALUES ('correo_prueba','" + CorreoPrueba.JSON_CREDENCIALES + "')");
        JndiPrueba.enlazar("correo/credenciales", CorreoPrueba.JSON_CREDENCIALES);
        FuncionesComunesEmail fce = new FuncionesComunesEmail();

        // One credentials object comes from the table and one from JNDI. Each must parse the
        // server and be able to send.
        List<CredencialesEmail> credenciales = Arrays.asList(fce.getCredencialesEmail(ds, "correo_prueba"), fce.getCredencialesEmailGF("correo/credenciales"));
        for (CredencialesEmail c : credenciales) {
            assertEquals("127.0.0.1", c.getServer());
            new MailSender(c).enviarCorreo(destinatarios("credenciales@prueba.mx"), "Con credenciales", "ok");
        }

        // Two messages, one per credentials source.
        assertEquals(2, servidor.getReceivedMessages().length);
        // An unknown parameter name raises EmailException with a fixed message prefix.
        EmailException ex = assertThrows(EmailException.class, () -> fce.getCredencialesEmail(ds, "correo_no_existe"));
        assertTrue(ex.getMessage().startsWith("Error al obtener las credenciales de Email. "), ex.getMessage());
    }
}
