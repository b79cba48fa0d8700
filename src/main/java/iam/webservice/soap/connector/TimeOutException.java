package iam.webservice.soap.connector;

/**
 * Clase utilizada cuando ocurre un timeout en la conexión al WS
 * 
 */
public class TimeOutException extends Exception{	
	/**
	 * @param message Mensaje de la excepción
	 */
	public TimeOutException(String message) {
		// Raised only when the I/O error message mentions "timed out".
		super(message);
	}
}
