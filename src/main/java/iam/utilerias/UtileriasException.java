package iam.utilerias;

/**
 * Excepción lanzada por las utilerías.
 */
public class UtileriasException extends Exception {

    /**
     * Crea una instancia de <code>UtileriasException</code> sin mensaje
     * detallado.
     */
    public UtileriasException() {
    }

    /**
     * Crea la instancia de <code>UtileriasException</code> con el mensaje
     * detallado <code>msg</code>.
     *
     * @param msg el mensaje detallado.
     */
    public UtileriasException(String msg) {
        // The message reaches Throwable and is what getMessage returns to callers.
        super(msg);
    }
}
