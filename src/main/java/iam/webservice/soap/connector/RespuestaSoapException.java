package iam.webservice.soap.connector;

/**
 * Excepción que se lanza cuando la respuesta del WebService no es la esperada
 * 
 */
public class RespuestaSoapException extends Exception {
	
	/**
	 * XML recibido desde el WS
	 */
	private String xml;
	
	/**
	 * @param message Mensaje de la excepción
	 * @param xml XML recibido desde el WS
	 */
	public RespuestaSoapException(String message, String xml) {
		super(message);
		// The raw reply is kept apart from the message, so callers can log or inspect it.
		this.xml = xml;
	}
	
	/**
	 * @return XML recibido desde el WS
	 */
	public String getXml() {
		return xml;
	}
}
