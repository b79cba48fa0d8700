package iam.notificaciones.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Autenticador SMTP con la dirección y la contraseña del correo electrónico origen.
 */
public class SMTPAuthenticator extends Authenticator 
{
    private String correo;
    private String password;

    public SMTPAuthenticator(String correo, String password)
    {
        this.correo = correo;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        // Builds a new PasswordAuthentication on each call, from the address and password given to
        // the constructor.
        return new PasswordAuthentication(correo, password);
    }
}
