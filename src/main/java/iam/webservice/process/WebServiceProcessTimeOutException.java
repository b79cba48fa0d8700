package iam.webservice.process;

/**
 * Excepción que se lanza cuando un proceso en WS excede el tiempo de espera
 * 
 */
public class WebServiceProcessTimeOutException extends Exception {
	/**
	 * Constructor por default
	 */
	public WebServiceProcessTimeOutException() {
		super();
	}

	/**
	 * @param msg Mensaje de la excepción
	 */
	public WebServiceProcessTimeOutException(String msg) {
		// Signals that a web service process exceeded its wait time; carries only a message.
		super(msg);
	}

}
