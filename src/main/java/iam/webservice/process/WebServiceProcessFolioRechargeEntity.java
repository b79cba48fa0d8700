/*
 * Abstract persistent record of one request sent to a provider: dates, beneficiary, local product,
 * provider authorization, status and client, with the id kept as a String by the Entidad base. It
 * hooks into the base class's insert and update building so that a field holding the text now() is
 * written as the database's now() call, not a quoted string. Status supplies text values for the
 * status field. WebServiceProcess inserts this record to obtain idSolicitud, then updates and
 * reads it by that id.
 */
package iam.webservice.process;

import iam.entidades.Entidad;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.utilerias.ContenedorCadena;

/**
 * Esta clase sirve para automatizar las peticiones al bd sobre el registro
 * de folios de recarga. Se usa por la clase principal para manejarlas con
 * menos código.
 *
 */
public abstract class WebServiceProcessFolioRechargeEntity extends Entidad {

    protected String fechaInicial;
    protected String fechaFinal;
    protected String beneficiario;
    protected String idProductoLocal;
    protected String autProveedor;
    /**
     * Accepts any text; the values used are those in Status.
     */
    protected String status;
    protected String idCliente;

    public WebServiceProcessFolioRechargeEntity() {
        super();
    }

    public WebServiceProcessFolioRechargeEntity(String id, String fechaInicial, String fechaFinal, String beneficiario, String idProductoLocal, String autProveedor, String status, String idCliente) {
        super(id);
        this.fechaInicial = fechaInicial;
        this.fechaFinal = fechaFinal;
        this.beneficiario = beneficiario;
        this.idProductoLocal = idProductoLocal;
        this.autProveedor = autProveedor;
        this.status = status;
        this.idCliente = idCliente;
    }

    public String getFechaInicial() {
        return fechaInicial;
    }

    public void setFechaInicial(String fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public void setFechaFinal(String fechaFinal) {
        this.fechaFinal = fechaFinal;
    }

    public String getBeneficiario() {
        return beneficiario;
    }

    public void setBeneficiario(String beneficiario) {
        this.beneficiario = beneficiario;
    }

    public String getIdProductoLocal() {
        return idProductoLocal;
    }

    public void setIdProductoLocal(String idProductoLocal) {
        this.idProductoLocal = idProductoLocal;
    }

    public String getAutProveedor() {
        return autProveedor;
    }

    public void setAutProveedor(String autProveedor) {
        this.autProveedor = autProveedor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    /**
     * The stored text differs from some constant names: EN_PROCESO is written as "PROCESANDO" and
     * TIME_OUT as "TIME OUT", with a space.
     */
    public static class Status {

        public static String EN_PROCESO = "PROCESANDO";
        public static String EXITOSA = "EXITOSA";
        public static String TIME_OUT = "TIME OUT";
        public static String FALLIDA = "FALLIDA";
        public static String ERROR_PROVEEDOR = "ERROR PROVEEDOR";
        public static String ERROR_INTERNO = "ERROR INTERNO";
    }

    @Override
    public void preEjecucionUpdate(ContenedorCadena asignaciones, ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException {
        super.preEjecucionUpdate(asignaciones, condiciones);
        // Example: with fechaFinal set to "now()", the assignment text from the base class
        // contains 'now()'. The replace turns it into now(), so the database evaluates its own
        // current time. Any other field holding exactly now() is changed the same way.
        asignaciones.setCadena(asignaciones.getCadena().replace("'now()'", "now()"));
    }

    @Override
    public void preEjecucionInsert(ContenedorCadena campos, ContenedorCadena valores) throws AdministradorEntidadBaseDatosException {
        this.setId(null);//Se limpia el id para que la base de datos asigne uno nuevo
        super.preEjecucionInsert(campos, valores);
        // Same replacement as for updates, applied to the value list of the insert.
        valores.setCadena(valores.getCadena().replace("'now()'", "now()"));
    }

    /**
     * Nothing follows an insert here; the new id reaches WebServiceProcess through the return
     * value of addFolioRecharge.
     */
    @Override
    public void postEjecucionInsert(int idAsignado) throws AdministradorEntidadBaseDatosException {
    }

    @Override
    public void postEjecucionUpdate() throws AdministradorEntidadBaseDatosException {
    }

    @Override
    public void postEjecucionDelete() throws AdministradorEntidadBaseDatosException {
    }
}
