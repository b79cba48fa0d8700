package iam.notificaciones.email;

/**
 * Credenciales de la cuenta de correo electrónico origen, leídas en JSON de un parámetro de sistema
 * o de un JNDI, por ejemplo {"email":"a@b.com","password":"x","server":"smtp.b.com","port":465}.
 */
public class CredencialesEmail 
{
    private String email;
    private String password;
    private String server;
    /**
     * SMTP port, 465 in the example above; it stays 0 if the JSON leaves it out.
     */
    private int port;

    public String getEmail()
    {
        return email;
    }

    public String getPassword()
    {
        return password;
    }

    public String getServer()
    {
        return server;
    }

    public int getPort()
    {
        return port;
    }
}
