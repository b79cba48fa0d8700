package iam.webservice.process;

import iam.basedatos.FCBaseDatosException;
import iam.basedatos.FuncionesComunesBaseDatos;

import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * Clase esqueleto para implementar un proceso de negocios que incluye un plan
 * de llamada a webservice. Se enfoca en el control de conexiones del bd para
 * log y persistencia de datos, algunos controles de abstracción de errores y
 * demás. El resto es abstracto.
 */
public abstract class WebServiceProcess {

    /**
     * Debug mode starts off and is only turned on by setDebugMode or by the loaded connection
     * parameters.
     */
    private WebServiceProcessDBModule bdManager;
    /**
     * -1 means no folio has been inserted yet for the current transaction, and several methods
     * check against it.
     */
    private int idSolicitud;
    WebServiceProcessConnectionParameters wsConnectionParameters;
    Object wsParameters;
    DataSource dataSource;

    public WebServiceProcess(DataSource ds) {
        this.bdManager = new WebServiceProcessDBModule(false);
        this.idSolicitud = -1;
        this.wsConnectionParameters = null;
        this.wsParameters = null;
        this.dataSource = ds;
    }

    public void insertarLog(WebServiceProcessLogDriverEntity log) throws WebServiceProcessException {
        // The id is cleared so the database gives each log row a new one. Log rows are tied to the
        // folio through idTablaFolios; before a folio exists that value is "-1".
        log.setId(null);
        log.setIdTablaFolios("" + idSolicitud);
        bdManager.addDriverLog(dataSource, log);
    }

    public void insertarSolicitudProveedor(WebServiceProcessFolioRechargeEntity solicitud) throws WebServiceProcessException {
        // wsConnectionParameters has to be loaded first, for example through
        // setConnectionParameters, or this line throws NullPointerException.
        if (wsConnectionParameters.isDisabled()) {
            throw new WebServiceProcessException("Web Service deshabilitado en sus parametros de conexion.");
        }
        // Each transaction gets only one folio; processTransaction resets the id to -1 so a new
        // one can be taken.
        if (idSolicitud != -1) {
            throw new WebServiceProcessException("Ya existe un folio asignado a esta solicitud.");
        }
        solicitud.setId(null);
        idSolicitud = bdManager.addFolioRecharge(dataSource, solicitud);
    }

    public void actualizarSolicitudProveedor(WebServiceProcessFolioRechargeEntity solicitud) throws WebServiceProcessException {
        if (idSolicitud == -1) {
            throw new WebServiceProcessException("No existe un folio asignado a esta solicitud.");
        }
        // The update always targets the folio of this transaction, whatever id the caller put in.
        solicitud.setId("" + idSolicitud);
        bdManager.updateFolioRecharge(dataSource, solicitud);
    }

    public WebServiceProcessFolioRechargeEntity obtenerSolicitudProveedor(WebServiceProcessFolioRechargeEntity solicitud) throws WebServiceProcessException {
        if (idSolicitud == -1) {
            throw new WebServiceProcessException("No existe un folio asignado a esta solicitud.");
        }
        solicitud.setId("" + idSolicitud);
        ArrayList<WebServiceProcessFolioRechargeEntity> array = bdManager.getFoliosRecharge(dataSource, solicitud);
        // Throws IndexOutOfBoundsException if no row matches, unlike getFolioRecharge in the DB
        // module, which throws a descriptive exception.
        return array.get(0);
    }

    public int getIdSolicitud() throws WebServiceProcessException {
        if (idSolicitud == -1) {
            throw new WebServiceProcessException("ID de solicitud inválido. Debe insertar antes la solicitud enviada al proveedor.");
        }
        return idSolicitud;
    }

