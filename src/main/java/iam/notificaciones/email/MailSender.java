/*
 * Sends HTML email over SMTP with JavaMail from one sender account fixed at construction. The
 * constructor picks implicit SSL or STARTTLS from the port and creates one message, with its From
 * address, that every send reuses. Attachments and CC/BCC lists are set beforehand; enviarCorreo
 * fills recipients, subject and body, sends, and empties the attachment queue after a multipart
 * send. CC/BCC lists persist into later sends unless replaced.
 */
package iam.notificaciones.email;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {

    Properties props;
    Authenticator auth;
    InternetAddress addressFrom;
    Message msg;
    ArrayList<MimeBodyPart> adjuntos;
    /**
     * True when the port selects implicit SSL; enviarCorreo reads it to pick the smtps or smtp
     * transport.
     */
    boolean ssl = false;
    Session session;
    /**
     * While null, enviarCorreo leaves the message's CC recipients untouched; cco follows the same
     * rule for BCC.
     */
    List<Destinatario> cc = null;
    List<Destinatario> cco = null;

    /**
     * Nueva instancia de la clase para enviar los correos electrónicos.
     *
     * @param credenciales Credenciales del correo electrónico origen.
     * @throws java.lang.Exception
     */
    public MailSender(CredencialesEmail credenciales) throws Exception {
        this(credenciales.getEmail(), credenciales.getPassword(), credenciales.getServer(), credenciales.getPort());
    }

    /**
     * Nueva instancia de la clase para enviar los correos electrónicos.
     *
     * @param CorreoOrigen Dirección correo electrónico origen.
     * @param PasswordCorreoOrigen Contraseña del correo electrónico origen.
     * @param Servidor Servidor a utilizar para el correo electrónico origen.
     * @param Puerto Puerto a utilizar para el correo electrónico origen.
     * @throws java.lang.Exception
     */
    public MailSender(String CorreoOrigen, String PasswordCorreoOrigen, String Servidor, int Puerto) throws Exception {
        props = new Properties();
        props.put("mail.smtp.host", Servidor);
        // Stored as a String because Properties.getProperty, which JavaMail uses to read settings,
        // returns null for non-String values.
        props.put("mail.smtp.port", "" + Puerto);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        // Any port above 400 but 587 (submission) is treated as implicit SSL; the others switch
        // to TLS with STARTTLS when the server offers it.
        if (Puerto > 400 && Puerto != 587) {
            // For example, port 465 lands here and sets ssl, while 25 and 587 take the STARTTLS
            // branch below.
            props.put("mail.smtp.ssl.enable", "true");
            ssl = true;
        } else {
            props.put("mail.smtp.ssl.enable", "false");
            props.put("mail.smtp.starttls.enable", "true");
        }
        auth = new SMTPAuthenticator(CorreoOrigen, PasswordCorreoOrigen);

        session = Session.getInstance(props, auth);

        msg = new MimeMessage(session);

        try {
            addressFrom = new InternetAddress(CorreoOrigen);
        } catch (AddressException ex) {
            // The address error is logged with its cause, then replaced by a plain Exception whose
            // message is all the caller sees.
            Logger.getLogger(MailSender.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception("Error al establecer el correo elctrónico origen.");
        }

        msg.setFrom(addressFrom);

        // Attachments wait for the next send; the list is cleared once that message goes out.
        adjuntos = new ArrayList<MimeBodyPart>();
    }

    /**
     * Converts each recipient list to an InternetAddress array, stopping with an Exception that
     * names the first invalid address, then sets TO and subject, builds the body and sends. A null
     * Destinatarios fails with NullPointerException at size(). With attachments queued, the HTML
     * becomes the first part of a multipart followed by each attachment in the order added.
     */
    public void enviarCorreo(List<Destinatario> Destinatarios, String Asunto, String htmlContenido) throws Exception {

        InternetAddress[] addressTo = new InternetAddress[Destinatarios.size()];
        InternetAddress[] addressCC = null;
        InternetAddress[] addressCCO = null;

        int i = 0;
        for (Destinatario d : Destinatarios) {
            try {
                // Post-increment fills slots 0 to n-1 in list order; an invalid address aborts
                // before anything is sent.
                addressTo[i++] = new InternetAddress(d.getCorreoDestinatario());
            } catch (AddressException ex) {
                throw new Exception("El correo " + d.getCorreoDestinatario() + " no es un correo válido.");
            }
        }

        if(cc != null) {
            addressCC = new InternetAddress[cc.size()];
            // The shared counter must restart so CC addresses fill the new array from slot 0.
            i = 0;
            for (Destinatario d : cc) {
                try {
                    addressCC[i++] = new InternetAddress(d.getCorreoDestinatario());
                } catch (AddressException ex) {
                    throw new Exception("El correo " + d.getCorreoDestinatario() + " no es un correo válido.");
                }
            }
            msg.setRecipients(Message.RecipientType.CC, addressCC);
        }
        
        if(cco != null) {
            addressCCO = new InternetAddress[cco.size()];
            i = 0;
            for (Destinatario d : cco) {
                try {
                    addressCCO[i++] = new InternetAddress(d.getCorreoDestinatario());
                } catch (AddressException ex) {
                    throw new Exception("El correo " + d.getCorreoDestinatario() + " no es un correo válido.");
                }
            }
            msg.setRecipients(Message.RecipientType.BCC, addressCCO);
        }

        msg.setRecipients(Message.RecipientType.TO, addressTo);

        // setHeader replaces, so the message carries one copy of this header however many sends.
        msg.setHeader("MyHeaderName", "myHeaderValue");

        msg.setSubject(Asunto);

        Transport t;

        if (ssl) {
            t = session.getTransport("smtps");
        } else {
            t = session.getTransport("smtp");
        }

        if (adjuntos.isEmpty()) {
            msg.setContent(htmlContenido, "text/html; charset=UTF-8");

            t.send(msg);
        } else {
            // Create the message part 
            MimeBodyPart html = new MimeBodyPart();

            html.setContent(htmlContenido, "text/html; charset=\"UTF-8\"");

            Multipart multiParte = new MimeMultipart();
            multiParte.addBodyPart(html);

            for (MimeBodyPart parte : adjuntos) {
                multiParte.addBodyPart(parte);
            }

            // Put parts in message
            msg.setContent(multiParte);

            // Send the message
            t.send(msg);
            // Reached only after send returns; if sending throws, the attachments stay queued and
            // go out with the next send.
            adjuntos.clear();
        }
    }

    /**
     * Queues the builder's text as a plain-text attachment named nombreArchivo; nothing is sent
     * until the next enviarCorreo.
     */
    public void agregarAdjunto(StringBuilder sb, String nombreArchivo) throws EmailException {
        MimeBodyPart adjunto = null;
        try {
            adjunto = new MimeBodyPart();
            adjunto.setText(sb.toString());
            adjunto.addHeader("Content-Type", "text/plain; charset=\"UTF-8\"");
        } catch (MessagingException ex) {
            throw new EmailException("Error al ajuntar el archivo. " + ex);
        }

        try {
            adjunto.setFileName(nombreArchivo);
        } catch (MessagingException ex) {
            throw new EmailException("Error al establecer el nombre del archivo. " + ex);
        }

        adjuntos.add(adjunto);
    }

    public void agregarAdjunto(InputStream is, String nombreArchivo) throws EmailException {

        MimeBodyPart attachPart = new MimeBodyPart();

        try {
            File tmpFile = FuncionesComunesEmail.stream2file(is, nombreArchivo);
            attachPart.attachFile(tmpFile);
            // attachFile names the part after the temporary file, so this call replaces that name
            // with the caller's.
            attachPart.setFileName(nombreArchivo);
        } catch (IOException ex) {
            throw new EmailException("Ocurrio un error al adjuntar el archivo " + nombreArchivo + ". " + ex);
        } catch (MessagingException ex) {
            throw new EmailException("Ocurrio un error al adjuntar el archivo " + nombreArchivo + ". " + ex);
        }

        adjuntos.add(attachPart);
    }
    
    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show up in the next
     * send.
     */
    public void agregarDestinatariosConCopia(List<Destinatario> destinatarios) {
        this.cc = destinatarios;
    }
    
    public void agregarDestinatariosConCopiaOculta(List<Destinatario> destinatarios) {
        this.cco = destinatarios;
    }
    
}
