/*
 * Records servlet requests in the log_servlets table and later completes the same row with the
 * outcome. Either create method inserts project, operator, session id, remote IP, operation and
 * the serialised parameters and cookies, and stores the generated id in idRegistro. The update
 * methods then change the row with that id, so they must follow a create call on the same
 * instance, and a second create moves them to the new row. When activo is false every logging
 * method returns at once and the create methods return -1.
 */
package iam.servlets;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

public class LoggerBD {

    /**
     * Id of the latest inserted row; 0 until the first create, so an update called earlier targets
     * id 0.
     */
    private long idRegistro;
    DataSource ds;
    boolean activo;

    public LoggerBD(DataSource ds, boolean activo) {
        this.ds = ds;
        this.activo = activo;
    }

    /**
     * Duplica las comillas simples para usar el valor dentro de un literal SQL.
     */
    private static String escaparSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    public long crearEntradaLog(HttpServletRequest request, String proyecto, String usuario, String idOperacion) throws FCServletsException {
        if (!activo) {
            return -1;
        }

        // RETURNING id makes the INSERT yield a result set, which is why it runs through
        // executeQuery rather than executeUpdate.
        String cadenaInsercion = "INSERT INTO log_servlets (proyecto,operador,session_id,ip,operacion,parametros)  VALUES ('%s','%s','%s','%s','%s','%s') RETURNING id";

        // getSession() creates a session when the request has none, so every logged row gets a
        // session id.
        String sesion = request.getSession().getId();

        String ip = request.getRemoteAddr();
        
        Gson g = new Gson();

        // Each parameter name maps to an array of values, e.g. {"id":["7"]}.
        String parametros = g.toJson(request.getParameterMap());

        
        // getCookies returns null when there are no cookies, and Gson writes that as null.
        String cookies = g.toJson(request.getCookies());
        
        // Both are stored in one column, e.g. Parametros = {"id":["7"]}, Cookies = null.
        parametros = "Parametros = "+parametros+", Cookies = "+cookies;
                
        Statement st = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            // Every value, including the JSON text, has its quotes doubled before being placed
            // inside the literals.
            String consulta = String.format(cadenaInsercion, escaparSql(proyecto), escaparSql(usuario), escaparSql(sesion), escaparSql(ip), escaparSql(idOperacion), escaparSql(parametros));

            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            rs = st.executeQuery(consulta);

            // If no row comes back, idRegistro keeps its previous value and that id is returned.
            if (rs.next()) {
                idRegistro = rs.getLong(1);
            }
        } catch (Exception ex) {
            throw new FCServletsException("Error en base de datos al insertar la entrada de log: " + ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (st != null) {
                    st.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }

        return idRegistro;
    }
    
    
    /**
     * Same as crearEntradaLog, except that the value of one named parameter is masked before the
     * parameters are serialised.
     */
    public long crearEntradaLogCredenciales(HttpServletRequest request, String proyecto, String usuario, String idOperacion, String parametroAOcultar) throws FCServletsException {
        if (!activo) {
            return -1;
        }

        String cadenaInsercion = "INSERT INTO log_servlets (proyecto,operador,session_id,ip,operacion,parametros)  VALUES ('%s','%s','%s','%s','%s','%s') RETURNING id";

        String sesion = request.getSession().getId();

        String ip = request.getRemoteAddr();
        
        Gson g = new Gson();
        
        // The request's parameter map cannot be modified, so masking works on a copy.
        HashMap m = new HashMap(request.getParameterMap());
        
        // The masked value is a plain string, so it serialises as "********" instead of an array;
        // if the parameter was absent, put adds it anyway.
        m.put(parametroAOcultar, "********");
        
        String parametros = g.toJson(m);
        
        String cookies = g.toJson(request.getCookies());
        
        parametros = "Parametros = "+parametros+", Cookies = "+cookies;
        
        Statement st = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            String consulta = String.format(cadenaInsercion, escaparSql(proyecto), escaparSql(usuario), escaparSql(sesion), escaparSql(ip), escaparSql(idOperacion), escaparSql(parametros));

            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            rs = st.executeQuery(consulta);

            if (rs.next()) {
                idRegistro = rs.getLong(1);
            }
        } catch (Exception ex) {
            throw new FCServletsException("Error en base de datos al insertar la entrada de log: " + ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (st != null) {
                    st.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }

        return idRegistro;
    }

    public void actualizarEntradaLog(boolean operacionExitosa, String mensajeError) throws FCServletsException {
        if (!activo) {
            return;
        }

        // Positional indexes put the id (argument 1) last in the SQL; for id 42, true and "x" the
        // result reads operacion_exitosa = 'true', mensaje_error = 'x' WHERE id = '42'.
        String cadConsulta = "UPDATE log_servlets SET fecha_respuesta=now(), operacion_exitosa = '%2$s', mensaje_error = '%3$s' WHERE id = '%1$s'";

        // The boolean is formatted as the text true or false; a null mensajeError becomes the text
        // null.
        String consulta = String.format(cadConsulta, idRegistro, operacionExitosa, escaparSql(mensajeError));

        Statement st = null;
        Connection conn = null;

        try {
            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.executeUpdate(consulta);

        } catch (Exception ex) {

            throw new FCServletsException("Error en base de datos al actualizar la entrada de log: " + ex);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }
    
    /**
     * Completes the current entry like actualizarEntradaLog, but stores the response JSON in
     * json_respuesta instead of an error message.
     */
    public void actualizarEntradaLogJson(boolean operacionExitosa, String jsonRespuesta) throws FCServletsException {
        if (!activo) {
            return;
        }

        String cadConsulta = "UPDATE log_servlets SET fecha_respuesta=now(), operacion_exitosa = '%2$s', json_respuesta = '%3$s' WHERE id = '%1$s'";

        String consulta = String.format(cadConsulta, idRegistro, operacionExitosa, escaparSql(jsonRespuesta));

        Statement st = null;
        Connection conn = null;

        try {
            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.executeUpdate(consulta);

        } catch (Exception ex) {

            throw new FCServletsException("Error en base de datos al actualizar la entrada de log: " + ex);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Only changes the operator of the current entry; response time and outcome are left as they
     * are.
     */
    public void actualizarEntradaLog(String usuario) throws FCServletsException {
        if (!activo) {
            return;
        }

        String cadConsulta = "UPDATE log_servlets SET operador='%2$s' WHERE id = '%1$s'";

        String consulta = String.format(cadConsulta, idRegistro, escaparSql(usuario));

        Statement st = null;
        Connection conn = null;

        try {
            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.executeUpdate(consulta);

        } catch (Exception ex) {

            throw new FCServletsException("Error en base de datos al actualizar la entrada de log: " + ex);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }
}
