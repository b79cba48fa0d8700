/*
 * Tests MailGetterImap against the GreenMail IMAP server set up by CorreoPrueba. Three messages
 * are delivered straight into a reader mailbox, one with an attachment. The test then checks list
 * order, limits, subject and sender filters, and the effect of the viewed flag on later listings.
 * Finally, a message without a sender makes listing fail, and a hand-built message makes flagging
 * fail. The store must be disconnected after each failure.
 */
package iam.notificaciones.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

public class MailGetterImapTest {

    /** Asuntos y contenidos de la lista, en su orden. */
    private static String resumen(ArrayList<EmailMessage> lista) {
        // The content is trimmed so only the text is compared, without surrounding whitespace.
        StringBuilder sb = new StringBuilder();
        for (EmailMessage m : lista) {
            sb.append(m.getAsunto()).append("=").append(m.getContenido().trim()).append(";");
        }
        return sb.toString();
    }

    /**
     * Builds a message with a sent date shifted by dia whole days of 86400000 ms. It is either
     * plain text, or a multipart with a text body and a named text attachment. It is then
     * delivered directly to the reader's mailbox without going through SMTP.
     */
    private static void entregar(GreenMailUser lector, String remitente, String asunto, int dia, String texto, boolean conAdjunto) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress(remitente));
        m.setRecipients(MimeMessage.RecipientType.TO, lector.getEmail());
        m.setSubject(asunto);
        m.setSentDate(new Date(1704067200000L + dia * 86400000L));
        if (conAdjunto) {
            MimeBodyPart cuerpo = new MimeBodyPart();
            cuerpo.setText(texto);
            MimeBodyPart adjunto = new MimeBodyPart();
            adjunto.setText("contenido adjunto");
            adjunto.setFileName("adjunto.txt");
            m.setContent(new MimeMultipart(cuerpo, adjunto));
        } else {
            m.setText(texto);
        }
        lector.deliver(m);
    }

    @Test
    public void listaFiltraYMarcaCorreosLeidos() throws Exception {
        // The shared server is started on first use, with the IMAP peek setting, so listings do
        // not mark messages as seen.
        GreenMail servidor = CorreoPrueba.servidor();
        GreenMailUser lector = servidor.setUser("lector@prueba.mx", "lector@prueba.mx", "clave");
        entregar(lector, "proveedor@prueba.mx", "Factura enero", 2, "uno", false);
        // This message has an attachment, yet its expected content is "dos", so only the text body
        // part is taken.
        entregar(lector, "aviso@prueba.mx", "Aviso", 3, "dos", true);
        entregar(lector, "proveedor@prueba.mx", "Factura febrero", 1, "tres", false);
        MailGetterImap imap = new MailGetterImap("lector@prueba.mx", "clave", "127.0.0.1", 1143);

        // The plain listing returns the most recent delivery first, regardless of the sent dates
        // 2, 3 and 1. The limit of 2 keeps the first two.
        assertEquals("Factura febrero=tres;Aviso=dos;Factura enero=uno;", resumen(imap.getEmailList(false)));
        assertEquals("Factura febrero=tres;Aviso=dos;", resumen(imap.getEmailList(2, false)));
        // The subject and sender searches return matches in delivery order, so the sender search
        // with limit 1 yields the January invoice.
        assertEquals("Factura enero=uno;Factura febrero=tres;", resumen(imap.getEmailListBySubject("Factura", 5, false)));
        ArrayList<EmailMessage> delProveedor = imap.getEmailListBySender("proveedor@prueba.mx", 1, false);
        assertEquals("Factura enero=uno;", resumen(delProveedor));

        imap.flagViewedEmail(delProveedor.get(0), true);
        // Once the January invoice is flagged as viewed, getEmailList(true) and the sender search
        // both leave it out. Clearing the flag brings the count back to three.
        assertEquals("Factura febrero=tres;Aviso=dos;", resumen(imap.getEmailList(true)));
        assertEquals("Factura febrero=tres;", resumen(imap.getEmailListBySender("proveedor@prueba.mx", 5, false)));
        imap.flagViewedEmail(delProveedor.get(0), false);
        assertEquals(3, imap.getEmailList(true).size());

        // Un error a media lista o al marcar cierra de todos modos la conexión IMAP.
        MimeMessage sinRemitente = new MimeMessage(Session.getInstance(new Properties()));
        sinRemitente.setText("sin remitente");
        lector.deliver(sinRemitente);
        assertThrows(EmailException.class, () -> imap.getEmailList(false));
        assertFalse(imap.store.isConnected());
        // A hand-built EmailMessage, not read from the server, makes flagging throw as well.
        assertThrows(EmailException.class, () -> imap.flagViewedEmail(new EmailMessage("x", "x", 99, true, null, "x"), true));
        assertFalse(imap.store.isConnected());
    }
}
