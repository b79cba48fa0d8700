/*
 * Runs a WebServiceProcess subclass end to end against the local database and the embedded SOAP
 * service in ServicioSoapPrueba. The nested classes tie the abstract pieces to test storage:
 * FolioRecarga to ws_folios_recarga, LogDriver to ws_log_driver, and ParametrosRecarga to
 * parameters saved by name. ProcesoRecarga builds its connector in processTransactionConnection,
 * and processTransactionDo then inserts a folio, logs, calls sumar and updates the folio; its
 * timeout hook marks the folio TIME_OUT instead. The @BeforeAll method saves the parameter rows
 * that both transaction tests read, and those tests share one ProcesoRecarga instance.
 */
package iam.webservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.entidades.Entidad;
import iam.prueba.BaseDatosPrueba;
import iam.webservice.process.WebServiceProcessFolioRechargeEntity.Status;
import iam.webservice.soap.connector.RespuestaSoapException;
import iam.webservice.soap.connector.ServicioSoapPrueba;
import iam.webservice.soap.connector.ServicioSoapPrueba.PeticionSumar;
import iam.webservice.soap.connector.ServicioSoapPrueba.RespuestaSumar;
import iam.webservice.soap.connector.SoapHttpConnector;
import iam.webservice.soap.connector.SoapHttpConnectorException;
import iam.webservice.soap.connector.TimeOutException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class WebServiceProcessTest {

    /**
     * Folio entity for ws_folios_recarga. Because getNuevaInstanciaEntidad returns this subclass,
     * lookups produce FolioRecarga objects.
     */
    public static class FolioRecarga extends WebServiceProcessFolioRechargeEntity {
        @Override
        public void establecerNombreTablaEntidad() {
            setTablaEntidad("ws_folios_recarga");
        }

        @Override
        public Entidad getNuevaInstanciaEntidad() {
            return new FolioRecarga();
        }
    }

    public static class LogDriver extends WebServiceProcessLogDriverEntity {
        public LogDriver(String nombreDriver) {
            // Each LogDriver starts with the text now() among its constructor values. The filters
            // below call setFecha(null) before they search.
            super(null, null, nombreDriver, "now()", null, null);
        }

        @Override
        public void establecerNombreTablaEntidad() {
            setTablaEntidad("ws_log_driver");
        }

        @Override
        public Entidad getNuevaInstanciaEntidad() {
            return new LogDriver(null);
        }
    }

    public static class ParametrosRecarga extends WebServiceProcessConnectionParameters {
        public ParametrosRecarga(String endPointUrl, int readTimeOut) {
            // The connect timeout is fixed at 2000 and the read timeout varies. The tests pass
            // 500, which is below the 2-second delay of the "lento" action and so produces the
            // timeout case.
            super(endPointUrl, 2000, readTimeOut, "usuario", "clave", "ws_folios_recarga");
        }
    }

    /** Proceso del llamador: folio, bitácora y llamada a sumar(numero) del proveedor. */
    public static class ProcesoRecarga extends WebServiceProcess {
        /**
         * The connection step creates this connector and processTransactionDo uses it, so the
         * connection step must run first.
         */
        private SoapHttpConnector conector;

        public ProcesoRecarga(DataSource ds) {
            super(ds);
        }

        @Override
        public void processTransactionConnection(String connectParameterName) throws WebServiceProcessException {
            // Loads the parameters saved under the given name as ParametrosRecarga, then builds
            // the connector from their endpoint URL and timeouts.
            WebServiceProcessConnectionParameters p = setConnectionParameters(connectParameterName, ParametrosRecarga.class);
            conector = new SoapHttpConnector(p.getEndPointUrl(), p.getConnectTimeOut(), p.getReadTimeOut());
        }

        @Override
        public Object processTransactionDo() throws WebServiceProcessException, WebServiceProcessProviderException, WebServiceProcessTimeOutException {
            // The tests pass an Integer as the second argument of processTransaction and read it
            // back here; for example, 7 gives a result of 8.
            int numero = (Integer) getWsParameters();
            FolioRecarga folio = new FolioRecarga();
            folio.setFechaInicial("now()");
            // The number is also stored, as text, as the local product id.
            folio.setIdProductoLocal("" + numero);
            folio.setStatus(Status.EN_PROCESO);
            insertarSolicitudProveedor(folio);
            // A second folio insert in the same request makes the numero 2 case fail with "Ya
            // existe un folio asignado a esta solicitud." before any SOAP call is made.
            if (numero == 2) {
                insertarSolicitudProveedor(new FolioRecarga());
            }
            // The same LogDriver is inserted twice, once as ENVIO and once as RESPUESTA, which
            // gives the two rows the first test counts.
            LogDriver log = new LogDriver("recargas");
            log.setOperacion("ENVIO");
            insertarLog(log);
            RespuestaSumar r;
            try {
                // Numero 3 selects "lento", which the service answers only after 2 seconds, past
                // the 500 ms read timeout. Any other number uses "sumar", and a negative number
                // gets a Fault.
                r = (RespuestaSumar) conector.sendRequest(new PeticionSumar(numero, numero == 3 ? "lento" : "sumar"));
            } catch (TimeOutException ex) {
                // A connector timeout becomes the process timeout type, which ends in
                // processTransactionTimeOutException. Connector and parse errors become
                // WebServiceProcessProviderException, which the -1 case expects.
                throw new WebServiceProcessTimeOutException(ex.getMessage());
            } catch (SoapHttpConnectorException | RespuestaSoapException ex) {
                throw new WebServiceProcessProviderException(ex.getMessage());
            }
            // This line runs only on success, so the folio gets EXITOSA and the provider
            // authorisation, for example AUT-7 for numero 7.
            actualizarFolio(Status.EXITOSA, r.autorizacion);
            log.setOperacion("RESPUESTA");
            insertarLog(log);
            return r;
        }

        private void actualizarFolio(String status, String autorizacion) throws WebServiceProcessException {
            // The update goes through a fresh FolioRecarga that carries only the changed columns:
            // end date, status and authorisation.
            FolioRecarga fin = new FolioRecarga();
            fin.setFechaFinal("now()");
            fin.setStatus(status);
            fin.setAutProveedor(autorizacion);
            actualizarSolicitudProveedor(fin);
        }

        @Override
        public Object processTransactionTimeOutException(WebServiceProcessTimeOutException timeOutException) throws WebServiceProcessProviderException {
            try {
                // Marks the folio TIME_OUT and returns that status, which processTransaction hands
                // back for numero 3. A database error during this update is rethrown as a provider
                // exception.
                actualizarFolio(Status.TIME_OUT, null);
            } catch (WebServiceProcessException ex) {
                throw new WebServiceProcessProviderException(ex.getMessage());
            }
            return Status.TIME_OUT;
        }

        @Override
        public WebServiceProcessFolioRechargeEntity getRegistroFolio() throws Exception {
            // Looks up the folio of the current request; the tests call this after
            // processTransaction to check its status and authorisation.
            return obtenerSolicitudProveedor(new FolioRecarga());
        }
    }

    private static DataSource ds;
    private static ProcesoRecarga proceso;

    @BeforeAll
    public static void parametros() throws Exception {
        ds = BaseDatosPrueba.getDataSource();
        // Both parameter rows are reset to '{}' before saveConnectionParameters stores the test
        // values under the same names.
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM parametros_sistema WHERE nombre_parametro LIKE 'ws_recargas%';"
                + "INSERT INTO parametros_sistema VALUES ('ws_recargas','{}'),('ws_recargas_apagado','{}')");
        proceso = new ProcesoRecarga(ds);
        proceso.saveConnectionParameters("ws_recargas", new ParametrosRecarga(ServicioSoapPrueba.url(), 500));
        ParametrosRecarga apagado = new ParametrosRecarga(ServicioSoapPrueba.url(), 500);
        // This disabled copy makes processTransaction reject "ws_recargas_apagado" with the
        // disabled-service message.
        apagado.setDisabled(true);
        proceso.saveConnectionParameters("ws_recargas_apagado", apagado);
    }

    @Test
    public void procesaLaTransaccionConFolioYBitacora() throws Exception {
        RespuestaSumar r = (RespuestaSumar) proceso.processTransaction("ws_recargas", 7);

        assertEquals(8, r.resultado);
        WebServiceProcessFolioRechargeEntity folio = proceso.getRegistroFolio();
        assertEquals(Status.EXITOSA, folio.getStatus());
        assertEquals("AUT-7", folio.getAutProveedor());
        assertNotNull(folio.getFechaFinal());
        LogDriver filtro = new LogDriver(null);
        // Clears the fecha before the LogDriver is used as a search filter.
        filtro.setFecha(null);
        filtro.setIdTablaFolios("" + proceso.getIdSolicitud());
        ArrayList<WebServiceProcessLogDriverEntity> logs = proceso.getBdManager().getDriverLog(ds, filtro);
        // The two rows are the ENVIO and RESPUESTA inserts for this folio id.
        assertEquals(2, logs.size());
        assertEquals("recargas", logs.get(0).getNombreDriver());
    }

    @Test
    public void tiempoDeEsperaFolioRepetidoYParametroDeshabilitado() throws Exception {
        // Numero 3 hits the read timeout, and the call returns the TIME_OUT status through the
        // timeout hook instead of throwing.
        assertEquals(Status.TIME_OUT, proceso.processTransaction("ws_recargas", 3));
        assertEquals(Status.TIME_OUT, proceso.getRegistroFolio().getStatus());

        WebServiceProcessException ex = assertThrows(WebServiceProcessException.class, () -> proceso.processTransaction("ws_recargas", 2));
        assertEquals("Ya existe un folio asignado a esta solicitud.", ex.getMessage());
        // With -1 the service sends a Fault, which reaches the caller as a provider exception.
        assertThrows(WebServiceProcessProviderException.class, () -> proceso.processTransaction("ws_recargas", -1));
        ex = assertThrows(WebServiceProcessException.class, () -> proceso.processTransaction("ws_recargas_apagado", 1));
        assertEquals("Web Service deshabilitado en sus parametros de conexion.", ex.getMessage());
    }

    @Test
    public void webServiceLogHandlerRegistraPeticionYRespuestaDeUnClienteJaxWs() throws Exception {
        WebServiceLogHandler handler = new WebServiceLogHandler();
        // The handler gets its own ProcesoRecarga and a LogDriver named "dispatch", the name the
        // rows below are searched by.
        handler.setWsp(new ProcesoRecarga(ds));
        handler.setWsplde(new LogDriver("dispatch"));
        Service servicio = Service.create(new QName("urn:prueba", "Servicio"));
        QName puerto = new QName("urn:prueba", "Puerto");
        servicio.addPort(puerto, SOAPBinding.SOAP11HTTP_BINDING, ServicioSoapPrueba.url());
        Dispatch<Source> dispatch = servicio.createDispatch(puerto, Source.class, Service.Mode.PAYLOAD);
        // The chain is built as a mutable list holding only this handler, then set on the binding.
        List<Handler> cadena = new ArrayList<Handler>(Collections.singletonList(handler));
        dispatch.getBinding().setHandlerChain(cadena);
        // Earlier "dispatch" rows are deleted first, so the count below can be exactly two.
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM ws_log_driver WHERE nombre_driver='dispatch'");

        // Payload mode sends only the body element, and the service answers 20 + 1.
        dispatch.invoke(new StreamSource(new StringReader("<ns:sumar xmlns:ns=\"urn:prueba\"><numero>20</numero></ns:sumar>")));

        assertTrue(handler.getMessageRequest().contains("<numero>20</numero>"), handler.getMessageRequest());
        assertTrue(handler.getMessageResponse().contains("<resultado>21</resultado>"), handler.getMessageResponse());
        LogDriver filtro = new LogDriver("dispatch");
        filtro.setFecha(null);
        ArrayList<WebServiceProcessLogDriverEntity> logs = new WebServiceProcessDBModule(false).getDriverLog(ds, filtro);
        assertEquals(2, logs.size());
        // There is one row per direction: the PETICION XML row holds the request and the other row
        // holds the response, each with the handler's full message text.
        assertTrue(!logs.get(0).getOperacion().equals(logs.get(1).getOperacion()));
        for (WebServiceProcessLogDriverEntity log : logs) {
            boolean peticion = log.getOperacion().equals("PETICION XML");
            assertEquals(peticion ? handler.getMessageRequest() : handler.getMessageResponse(), log.getDescripcion());
            // No folio exists in this flow, so each row carries -1 as its folio id.
            assertEquals("-1", log.getIdTablaFolios());
        }
    }
}