    public Object processTransaction(String connectParameterName, Object wsParameters) throws WebServiceProcessException, WebServiceProcessProviderException, WebServiceProcessTimeOutException {
        // The reset has to come before anything else so logs and folios of this run are not tied
        // to the previous transaction.
        idSolicitud = -1;//Se resetea el id interno de la transaccion anterior.
        this.wsParameters = wsParameters;
        Object response = null;
        try {
            processTransactionConnection(connectParameterName);//Nos aseguramos que era posible conectar al proveedor.
        } catch (WebServiceProcessException ex) {
            throw ex;//El detalle del error es informado por la implementacion
        } catch (WebServiceProcessProviderException ex) {
            throw ex;//El detalle del error es informado por la implementacion
        }
        try {
            response = processTransactionDo();//Intentamos procesar la transaccion.
        } catch (WebServiceProcessException ex) {
            throw ex;//El detalle del error es informado por la implementacion
        } catch (WebServiceProcessProviderException ex) {
            throw ex;//El detalle del error es informado por la implementacion
        } catch (WebServiceProcessTimeOutException ex) {//Recuperamos esta excepcion para irnos por el plan B.
            // A timeout is the only error turned into a response: the subclass decides how to
            // recover and may throw again.
            response = processTransactionTimeOutException(ex);//Procesamos la transaccion que representa el evento de time out, y permitimos lanzar el error en caso estrictamente necesario.
        }
        return response;//Si todo salio bien, retornamos el objeto recibido del WebService.
    }

    /**
     * Proceso de conexion general, regularmente se recupera parametros de
     * conexion y se instancia un objeto WebService con los parametros
     * proporcionados
     *
     */
    public abstract void processTransactionConnection(String connectParameterName) throws WebServiceProcessException, WebServiceProcessProviderException;

    /**
     * Proceso de transaccion general
     *
     */
    public abstract Object processTransactionDo() throws WebServiceProcessException, WebServiceProcessProviderException, WebServiceProcessTimeOutException;

    /**
     * Este método trata de la implementación de una respuesta alternativa en
     * caso de que se provoque un time_out al llamar al proveedor. Una respuesta
     * común sería cancelar activamente la transacción o bien realizar una
     * petición general de todas las ventas pendientes y marcar la que
     * corresponda como exitosa o fallida, igual con el resto de transacciones
     * pendientes.
     *
     */
    public abstract Object processTransactionTimeOutException(WebServiceProcessTimeOutException timeOutException) throws WebServiceProcessProviderException, WebServiceProcessTimeOutException;

    public void setDebugMode(boolean debugMode) {
        this.bdManager.setModoDebug(debugMode);
    }

    public WebServiceProcessConnectionParameters getWsConnectionParameters() {
        return wsConnectionParameters;
    }

    public void setWsConnectionParameters(WebServiceProcessConnectionParameters wsConnectionParameters) {
        this.wsConnectionParameters = wsConnectionParameters;
    }

    public Object getWsParameters() {
        return wsParameters;
    }

    public void setWsParameters(Object wsParameters) {
        this.wsParameters = wsParameters;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public WebServiceProcessDBModule getBdManager() {
        return bdManager;
    }

    /**
     * Obtiene el registro de un folio a partir del id interno de la transaccion
     * recibida del WebService proveedor.
     *
     */
    public abstract WebServiceProcessFolioRechargeEntity getRegistroFolio() throws Exception;

    /* Metodos para recuperar o configurar los parametros de conexion al proveedor */

    public WebServiceProcessConnectionParameters setConnectionParameters(String nombreParametroSistema, Class claseParametro) throws WebServiceProcessException {
        DataSource ds = getDataSource();
        FuncionesComunesBaseDatos fc = new FuncionesComunesBaseDatos();
        WebServiceProcessConnectionParameters conn;
        try {
            // The stored parameter is rebuilt as claseParametro, which has to be a subclass of
            // WebServiceProcessConnectionParameters or the cast fails.
            conn = (WebServiceProcessConnectionParameters) fc.getParametroSistema(ds, nombreParametroSistema, claseParametro);
        } catch (FCBaseDatosException ex) {
            throw new WebServiceProcessException("Ha ocurrido un error al rescatar los parametros de conexion.", "" + ex, null);
        }
        setWsConnectionParameters(conn);
        // The debug flag stored with the connection parameters controls the database module's
        // debug mode.
        setDebugMode(conn.isDebugMode());
        return conn;
    }

    public void saveConnectionParameters(String nombreParametroSistema, WebServiceProcessConnectionParameters parametros) throws WebServiceProcessException {
        FuncionesComunesBaseDatos fcbd = new FuncionesComunesBaseDatos();
        try {
            fcbd.setParametroSistema(this.getDataSource(), nombreParametroSistema, parametros);
        } catch (FCBaseDatosException ex) {
            throw new WebServiceProcessException("Error al guardar los parametros. " + ex);
        }
    }
}
