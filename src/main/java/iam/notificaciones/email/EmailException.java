package iam.notificaciones.email;

/**
 * Excepción para los errores en el manejo de correo electrónico.
 */
public class EmailException extends Exception {

    /**
     * Default constructor with no message.
     */
    public EmailException(){
    }

    /**
     * Builds the exception with a message describing the mail error.
     */
    public EmailException(String msg){
        super(msg);
    }
}
