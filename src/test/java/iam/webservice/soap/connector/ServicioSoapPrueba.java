/*
 * Starts one shared HTTP server the first time url() is called and sends every request under /ws
 * to atender. atender chooses the reply from the SOAPAction header and from the number found in
 * the body. PeticionSumar builds the request inside ENVELOPE and names RespuestaSumar as its reply
 * type, and RespuestaSumar maps the sumarResponse node and turns a faultstring into
 * WebServiceException. The connector tests and the process tests all use this same server.
 */
package iam.webservice.soap.connector;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Servicio SOAP 1.1 de un proveedor, en lugar del socio del llamador: en 127.0.0.1 (com.sun.net.httpserver)
 * responde a sumar(numero) con numero + 1, una autorización y el nombre que reciba (leído en UTF-8); con un
 * número negativo responde un Fault (500), con SOAPAction "vacio" un cuerpo sin el nodo de respuesta, con
 * "sinCuerpo" un 503 sin cuerpo y con "lento" tarda 2 segundos.
 */
public class ServicioSoapPrueba {

    /**
     * The single %s slot wraps both the request body built by PeticionSumar and every reply body
     * the server sends.
     */
    public static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
    /**
     * Created once and never stopped. The synchronized url() guards it, so all callers share one
     * port.
     */
    private static HttpServer servidor;

    public static synchronized String url() throws IOException {
        if (servidor == null) {
            // Port 0 lets the system choose a free port, which getAddress reads back below.
            servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            servidor.createContext("/ws", ServicioSoapPrueba::atender);
            // A cached thread pool lets a slow "lento" request run while other requests are still
            // served.
            servidor.setExecutor(Executors.newCachedThreadPool());
            servidor.start();
        }
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/ws";
    }

    private static void atender(HttpExchange e) throws IOException {
        // The whole body is read before any branch, including the sinCuerpo one.
        String peticion = IOUtils.toString(e.getRequestBody(), StandardCharsets.UTF_8);
        String accion = e.getRequestHeaders().getFirst("SOAPAction");
        if ("sinCuerpo".equals(accion)) {
            // A length of -1 tells the server to send no response body.
            e.sendResponseHeaders(503, -1);
            e.close();
            return;
        }
        Matcher m = Pattern.compile("<numero>(-?\\d+)</numero>").matcher(peticion);
        // A body without a numero element counts as -1 and gets the Fault below. The "<x/>"
        // request avoids this only because sinCuerpo returns first.
        int numero = m.find() ? Integer.parseInt(m.group(1)) : -1;
        int codigo = 200;
        String cuerpo;
        if (numero < 0) {
            codigo = 500;
            // The Fault check comes before the action checks, so a negative number faults even
            // with "vacio" or "lento".
            cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Numero invalido</faultstring></soap:Fault>";
        } else if ("vacio".equals(accion)) {
            // A well-formed envelope whose body has no ns:sumarResponse, which exercises the
            // missing-node path.
            cuerpo = "<ns:otraRespuesta xmlns:ns=\"urn:prueba\"/>";
        } else {
            if ("lento".equals(accion)) {
                try {
                    // The 2-second sleep is longer than the 500 ms read timeouts in the tests, so
                    // the client gives up first.
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            // Greedy match from the first nombre tag to the last closing tag, echoed into the
            // reply so UTF-8 can be checked both ways. For example, numero 41 gives resultado 42
            // and AUT-41.
            Matcher nombre = Pattern.compile("<nombre>.*</nombre>").matcher(peticion);
            cuerpo = "<ns:sumarResponse xmlns:ns=\"urn:prueba\"><resultado>" + (numero + 1) + "</resultado><autorizacion>AUT-" + numero + "</autorizacion>"
                    + (nombre.find() ? nombre.group() : "") + "</ns:sumarResponse>";
        }
        // The length is counted in UTF-8 bytes, not characters, so accented names still get the
        // right Content-Length.
        byte[] respuesta = String.format(ENVELOPE, cuerpo).getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        e.sendResponseHeaders(codigo, respuesta.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(respuesta);
        } catch (IOException ex) {
            // El cliente ya cerró la conexión por su tiempo de espera.
        }
    }

    /** Respuesta de sumar; un Fault del servicio se convierte en WebServiceException. */
    public static class RespuestaSumar extends RespuestaSoap {
        /**
         * The tests read these fields after sendRequest: numero 9 gives 10 and AUT-9.
         */
        public int resultado;
        public String autorizacion;

        @Override
        public String getNombreNodoRespuesta() {
            // The node names include the ns and soap prefixes used in this service's replies.
            return "ns:sumarResponse";
        }

        @Override
        public String getNombreNodoEnvelope() {
            return "soap:Envelope";
        }

        @Override
        public String getNombreNodoBody() {
            return "soap:Body";
        }

        @Override
        public void procesarRespuestaInesperada(String xml, Gson g) throws RespuestaSoapException, WebServiceException {
            // The fault reply is written on one line, so this greedy match captures just the fault
            // text.
            Matcher m = Pattern.compile("<faultstring>(.*)</faultstring>").matcher(xml);
            if (m.find()) {
                throw new WebServiceException(m.group(1), xml);
            }
            // Other unexpected replies fall through to the base handling; for "vacio" the test
            // expects a RespuestaSoapException naming ns:sumarResponse.
            super.procesarRespuestaInesperada(xml, g);
        }
    }

    /** Petición sumar(numero) con su SOAPAction. */
    public static class PeticionSumar extends PeticionSoap {
        private final int numero;
        /**
         * Sent as the SOAPAction, this selects the service's behaviour: sumar, vacio, lento or
         * sinCuerpo.
         */
        private final String accion;

        public PeticionSumar(int numero, String accion) {
            this.numero = numero;
            this.accion = accion;
        }

        @Override
        public String getSoapAction() {
            return accion;
        }

        @Override
        public String getSoapXml() {
            // For example, numero 41 becomes <numero>41</numero> inside the envelope.
            return String.format(ENVELOPE, "<ns:sumar xmlns:ns=\"urn:prueba\"><numero>" + numero + "</numero></ns:sumar>");
        }

        @Override
        public RespuestaSoap getNuevaInstanciaRespuestaSoap() {
            return new RespuestaSumar();
        }
    }
}
