/*
 * Tests SoapHttpConnector against the embedded service. The String overload returns the raw reply,
 * even a Fault body. The PeticionSoap overload maps the reply into the request's response class
 * and throws a different exception for a missing node, a Fault, a read timeout, a 503 without body
 * and an invalid URL.
 */
package iam.webservice.soap.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.webservice.soap.connector.ServicioSoapPrueba.PeticionSumar;
import iam.webservice.soap.connector.ServicioSoapPrueba.RespuestaSumar;

import org.junit.jupiter.api.Test;

public class SoapHttpConnectorTest {

    @Test
    public void enviaElXmlYDevuelveLaRespuestaCruda() throws Exception {
        // A read timeout of 5000 ms means none of these calls time out.
        SoapHttpConnector conector = new SoapHttpConnector(ServicioSoapPrueba.url(), 2000, 5000);

        String respuesta = conector.sendRequest(new PeticionSumar(41, "sumar").getSoapXml(), "sumar");
        assertTrue(respuesta.contains("<resultado>42</resultado>"), respuesta);
        // An accented name is inserted after numero and the service echoes it back, so the match
        // checks UTF-8 in both directions.
        respuesta = conector.sendRequest(new PeticionSumar(1, "sumar").getSoapXml().replace("</numero>", "</numero><nombre>Peña Ángel Méndez</nombre>"), "sumar");
        assertTrue(respuesta.contains("<nombre>Peña Ángel Méndez</nombre>"), respuesta);
        // The raw overload returns the Fault text instead of throwing.
        respuesta = conector.sendRequest(new PeticionSumar(-1, "sumar").getSoapXml(), "sumar");
        assertTrue(respuesta.contains("<faultstring>Numero invalido</faultstring>"), respuesta);
    }

    @Test
    public void mapeaElNodoDeRespuestaALaClaseDelLlamador() throws Exception {
        RespuestaSumar r = (RespuestaSumar) new SoapHttpConnector(ServicioSoapPrueba.url(), 2000, 5000).sendRequest(new PeticionSumar(9, "sumar"));

        assertEquals(10, r.resultado);
        assertEquals("AUT-9", r.autorizacion);
        assertTrue(r.getXml().startsWith("<soap:Envelope") && r.getXml().contains("<autorizacion>AUT-9</autorizacion>"), r.getXml());
    }

    @Test
    public void respuestasInesperadasFallasYTiemposDeEspera() throws Exception {
        // A read timeout of 500 ms is shorter than the 2-second "lento" delay.
        SoapHttpConnector conector = new SoapHttpConnector(ServicioSoapPrueba.url(), 2000, 500);

        RespuestaSoapException sinNodo = assertThrows(RespuestaSoapException.class, () -> conector.sendRequest(new PeticionSumar(1, "vacio")));
        assertEquals("No se encontró el Nodo de nombre: ns:sumarResponse", sinNodo.getMessage());
        assertTrue(sinNodo.getXml().contains("otraRespuesta"));
        WebServiceException falla = assertThrows(WebServiceException.class, () -> conector.sendRequest(new PeticionSumar(-5, "sumar")));
        assertEquals("Numero invalido", falla.getMessage());
        TimeOutException tiempo = assertThrows(TimeOutException.class, () -> conector.sendRequest(new PeticionSumar(1, "lento")));
        assertTrue(tiempo.getMessage().contains("timed out"));
        // The 503 reply has no body, and the exception message includes the status code.
        SoapHttpConnectorException sinCuerpo = assertThrows(SoapHttpConnectorException.class, () -> conector.sendRequest("<x/>", "sinCuerpo"));
        assertTrue(sinCuerpo.getMessage().contains("503"), sinCuerpo.getMessage());
        SoapHttpConnectorException url = assertThrows(SoapHttpConnectorException.class,
                () -> new SoapHttpConnector("no es una url", 100, 100).sendRequest("<x/>", "x"));
        assertEquals("Url de endpoint inválida.", url.getMessage());
    }
}
