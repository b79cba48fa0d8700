package iam.webservice.soap.connector;

/**
 * Excepción del conector soap
 * 
 */
public class SoapHttpConnectorException extends Exception {
	
	/**
	 * @param message Mensaje de la excepción
	 */
	public SoapHttpConnectorException(String message) {
		// Raised for bad URLs, connection setup, I/O and XML-to-JSON conversion errors.
		super(message);
	}
	
}
