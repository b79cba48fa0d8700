package iam.webservice.soap.connector;

/**
 * Clase abstracta que define una petición a un WebService
 * 
 */

public abstract class PeticionSoap {
	/**
	 * @return soap action de la petición
	 */
	public abstract String getSoapAction();

	/**
	 * @return xml del Envelope soap
	 */
	public abstract String getSoapXml();

	/**
	 * Each request supplies an empty response of the matching subclass, whose class is used as the
	 * Gson target type.
	 */
	public abstract RespuestaSoap getNuevaInstanciaRespuestaSoap();
}
