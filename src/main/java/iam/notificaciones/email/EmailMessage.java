package iam.notificaciones.email;

import java.util.Date;

/**
 * Correo electrónico obtenido del servidor IMAP por {@code MailGetterImap}.
 */
public class EmailMessage 
{
    private String remitente;
    private String asunto;
    /**
     * Número del mensaje en la bandeja, usado para marcarlo como leído o no leído.
     */
    private int idEmail;
    /**
     * Indica si el contenido del correo fue obtenido del servidor.
     */
    private boolean contenidoObtenido;
    private Date fecha;
    private String contenido;

    /**
     * Two Strings lead the arguments, so swapping remitente and asunto still compiles; keep the
     * order.
     */
    public EmailMessage(String remitente, String asunto, int idEmail, boolean contenidoObtenido, Date fecha, String contenido)
    {
        this.remitente = remitente;
        this.asunto = asunto;
        this.idEmail = idEmail;
        this.contenidoObtenido = contenidoObtenido;
        // The Date is kept by reference, so later changes to it show through getFecha.
        this.fecha = fecha;
        this.contenido = contenido;
    }

    public String getRemitente()
    {
        return remitente;
    }

    public String getAsunto()
    {
        return asunto;
    }

    public int getIdEmail()
    {
        return idEmail;
    }

    public Date getFecha()
    {
        return fecha;
    }

    public String getContenido()
    {
        return contenido;
    }
}
