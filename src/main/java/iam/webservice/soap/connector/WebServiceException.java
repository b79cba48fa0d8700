package iam.webservice.soap.connector;

/**
 * Excepción que se lanza cuando se recibe una excepción en la ejecución del
 * WebService
 * 
 */
public class WebServiceException extends RespuestaSoapException {
	/**
	 * @param message Mensaje de la excepción
	 * @param xml XML recibido desde el WS
	 */
	public WebServiceException(String message, String xml) {
		// A subclass of RespuestaSoapException, so callers catching the parent also catch service
		// faults.
		super(message, xml);
	}
}
