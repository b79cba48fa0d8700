package iam.webservice.soap.connector;

import com.google.gson.Gson;

/**
 * Clase abstracta que defina una respuesta de un WebService
 * 
 */
public abstract class RespuestaSoap {
	
	private String xml;

	/**
	 * @return xml que respondio el WS
	 */
	public String getXml() {
		return xml;
	}

	/**
	 * @param xml
	 *            xml recibido desde el WS
	 */
	public void setXml(String xml) {
		this.xml = xml;
	}

	/**
	 * These three node names give the path Envelope, then Body, then response node that is
	 * extracted from the XML converted to JSON.
	 */
	public abstract String getNombreNodoRespuesta();

	public abstract String getNombreNodoEnvelope();

	public abstract String getNombreNodoBody();

	/**
	 * Procesa la respuesta cuando se recibe un XML inesperado. P. ejemplo una
	 * excepción del servicio.
	 * 
	 * @param xml
	 *            XML recibido desde el servidor
	 * @param g
	 *            Gson parser
	 * @throws RespuestaSoapException
	 *             Por default se lanza una excepción explicando que no se
	 *             encontró el nodo esperado
	 * @throws WebServiceException
	 *             Si la respuesta contiene una excepción del WebService
	 */
	public void procesarRespuestaInesperada(String xml, Gson g)
			throws RespuestaSoapException, WebServiceException {
		// The default always throws, so the caller never continues with a missing node; subclasses
		// may override to throw WebServiceException for a service fault.
		throw new RespuestaSoapException(
				"No se encontró el Nodo de nombre: "
						+ getNombreNodoRespuesta(), xml);
	}
}
