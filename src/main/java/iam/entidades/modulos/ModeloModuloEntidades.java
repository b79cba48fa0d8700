package iam.entidades.modulos;

import iam.entidades.Entidad;
import iam.entidades.EntidadConsultaPersonalizada;
import iam.entidades.administracion.AdministradorEntidadBaseDatos;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.utilerias.ConsolaDebug;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.postgresql.ds.PGPoolingDataSource;

/**
 * Base for entity modules: each public operation runs one of the Procedimiento fields below
 * through the connection manager, and wraps manager failures in ModeloModuloEntidadesException.
 */
public abstract class ModeloModuloEntidades {

    /**
     * Procedimiento para agregar una entidad.
     */
    public Procedimiento procedimientoAgregarEntidad = new Procedimiento() {
        // Returns the id produced by agregarEntidadBaseDatos, boxed as Integer; agregarEntidad
        // unboxes it with a cast.
        @Override
        public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
            Entidad entidad = parametros.getEntidad();

            int id = administradorEntidades.agregarEntidadBaseDatos(st, entidad);

            return id;
        }
    };

    public Procedimiento procedimientoModificarEntidad = new Procedimiento() {
        @Override
        public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
            Entidad entidad = parametros.getEntidad();

            int afectados = administradorEntidades.modificarEntidadBaseDatos(st, entidad);
            // When the entity forbids updates without an id, zero affected rows means the id did
            // not exist and is reported as an error; otherwise zero rows is a valid result.
            if (!entidad.isPermitirUpdateSinID()) {
                if (afectados > 0) {
                    return afectados;
                } else {
                    // The null cause makes the exception constructor record only this message.
                    throw new AdministradorEntidadBaseDatosException("Identificador (" + entidad.getId() + ") no encontrado.", null);
                }
            } else {
                return afectados;
            }
        }
    };

    public Procedimiento procedimientoEliminarEntidad = new Procedimiento() {
        @Override
        public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
            Entidad entidad = parametros.getEntidad();

            
            // Returns the affected row count without checking it, so deleting with criteria that
            // match nothing is not an error.
            int afectados = administradorEntidades.eliminarEntidadBaseDatos(st, entidad);
            return afectados;
        }
    };

    /**
     * Returns the full list, which obtenerEntidades casts back to ArrayList<Entidad>.
     */
    public Procedimiento procedimientoBuscarEntidades = new Procedimiento() {
        @Override
        public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
            Entidad entidad = parametros.getEntidad();

            ArrayList<Entidad> arr = administradorEntidades.obtenerEntidades(st, entidad);
            return arr;
        }
    };

    /**
     * Returns null on no match instead of throwing; obtenerEntidad throws instead and does not use
     * this procedure.
     */
    public Procedimiento procedimientoBuscarEntidad = new Procedimiento() {
        @Override
        public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
            Entidad entidad = parametros.getEntidad();

            ArrayList<Entidad> arr = administradorEntidades.obtenerEntidades(st, entidad);
            if (arr.isEmpty()) {
                return null;
            } else {
                return arr.get(0);
            }
        }
    };
    /**
     * Obejeto para realizar impresiones en consola.
     */
    protected ConsolaDebug consola = new ConsolaDebug();
    /**
     * Objeto administrador de conexiones de base de datos.
     */
    protected AdministradorConexionesBaseDatos administradorConexionesBD = new AdministradorConexionesBaseDatos();

    /**
     * Constructor con inicialización de modo depuración.
     *
     * @param modoDebug Modo depuración.
     */
    public ModeloModuloEntidades(boolean modoDebug) {
        // Sets the mode on both the console and the connection manager, so the two start in step.
        setModoDebug(modoDebug);
    }

    /**
     * Genera un pool de conexiones con PostgreSQL.
     *
     * @param server Servidor de la base de datos.
     * @param port Puerto.
     * @param dataBaseName Nombre de la base de datos.
     * @param user Usuario.
     * @param password Contraseña.
     * @param maxConections Número máximo de conexiones.
     * @return Objeto DataSource con el pool de conexiones.
     */
    public static DataSource generateDataSourcePostgreSQL(String server, int port, String dataBaseName, String user, String password, int maxConections) throws ModeloModuloEntidadesException {
        // The pool is registered under this fixed name, so every call shares one pool whatever
        // arguments are passed.
        String nombrePool = "miDataSource";
        try {
            // Loads the PostgreSQL driver first; a missing driver ends in the catch below.
            Class.forName("org.postgresql.Driver");
            // Reuses an already registered pool of this name; in that case the server, port,
            // database, user, password and size arguments are ignored.
            PGPoolingDataSource source = PGPoolingDataSource.getDataSource(nombrePool);
            if (source != null) {
                return source;
            }

            source = new PGPoolingDataSource();
            // Naming the source registers it, so a later call finds it through getDataSource.
            source.setDataSourceName(nombrePool);
            source.setServerName(server);
            source.setPortNumber(port);
            source.setDatabaseName(dataBaseName);
            source.setUser(user);
            source.setPassword(password);
            source.setMaxConnections(maxConections);

            return source;
        } catch (Exception ex) {
            throw new ModeloModuloEntidadesException("Error al generar el data source con PostgreSQL.", ex);
        }
    }

    /**
     * Obtencion de modo depuración.
     *
     * @return Modo depuración.
     */
    public boolean getModoDebug() {
        return consola.getModoDebug();
    }

    /**
     * Establece si se mostraran impresiones en consola.
     *
     * @param modoDebug Modo depuración.
     */
    public void setModoDebug(boolean modoDebug) {
        // Both objects are updated; a console or manager replaced later through a setter keeps its
        // own mode.
        consola.setModoDebug(modoDebug);
        administradorConexionesBD.setModoDebug(modoDebug);
    }

    /**
     * Obtiene el objeto de consola.
     *
     * @return Consola.
     */
    public ConsolaDebug getConsola() {
        return consola;
    }

    /**
     * Establece el objeto de consola.
     *
     * @param consola Consola.
     */
    public void setConsola(ConsolaDebug consola) {
        // Replacing the console does not change the debug mode held by the connection manager.
        this.consola = consola;
    }

    /**
     * Obtiene el objeto administrador de conexiones con BD.
     *
     * @return Administrador de conexiones BD.
     */
    public AdministradorConexionesBaseDatos getAdministradorConexionesBD() {
        return administradorConexionesBD;
    }

    /**
     * Establece el objeto administrador de conexiones con BD.
     *
     * @param administradorConexionesBD Administrador de conexiones BD.
     */
    public void setAdministradorConexionesBD(AdministradorConexionesBaseDatos administradorConexionesBD) {
        this.administradorConexionesBD = administradorConexionesBD;
    }

    /**
     * Agrega una entidad a la base de datos.
     *
     * @param ds Data source.
     * @param entidad Entidad a agregar.
     * @return ID de la entidad.
     */
    public int agregarEntidad(DataSource ds, Entidad entidad) throws ModeloModuloEntidadesException {
        try {
            // The unboxing cast requires the procedure's result to be an Integer.
            int id = (Integer) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimientoAgregarEntidad, new ParametrosProcedimiento(entidad));
            return id;
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new ModeloModuloEntidadesException("Error al agregar la entidad.", ex);
        }
    }

    /**
     * Modifica una entidad en la base de datos.
     *
     * @param ds Data source.
     * @param entidad Entidad a modificar.
     */
    public void modificarEntidad(DataSource ds, Entidad entidad) throws ModeloModuloEntidadesException {
        try {
            // The row count is dropped; a missing id still fails through the exception raised
            // inside the procedure.
            getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimientoModificarEntidad, new ParametrosProcedimiento(entidad));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new ModeloModuloEntidadesException("Error al modificar la entidad.", ex);
        }
    }

    /**
     * Elimina una entidad en la base de datos.
     *
     * @param ds Data source.
     * @param criterios Criterios de búsqueda.
     */
    public void eliminarEntidad(DataSource ds, Entidad criterios) throws ModeloModuloEntidadesException {
        try {
            getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimientoEliminarEntidad, new ParametrosProcedimiento(criterios));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new ModeloModuloEntidadesException("Error al eliminar la entidad.", ex);
        }
    }

    /**
     * Obtiene una lista de entidades de la base de datos.
     *
     * @param ds Data source.
     * @param filtros Filtros de búsqueda.
     * @return Lista de entidades.
     */
    public ArrayList<Entidad> obtenerEntidades(DataSource ds, Entidad filtros) throws ModeloModuloEntidadesException {
        try {
            // Unchecked cast: it relies on procedimientoBuscarEntidades returning an ArrayList of
            // entities.
            ArrayList<Entidad> arr = (ArrayList<Entidad>) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimientoBuscarEntidades, new ParametrosProcedimiento(filtros));
            return arr;
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new ModeloModuloEntidadesException("Error al obtener las entidades.", ex);
        }
    }
    
    /**
     * Obtiene la primera entidad de la base de datos que cumpla los filtros.
     *
     * @param ds Data source.
     * @param filtros Filtros de búsqueda.
     * @return Entidad encontrada.
     */
    public Entidad obtenerEntidad(DataSource ds, Entidad filtros) throws ModeloModuloEntidadesException {
        try {
            // Reuses the list procedure and keeps only the first element, so the order of multiple
            // matches depends on the query.
            ArrayList<Entidad> arr = (ArrayList<Entidad>) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimientoBuscarEntidades, new ParametrosProcedimiento(filtros));
            if(arr.isEmpty()){
                // This exception is created inside the try, but the catch only handles the
                // connection manager exception, so it reaches the caller unwrapped.
                throw new ModeloModuloEntidadesException("No se encontró la entidad.",null);
            }
            return arr.get(0);
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new ModeloModuloEntidadesException("Error al obtener la entidad.", ex);
        }
    }
    
    /**
     * Runs a custom query through procesarConsultaPersonalizada instead of a Procedimiento.
     */
    public ArrayList<EntidadConsultaPersonalizada> obtenerEntidadesConsultasPersonalizadas(DataSource ds, EntidadConsultaPersonalizada filtros) throws ModeloModuloEntidadesException {
        try {
            ArrayList<EntidadConsultaPersonalizada> arr = (ArrayList<EntidadConsultaPersonalizada>) getAdministradorConexionesBD().procesarConsultaPersonalizada(ds, filtros);
            return arr;
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new ModeloModuloEntidadesException("Error al obtener las entidades.", ex);
        }
    }
}
