package iam.notificaciones.email;

/**
 * Destinatario de un correo electrónico.
 */
public class Destinatario 
{
    private String correoDestinatario;

    /**
     * @param correoDestinatario Dirección de correo electrónico del destinatario.
     */
    public Destinatario(String correoDestinatario)
    {
        // Stored unchecked; any string, null included, is kept as the recipient address.
        this.correoDestinatario = correoDestinatario;
    }

    public String getCorreoDestinatario()
    {
        return correoDestinatario;
    }
}
