package iam.basedatos;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Helpers for the parametros_sistema table. Rows are keyed by nombre_parametro and keep their
 * value in the valor column. The DataSource overloads open and close a connection and delegate to
 * the Statement overloads.
 */
public class FuncionesComunesBaseDatos {
	/**
	 * Recupera un parametro del sistema
	 * @param ds
	 * @param idParametro
	 * @return
	 * @throws FCBaseDatosException 
	 */
	public String getParametroSistema(DataSource ds, String idParametro) throws FCBaseDatosException{
		Connection conn = null;
		Statement st = null;
		try {
			conn = ds.getConnection();
			// The statement is only a way to reach its connection. The lookup itself runs through
			// a PreparedStatement in the overload that receives the statement.
			st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			return getParametroSistema(st, idParametro);
		} catch (SQLException ex) {
			throw new FCBaseDatosException ("Error al rescatar el parametro de sistema: " + ex);
		} finally{
			try {
				// Closing in finally releases the connection on success and on failure. A close
				// error is dropped so it never replaces the returned value or the original
				// exception.
				if(conn != null)conn.close();
			} catch (SQLException ex) {
				
			}
		}
	}
	/**
	 * Recupera un parametro del sistema
	 * @param ds
	 * @param idParametro
	 * @return Objeto con el parametro ya transformado a la clase deseada
	 * @throws FCBaseDatosException 
	 */
	public Object getParametroSistema(DataSource ds, String idParametro, Class target) throws FCBaseDatosException {
		Connection conn = null;
		Statement st = null;
		try {
			conn = ds.getConnection();
			// Same pattern as the String overload. The target class is passed through for the JSON
			// conversion.
			st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			return getParametroSistema(st, idParametro, target);
		} catch (SQLException ex) {
			throw new FCBaseDatosException ("Error al rescatar el parametro de sistema: " + ex);
		} finally{
			try {
				if(conn != null)conn.close();
			} catch (SQLException ex) {
				
			}
		}
	}
	/**
	 * Recupera un parametro de sistema
	 * @param st
	 * @param idParametro
	 * @return
	 * @throws FCBaseDatosException 
	 */
	public String getParametroSistema(Statement st, String idParametro) throws FCBaseDatosException{
		// The name is bound as a parameter, so quotes in idParametro cannot alter the SQL.
		String query = "select valor from parametros_sistema where nombre_parametro = ? ";
		try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
			ps.setString(1, idParametro);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read. A missing name raises FCBaseDatosException
			// instead of returning null.
			if(rs.next()){
				return rs.getString("valor");
			}
			else{
				throw new FCBaseDatosException("No se encontró el parámetro de sistema \"" + idParametro + "\".");
			}
		} catch (SQLException ex) {
			throw new FCBaseDatosException ("Error al rescatar el parametro de sistema: " + ex);
		}
	}
	/**
	 * Recupera un parametro de sistema
	 * @param st
	 * @param idParametro
	 * @param target
	 * @return
	 * @throws FCBaseDatosException 
	 */
	public Object getParametroSistema(Statement st, String idParametro, Class target) throws FCBaseDatosException{
		// valor must hold JSON that Gson can map to target. A malformed value surfaces as Gson's
		// unchecked exception, not as FCBaseDatosException.
		Gson g = new Gson();
		String query = "select valor from parametros_sistema where nombre_parametro = ? ";
		try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
			ps.setString(1, idParametro);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				return g.fromJson(rs.getString("valor"), target);
			}
			else{
				throw new FCBaseDatosException("No se encontró el parámetro de sistema \"" + idParametro + "\".");
			}
		} catch (SQLException ex) {
			throw new FCBaseDatosException ("Error al rescatar el parametro de sistema: " + ex);
		}
	}
	/**
	 * Establece un parametro de sistema
	 * @param st
	 * @param idParametro
	 * @param parametro
	 * @throws FCBaseDatosException 
	 */
	public void setParametroSistema(Statement st, String idParametro, Object parametro) throws FCBaseDatosException {
		String consulta = "UPDATE parametros_sistema SET valor=? WHERE nombre_parametro=?";
		Gson g = new Gson();
		// The value is stored as JSON, so a plain String is saved with its quotes: abc is stored
		// as "abc". Read it back through the overload that takes a target class.
		String valor = g.toJson(parametro);
		try (PreparedStatement ps = st.getConnection().prepareStatement(consulta)) {
			ps.setString(1, valor);
			ps.setString(2, idParametro);
			// Only an existing row is updated. If no row has this name, zero rows change and no
			// error is raised.
			ps.executeUpdate();
		} catch (SQLException ex) {
			throw new FCBaseDatosException("Error al guardar el parametro de sistema. " + ex);
		}
	}
	/**
	 * Establece un parametro de sistema usando una conexión del origen de datos
	 * @param ds
	 * @param idParametro
	 * @param parametro
	 * @throws FCBaseDatosException 
	 */
	public void setParametroSistema (DataSource ds, String idParametro, Object parametro) throws FCBaseDatosException {
		Connection conn = null;
		Statement st = null;
		try {
			conn = ds.getConnection();
			st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			setParametroSistema(st, idParametro, parametro);
		} catch (SQLException ex) {
			throw new FCBaseDatosException("Error al guardar el parametro de sistema: " + ex);
		} finally{
			try{
				if(conn != null)conn.close();
			}
			catch(SQLException ex){
				
			}
		}
		
	}
	/**
	 * Verifica si se puede obtener una conexión con la base de datos.
	 * @param ds
	 * @return
	 */
	public boolean checkConnection(DataSource ds) throws FCBaseDatosException{
		Connection conn = null;
		Statement st = null;
		try{
			conn = ds.getConnection();
			st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// Any failure to obtain the connection or run this query becomes FCBaseDatosException.
			// The method returns true whenever the query runs.
			ResultSet rs = st.executeQuery("SELECT now()");
			if(rs.next()){
				return true;
			}
			return true;
		}
		catch (SQLException ex){
			throw new FCBaseDatosException("Error al conectar con la base de datos: " + ex);
		} finally {
			try{
				if(conn != null)conn.close();
			}
			catch (Exception ex){}
		}
	}
}
