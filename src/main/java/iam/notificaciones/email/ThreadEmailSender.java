/*
 * Sends one HTML email on a separate thread, building a MailSender from the stored credentials
 * inside run.
 */
package iam.notificaciones.email;

import java.util.ArrayList;

public class ThreadEmailSender extends Thread {

    private CredencialesEmail credenciales;
    private ArrayList<Destinatario> destinatarios;
    private String asunto;
    private String contenidoHtml;
    private MailSender ms;

    public ThreadEmailSender(CredencialesEmail credenciales, ArrayList<Destinatario> destinatarios, String asunto, String contenidoHtml) throws Exception {
        this.credenciales = credenciales;
        this.destinatarios = destinatarios;
        this.asunto = asunto;
        this.contenidoHtml = contenidoHtml;
    }

    /**
     * Construction and sending both happen in run, so any failure from either is only printed to
     * standard output and never reaches the thread's starter.
     */
    @Override
    public void run() {
        try {
            this.ms = new MailSender(credenciales);
            ms.enviarCorreo(destinatarios, asunto, contenidoHtml);
        } catch (Exception ex) {
            System.out.println("Error al enviar el email: " + ex);
        }
    }

}
