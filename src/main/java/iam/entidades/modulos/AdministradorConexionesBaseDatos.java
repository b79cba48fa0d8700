/*
 * Runs database work on one connection per call and turns failures into
 * AdministradorConexionesBaseDatosException. All three methods follow the same path: reject a null
 * DataSource, copy this object's debug flag downward, open a connection and create a
 * scroll-insensitive read-only statement. They then hand the statement to a Procedimiento or to
 * the entity manager, log elapsed times through consola, and close the connection in finally. Only
 * procesarMetodoTransaccional turns off auto-commit, commits after success and rolls back on
 * failure.
 */
package iam.entidades.modulos;

import iam.entidades.EntidadConsultaPersonalizada;
import iam.entidades.administracion.AdministradorEntidadBaseDatos;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.utilerias.ConsolaDebug;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class AdministradorConexionesBaseDatos
{
	/**
         * API @see ConsolaDebug
         */
	protected ConsolaDebug consola = new ConsolaDebug();
	
	/**
	 * The same instance receives every statement on this object and has its debug flag overwritten
	 * at the start of each call.
	 */
	AdministradorEntidadBaseDatos administradorEntidades = new AdministradorEntidadBaseDatos();
	
	public boolean getModoDebug() {
		return consola.getModoDebug();
	}

	public void setModoDebug(boolean modoDebug) {
		consola.setModoDebug(modoDebug);
	}

	public AdministradorEntidadBaseDatos getAdministradorEntidades() {
		return administradorEntidades;
	}

	public void setAdministradorEntidades(
			AdministradorEntidadBaseDatos administradorEntidades) {
		this.administradorEntidades = administradorEntidades;
	}

	/**
	 * Runs the procedure inside one transaction. The result is returned only after the commit
	 * succeeds.
	 */
	public Object procesarMetodoTransaccional(DataSource ds, Procedimiento procedimiento, ParametrosProcedimiento parametros) 
			throws AdministradorConexionesBaseDatosException
    {
        if (ds == null)
            throw new AdministradorConexionesBaseDatosException("Data Source nulo.", null);
        
        Statement st = null;
        Connection conn = null;
        
        // The flag is pushed down on every call, so a setModoDebug change takes effect from the
        // next call on.
        administradorEntidades.setModoDebug(getModoDebug());
        parametros.setModoDebug(getModoDebug());
        
        Object respuesta = null;
        long time_start, time_end;
        
        try
        {
        	time_start = System.currentTimeMillis();
            conn = ds.getConnection();
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Creacion de la conexion: "+( time_end - time_start)+" milliseconds");
            
            // With auto-commit off, all statements the procedure issues form one unit that the
            // commit or rollback below settles.
            conn.setAutoCommit(false);
            // Scroll-insensitive, read-only result sets let the procedure move back and forth
            // through results without seeing concurrent changes.
            st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            time_start = System.currentTimeMillis();
            respuesta = procedimiento.procesarInstrucciones(st, administradorEntidades, parametros);
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Procesamiento de la entidad: "+( time_end - time_start)+" milliseconds");
            time_start = System.currentTimeMillis();
            // If commit throws SQLException, the generic catch rolls back and wraps the error, and
            // nothing is returned.
            conn.commit();
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Commit de la conexion: "+( time_end - time_start)+" milliseconds");
            return respuesta;
        }
        catch (AdministradorEntidadBaseDatosException ex)
        {
            // Entity-manager errors are caught before the generic handler, so their trace string
            // is logged and extended, and their message is kept on the wrapped exception.
            consola.imprimirEnConsola(ex.getCadenaSeguimiento());
            if (conn != null)
                try
                {
                	time_start = System.currentTimeMillis();
                    // A failing rollback is ignored so that the original error is the one
                    // reported.
                    conn.rollback();
                    time_end = System.currentTimeMillis();
                    consola.imprimirEnConsola("Rollback de la conexion: "+( time_end - time_start)+" milliseconds");
                }
                catch (SQLException ignored)
                {
                }
           ex.agregarACadenaSeguimiento("Error procesar la entidad. ");
           throw new AdministradorConexionesBaseDatosException(ex.getMessage(), ex);
        }
        catch (Exception ex)
        {
        	consola.imprimirEnConsola(""+ex);
        	if (conn != null)
                try
                {
                	time_start = System.currentTimeMillis();
                	conn.rollback();
                	time_end = System.currentTimeMillis();
                    consola.imprimirEnConsola("Rollback de la conexion: "+( time_end - time_start)+" milliseconds");
                }
                catch (SQLException ignored)
                {
                }
        	// Other failures, including SQLException from getConnection or commit, get a fixed
        	// message with the cause attached.
        	throw new AdministradorConexionesBaseDatosException("Error al ejecutar la consulta en base de datos. ", ex);
        }
        finally
        {
            // Runs after both the return and the throw. A close failure is ignored so it cannot
            // hide the result or the original exception.
            if (conn != null)
                try
                {
                	time_start = System.currentTimeMillis();
                    conn.close();
                    time_end = System.currentTimeMillis();
                    consola.imprimirEnConsola("Cierre de la conexion: "+( time_end - time_start)+" milliseconds");
                }
                catch (SQLException ignored)
                {
                }
        }
    }
	
	/**
	 * Same as the transactional path, except auto-commit is left as the connection comes and
	 * nothing is committed or rolled back here, so each statement's effect depends on that
	 * setting.
	 */
	public Object procesarMetodoNoTransaccional(DataSource ds, Procedimiento procedimiento, ParametrosProcedimiento parametros) 
			throws AdministradorConexionesBaseDatosException
    {
        if (ds == null)
            throw new AdministradorConexionesBaseDatosException("Data Source nulo.", null);
        
        Statement st = null;
        Connection conn = null;
        
        administradorEntidades.setModoDebug(getModoDebug());
        parametros.setModoDebug(getModoDebug());
        
        Object respuesta = null;
        long time_start, time_end;
        try
        {
        	time_start = System.currentTimeMillis();
            conn = ds.getConnection();
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Creacion de la conexion: "+( time_end - time_start)+" milliseconds");
            st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            time_start = System.currentTimeMillis();
            respuesta = procedimiento.procesarInstrucciones(st, administradorEntidades, parametros);
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Procesamiento de la entidad: "+( time_end - time_start)+" milliseconds");
           return respuesta;
        }
        catch (AdministradorEntidadBaseDatosException ex)
        {
            consola.imprimirEnConsola(ex.getCadenaSeguimiento());
           ex.agregarACadenaSeguimiento("Error procesar la entidad. ");
           throw new AdministradorConexionesBaseDatosException(ex.getMessage(), ex);
        }
        catch (Exception ex)
        {
        	consola.imprimirEnConsola(""+ex);
        	throw new AdministradorConexionesBaseDatosException("Error al ejecutar la consulta en base de datos. ", ex);
        }
        finally
        {
        	if (conn != null)
                try
                {
                	time_start = System.currentTimeMillis();
                    conn.close();
                    time_end = System.currentTimeMillis();
                    consola.imprimirEnConsola("Cierre de la conexion: "+( time_end - time_start)+" milliseconds");
                }
                catch (SQLException ignored)
                {
                }
        }
    }
	
	/**
	 * Runs a custom query through the entity manager's obtenerEntidadesConsultaPersonalizada
	 * instead of a Procedimiento. The entity object receives the debug flag in place of procedure
	 * parameters.
	 */
	public Object procesarConsultaPersonalizada(DataSource ds, EntidadConsultaPersonalizada entidadPersonalizada) 
			throws AdministradorConexionesBaseDatosException
    {
        if (ds == null)
            throw new AdministradorConexionesBaseDatosException("Data Source nulo.", null);
        
        Statement st = null;
        Connection conn = null;
        
        administradorEntidades.setModoDebug(getModoDebug());
        entidadPersonalizada.setModoDebug(getModoDebug());
        
        Object respuesta = null;
        long time_start, time_end;
        try
        {
        	time_start = System.currentTimeMillis();
            conn = ds.getConnection();
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Creacion de la conexion: "+( time_end - time_start)+" milliseconds");
            st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            time_start = System.currentTimeMillis();
            respuesta = administradorEntidades.obtenerEntidadesConsultaPersonalizada(st, entidadPersonalizada);
            time_end = System.currentTimeMillis();
            consola.imprimirEnConsola("Procesamiento de la entidad: "+( time_end - time_start)+" milliseconds");
           return respuesta;
        }
        catch (AdministradorEntidadBaseDatosException ex)
        {
            consola.imprimirEnConsola(ex.getCadenaSeguimiento());
           ex.agregarACadenaSeguimiento("Error procesar la entidad. ");
           throw new AdministradorConexionesBaseDatosException(ex.getMessage(), ex);
        }
        catch (Exception ex)
        {
        	consola.imprimirEnConsola(""+ex);
        	throw new AdministradorConexionesBaseDatosException("Error al ejecutar la consulta en base de datos. ", ex);
        }
        finally
        {
        	// Closing the connection here covers both the returned result and the rethrown
        	// exceptions above.
        	if (conn != null)
                try
                {
                	time_start = System.currentTimeMillis();
                    conn.close();
                    time_end = System.currentTimeMillis();
                    consola.imprimirEnConsola("Cierre de la conexion: "+( time_end - time_start)+" milliseconds");
                }
                catch (SQLException ignored)
                {
                }
        }
    }
}
