package iam.webservice.process;

/**
 * Excepción que se lanza cuando el proveedor del WebService responde con un error
 * 
 */
public class WebServiceProcessProviderException extends Exception {
	/**
	 * Constructor por default
	 */
	public WebServiceProcessProviderException() {
		// No message and no cause, so getMessage returns null.
		super();
	}

	/**
	 * @param msg Mensaje de la excepción
	 */
	public WebServiceProcessProviderException(String msg) {
		super(msg);
	}

}
