package iam.webservice.soap.connector;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SoapHttpConnector {

	private boolean modoDebug=false;//(default) Si true habilita mensajes del estatus de la comunicación con el WS
	private int connectTimeOut; //Milisegundos del timeout de la conexión en el intento de conexión
    private int readTimeOut; //Milisegundos del timeout lectura de la respuesta del Web service
    private String requestMethod = "POST";
    private String endPointUrl;
	
	/**
	 * Connector para Web Services HTTP tipo SOAP. La clase define los métodos para conectar a un Web Service SOAP vía HTTP.
	 *  
	 * @param endPointUrl  URL del EndPoint
	 * @param connectTimeOut Milisegundos del timeout de la conexión
	 * @param readTimeOut Milisegundos del timeout en la lectura de la respuesta
	 * 
	 */
	public SoapHttpConnector(String endPointUrl, int connectTimeOut, int readTimeOut){
		this.connectTimeOut = connectTimeOut;
		this.readTimeOut = readTimeOut;
		this.endPointUrl = endPointUrl;
	}
	
	/**
	 * Envía la petición al EndPoint y devuelve el respuesta cruda (xml) del EndPoint.<br>
	 * 
	 * @param  xml XML del Envelop Soap...
	 * @param  soapAction 	Valor a definir en el SOAPAction
	 * */
	public String sendRequest(String xml, String soapAction) throws SoapHttpConnectorException, TimeOutException{
		
		URL endPoint = null;
		HttpURLConnection connection = null;
		byte[] peticion = xml.getBytes(StandardCharsets.UTF_8);
		
		try {
			
			endPoint = new URL(endPointUrl);
		}
		catch (MalformedURLException ex) {
			throw new SoapHttpConnectorException("Url de endpoint inválida.");
		}
		
		try {
			if(this.isModoDebug())System.out.println("Inicializando la conexion con: "+endPoint);
			connection = (HttpURLConnection) endPoint.openConnection();
			if(this.isModoDebug())System.out.println("Conexión establecida.");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.addRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Length", "" +  peticion.length);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("User-Agent","Apache-HttpClient/4.1.1");
			// The hook runs before timeouts and method are set, so those settings override
			// anything the subclass sets for them.
			this.configureHttpConnection(connection);
			connection.setConnectTimeout(connectTimeOut);
			connection.setReadTimeout(readTimeOut);
			connection.setRequestMethod(requestMethod);
		}
		catch (IOException ex) {
			throw new SoapHttpConnectorException("Ocurrió un error al incializar la conexión. "+ex.getMessage());
		} 
		
		
		DataOutputStream wr = null;
		BufferedReader rd = null;
		StringBuilder sb  = new StringBuilder();                               
	    String line = null;
		
		try {
			if(this.isModoDebug())System.out.println("Conectando con el Web Service...");
			connection.connect();  
			wr = new DataOutputStream(connection.getOutputStream ());
			if(this.isModoDebug() && xml.contains("&")){
				System.err.println("La cadena XML contiene el caracter ampersan (&). Valide que esté correctamente codificado para evitar posibles errores al conectar con el servicio.");
			}
			if(this.isModoDebug())System.out.println("Enviando la petición: "+xml);
			wr.write(peticion);
			wr.flush();

			// Any status other than 200 reads the error stream, so a SOAP fault body is still
			// returned as the response instead of thrown; a status without a body is a connector error.
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
				rd  = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			}
			else if(connection.getErrorStream()!=null){
				rd  = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
			}
			else{
				throw new SoapHttpConnectorException("El Web Service respondió "+connection.getResponseCode()+" sin contenido.");
			}
			
			while ((line = rd.readLine()) != null) {
				 // Every line, including the last, ends with a newline; the original line endings
				 // are not kept.
				 sb.append(line + '\n');
			} 
			
			if(this.isModoDebug())System.out.println("Respuesta recibida: "+sb.toString());
		} catch (IOException ex) {
			// Timeouts are recognised only by the exception message text; a message without "timed
			// out" is reported as a generic connection error.
			if(ex.getMessage()!=null && ex.getMessage().contains("timed out"))
				throw new TimeOutException(ex.getMessage());
			
			throw new SoapHttpConnectorException("Ocurrió un error al conectar al Web Service. "+ex.getMessage());
		}finally{
			// The connection is always released, including on failure.
			if(connection!=null)
				connection.disconnect();
		}
			
		return sb.toString();
	}
	
	/**
	 * Envía la petición al EndPoint devuelve la respuesta como un objeto RespuestaSoap.
	 * 
	 * @param peticionSoap peticion Soap a realizar 
	 * */
	public RespuestaSoap sendRequest(PeticionSoap peticionSoap) throws SoapHttpConnectorException, RespuestaSoapException, TimeOutException, WebServiceException {
		String respuesta = sendRequest(peticionSoap.getSoapXml(), peticionSoap.getSoapAction());
		
		respuesta = formatResponseServer(respuesta);		

		RespuestaSoap rs = peticionSoap.getNuevaInstanciaRespuestaSoap();
		
		String jsonString = null;
		Gson g = new Gson();
		try {
			jsonString = getJsonResponseValue(respuesta, rs.getNombreNodoEnvelope(), rs.getNombreNodoBody(), rs.getNombreNodoRespuesta());			
		} catch (RespuestaSoapException ex) {
			// If the handler returns without throwing, jsonString stays null and Gson yields null,
			// so the setXml call that follows would fail.
			rs.procesarRespuestaInesperada(respuesta, g);
		}

		// The JSON of the response node is mapped onto the subclass fields; rs serves only as the
		// type and is not the returned object.
		RespuestaSoap r = g.fromJson(jsonString, rs.getClass());
		r.setXml(respuesta);
		return r;
	}
	
	/**
	 * Permite modificar la configuración de la conexión HTTP como SSL, etc. Método para sobreescribir en las clases que extiendan a esta clase
	 */
	public void configureHttpConnection(HttpURLConnection connection){
	}
	
	/**
	 * Permite sobre escribir el formato de la respuesta del servidor.
	 * Método para sobreescribir en las clases que extiendan a esta clase.
	 * 
	 * @param response	Respuesta del servidor
	 * @return Enviar el parámetro de entrada por default.
	 * @throws SoapHttpConnectorException
	 */
	public String formatResponseServer(String response) throws SoapHttpConnectorException{
		return response;
	}
	
	/**
	 * Convierte cadena XML a JsonString y obtiene el contenido del nodoRespuesta Soap
	 * @param xml XML de la respuesta
	 * @return JsonString del nodo de respuesta
	 * @throws RespuestaSoapException Si no se encuentra el nodo de respuesta
	 * @throws SoapHttpConnectorException Si el XML no se puede convertir a JSON
	 */
	public static String getJsonResponseValue(String xml, String nombreNodoEvelope, String nombreNodoBody, String nombreNodoRespuesta) throws RespuestaSoapException, SoapHttpConnectorException{
		try{
			JSONObject xmlJSONObj = XML.toJSONObject(xml);
			String jsonString = xmlJSONObj.toString();					
			JsonElement root = new JsonParser().parse(jsonString);
			try{					
				// Any missing node or non-object value along the path throws and becomes
				// RespuestaSoapException, which the caller sends to the unexpected-response
				// handler.
				jsonString = root.getAsJsonObject().get(nombreNodoEvelope).getAsJsonObject().get(nombreNodoBody).getAsJsonObject().get(nombreNodoRespuesta).toString();
				return jsonString;									
			}
			catch(Exception ex){					
				// Message and XML are null here; the caller uses this exception only as a signal.
				throw new RespuestaSoapException(null, null);
			}
		}
		catch(JSONException je){
			// Malformed XML is reported as a connector error instead of a missing node.
			throw new SoapHttpConnectorException("Error al convertir el XML a JSON. "+je);
		}
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	/**
	 * Método de conexión al WS: POST, GET.
	 * @param requestMethod
	 */
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}	

	public boolean isModoDebug() {
		return modoDebug;
	}

	public void setModoDebug(boolean modoDebug) {
		this.modoDebug = modoDebug;
	}    
	
}
