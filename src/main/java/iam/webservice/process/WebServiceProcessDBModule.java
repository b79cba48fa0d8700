/*
 * Performs the database work of the web service process on two entity kinds: provider request
 * folios (insert, update, query) and driver log rows (insert, query). Every method follows one
 * pattern. An anonymous Procedimiento holds the statement-level work on the entity, and the
 * inherited connection manager runs it non-transactionally against the given DataSource, with the
 * entity wrapped in ParametrosProcedimiento. The Object it returns is then cast back to the
 * expected type. Connection-manager failures are rethrown as WebServiceProcessException with the
 * cause's text appended to the message. WebServiceProcess creates one instance and sends all its
 * folio and log calls through it.
 */
package iam.webservice.process;

import iam.entidades.administracion.AdministradorEntidadBaseDatos;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.modulos.AdministradorConexionesBaseDatosException;
import iam.entidades.modulos.ModeloModuloEntidades;
import iam.entidades.modulos.ParametrosProcedimiento;
import iam.entidades.modulos.Procedimiento;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * Clase implementada para automatizar las peticiones al bd sobre las tablas de
 * folio recharge y driver log. Se usa por la clase principal para manejarlas
 * con menos código.
 *
 */
public class WebServiceProcessDBModule extends ModeloModuloEntidades {

    /**
     * The flag goes to the inherited module; WebServiceProcess builds this with false and can
     * switch it later through setModoDebug.
     */
    public WebServiceProcessDBModule(boolean modoDebug) {
        super(modoDebug);
    }

    /*
     * OPERACIONES SOBRE FOLIOS
     */
    public int addFolioRecharge(DataSource ds, WebServiceProcessFolioRechargeEntity folio) throws WebServiceProcessException {
        // -1 is only a starting value: it is either replaced by the cast result or the method
        // leaves by exception.
        int idAsignado = -1;

        // The anonymous class cannot assign the enclosing local, so the new id comes back as the
        // procedure's return value.
        Procedimiento procedimiento = new Procedimiento() {
            @Override
            public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
                // This local shadows the outer idAsignado. Whatever int agregarEntidadBaseDatos
                // returns is what WebServiceProcess keeps as idSolicitud.
                int idAsignado = administradorEntidades.agregarEntidadBaseDatos(st, parametros.getEntidad());
                return idAsignado;
            }
        };

        try {
            // The result is unboxed from Integer, so the procedure has to return an Integer for
            // this cast to succeed.
            idAsignado = (Integer) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimiento, new ParametrosProcedimiento(folio));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new WebServiceProcessException("Error al insertar el folio en la base de datos. " + ex);
        }
        return idAsignado;
    }

    public int updateFolioRecharge(DataSource ds, WebServiceProcessFolioRechargeEntity folio) throws WebServiceProcessException {
        int afectados = 0;

        Procedimiento procedimiento = new Procedimiento() {
            @Override
            public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
                // The affected-row count becomes this method's result;
                // actualizarSolicitudProveedor calls this after setting the entity id to
                // idSolicitud and does not use the count.
                int numeroEntidades = administradorEntidades.modificarEntidadBaseDatos(st, parametros.getEntidad());
                return numeroEntidades;
            }
        };

        try {
            afectados = (Integer) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimiento, new ParametrosProcedimiento(folio));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new WebServiceProcessException("Error al actualizar el folio en la base de datos. " + ex);
        }
        return afectados;
    }

    public ArrayList<WebServiceProcessFolioRechargeEntity> getFoliosRecharge(DataSource ds, WebServiceProcessFolioRechargeEntity filtros) throws WebServiceProcessException {
        ArrayList<WebServiceProcessFolioRechargeEntity> folios = null;

        Procedimiento procedimiento = new Procedimiento() {
            @Override
            public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
                // The passed entity acts as the filter. The double cast through raw ArrayList
                // retypes the list without checking its elements, so a wrong element type would
                // only fail when an element is read as a folio.
                ArrayList<WebServiceProcessFolioRechargeEntity> arreglo = (ArrayList<WebServiceProcessFolioRechargeEntity>) (ArrayList) administradorEntidades.obtenerEntidades(st, parametros.getEntidad());
                return arreglo;
            }
        };

        try {
            folios = (ArrayList<WebServiceProcessFolioRechargeEntity>) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimiento, new ParametrosProcedimiento(filtros));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new WebServiceProcessException("Error al obtener los folios de base de datos." + ex);
        }
        return folios;
    }

    public WebServiceProcessFolioRechargeEntity getFolioRecharge(DataSource ds, WebServiceProcessFolioRechargeEntity filtros) throws WebServiceProcessException {
        // An empty result throws; with several matches only the first is returned and the rest are
        // ignored.
        ArrayList<WebServiceProcessFolioRechargeEntity> folios = getFoliosRecharge(ds, filtros);
        if (folios.isEmpty()) {
            throw new WebServiceProcessException("No existe el folio buscado.");
        }
        return folios.get(0);
    }

    /*
     * OPERACIONES SOBRE LOG DRIVER
     */
    public int addDriverLog(DataSource ds, WebServiceProcessLogDriverEntity log) throws WebServiceProcessException {
        // Log rows are inserted the same way as folios; WebServiceProcess.insertarLog sets their
        // id to null and idTablaFolios to the request id before calling this.
        int idAsignado = -1;

        Procedimiento procedimiento = new Procedimiento() {
            @Override
            public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
                int idAsignado = administradorEntidades.agregarEntidadBaseDatos(st, parametros.getEntidad());
                return idAsignado;
            }
        };

        try {
            idAsignado = (Integer) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimiento, new ParametrosProcedimiento(log));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new WebServiceProcessException("Error al insertar el registro de log en la base de datos. " + ex);
        }
        return idAsignado;
    }

    public ArrayList<WebServiceProcessLogDriverEntity> getDriverLog(DataSource ds, WebServiceProcessLogDriverEntity filtros) throws WebServiceProcessException {
        ArrayList<WebServiceProcessLogDriverEntity> registros = null;

        Procedimiento procedimiento = new Procedimiento() {
            @Override
            public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
                // Same retyping cast as for folios, applied to log entities.
                ArrayList<WebServiceProcessLogDriverEntity> arreglo = (ArrayList<WebServiceProcessLogDriverEntity>) (ArrayList) administradorEntidades.obtenerEntidades(st, parametros.getEntidad());
                return arreglo;
            }
        };

        try {
            registros = (ArrayList<WebServiceProcessLogDriverEntity>) getAdministradorConexionesBD().procesarMetodoNoTransaccional(ds, procedimiento, new ParametrosProcedimiento(filtros));
        } catch (AdministradorConexionesBaseDatosException ex) {
            throw new WebServiceProcessException("Error al obtener los registros de log." + ex);
        }
        return registros;
    }
}
