package iam.notificaciones.email;

import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Properties;

import javax.mail.Session;

/**
 * Servidor GreenMail de las pruebas en 127.0.0.1: SMTP sin SSL ni STARTTLS en el puerto 325 (MailSender usa
 * SSL arriba del 400, salvo en el 587) e IMAP en el 1143, con usuario y contraseña.
 */
public class CorreoPrueba {

    public static final String REMITENTE = "remitente@prueba.mx";
    /**
     * Server and port match the GreenMail SMTP setup below.
     */
    public static final String JSON_CREDENCIALES = "{\"email\":\"" + REMITENTE + "\",\"password\":\"clave\",\"server\":\"127.0.0.1\",\"port\":325}";

    private static GreenMail servidor;

    /**
     * Started once per JVM and shared by every mail test. Tests purge messages instead of
     * restarting it.
     */
    public static synchronized GreenMail servidor() {
        if (servidor == null) {
            // GreenMail 1.6 marca \Seen al leer aunque la bandeja se abra con EXAMINE (solo lectura), un
            // servidor IMAP real no; la sesión por omisión de la JVM, que usa MailGetterImap, pide BODY.PEEK.
            Properties props = new Properties();
            props.put("mail.imap.peek", "true");
            // getDefaultInstance keeps the first properties it is given. This must run before
            // anything else creates the default session.
            Session.getDefaultInstance(props, null);
            servidor = new GreenMail(new ServerSetup[] {new ServerSetup(325, "127.0.0.1", "smtp"), new ServerSetup(1143, "127.0.0.1", "imap")});
            servidor.start();
            // Account used for SMTP authentication as the sender.
            servidor.setUser(REMITENTE, REMITENTE, "clave");
        }
        return servidor;
    }

    public static CredencialesEmail credenciales() {
        return new Gson().fromJson(JSON_CREDENCIALES, CredencialesEmail.class);
    }
}
