package iam.webservice.process;

import iam.entidades.Entidad;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.utilerias.ContenedorCadena;

/**
 * Implementación del Log para los folios generados en el driver de envío de
 * folios
 * 
 */
public abstract class WebServiceProcessLogDriverEntity extends Entidad {
	/**
	 * Identificador de la tabla de folios
	 */
	protected String idTablaFolios;
	/**
	 * Nombre del driver que intento alimentar el archivo
	 */
	protected String nombreDriver;
	/**
	 * Fecha en la que occurrió la operación
	 */
	protected String fecha;
	/**
	 * Identificador de la operación de alimentación que se realizo para esta
	 * tabla
	 */
	protected String operacion;
	/**
	 * Descripción de la operación
	 */
	protected String descripcion;

	/**
	 * Constructor por default
	 */
	public WebServiceProcessLogDriverEntity() {
	}

	/**
	 * @param id
	 *            Identificador único del evento
	 * @param idTablaFolios
	 *            Identificador de la tabla de folios
	 * @param nombreDriver
	 *            Nombre del driver que realizó la operación
	 * @param fecha
	 *            Fecha del evento
	 * @param operacion
	 *            Identificador de la operación
	 * @param descripcion
	 *            Descripción del evento
	 */
	public WebServiceProcessLogDriverEntity(String id, String idTablaFolios,
			String nombreDriver, String fecha, String operacion,
			String descripcion) {
		// All fields are kept as strings exactly as given, with no validation; the date may be
		// "now()" to be resolved by the database.
		super(id);
		this.idTablaFolios = idTablaFolios;
		this.nombreDriver = nombreDriver;
		this.fecha = fecha;
		this.operacion = operacion;
		this.descripcion = descripcion;
	}

	public String getIdTablaFolios() {
		return idTablaFolios;
	}

	public void setIdTablaFolios(String idTablaFolios) {
		this.idTablaFolios = idTablaFolios;
	}

	public String getNombreDriver() {
		return nombreDriver;
	}

	public void setNombreDriver(String nombreDriver) {
		this.nombreDriver = nombreDriver;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getOperacion() {
		return operacion;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	@Override
	public void preEjecucionInsert(ContenedorCadena campos,
			ContenedorCadena valores) throws AdministradorEntidadBaseDatosException {
		// The id is cleared before the base class builds the INSERT, so the database assigns a new
		// one and a reused instance never inserts a duplicate key.
		setId(null);
		// The quote replacement must run after the base call, since only then does the value list
		// exist; a field set to "now()" is sent as the SQL function, not as text.
		super.preEjecucionInsert(campos, valores);
		// now() se envía como función SQL y no como cadena
		valores.setCadena(valores.getCadena().replace("'now()'", "now()"));
	}

	@Override
	public void preEjecucionUpdate(ContenedorCadena asignaciones,
			ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException {
		// Same rewrite as on insert, so "now()" in an assignment stores the server time instead of
		// the literal string.
		super.preEjecucionUpdate(asignaciones, condiciones);
		asignaciones
				.setCadena(asignaciones.getCadena().replace("'now()'", "now()"));
	}

	/**
	 * The post-execution hooks do nothing; the log entry needs no follow-up after insert, update
	 * or delete.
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
