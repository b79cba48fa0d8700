package iam.webservice.process;

/**
 * Excepción lanzada por el proceso de WebService, con el mensaje original y
 * un código de error opcionales.
 */
public class WebServiceProcessException extends Exception {

    /**
     * Holds the text of the underlying error, for example the database exception as a string, kept
     * apart from the user-facing message.
     */
    protected String mensajeOriginal;
    /**
     * Optional error code; it is null when one of the shorter constructors is used.
     */
    protected String codigoError;

    /**
     * Crea una instancia de <code>WebServiceProcessException</code> sin
     * mensaje detallado.
     */
    public WebServiceProcessException() {
    }

    /**
     * Crea la instancia de <code>WebServiceProcessException</code> con el
     * mensaje detallado <code>msg</code>.
     *
     * @param msg el mensaje detallado.
     */
    public WebServiceProcessException(String msg) {
        super(msg);
    }

    /**
     * Used to wrap lower-level failures while keeping their details available to callers.
     */
    public WebServiceProcessException(String message, String mensajeOriginal, String codigoError) {
        super(message);
        this.mensajeOriginal = mensajeOriginal;
        this.codigoError = codigoError;
    }

    public String getMensajeOriginal() {
        return mensajeOriginal;
    }

    public void setMensajeOriginal(String mensajeOriginal) {
        this.mensajeOriginal = mensajeOriginal;
    }

    public String getCodigoError() {
        return codigoError;
    }

    public void setCodigoError(String codigoError) {
        this.codigoError = codigoError;
    }
}
