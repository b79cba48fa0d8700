/*
 * Limits repeated attempts per client IP by keeping a counter row per IP in the intentosip table,
 * and checks whether an IP is listed for a client in ips_autorizadas. Each method opens its own
 * connection from the DataSource, which comes from the caller or a JNDI lookup, and closes it
 * before returning. ValidarIntentosIP counts an attempt or throws once the limit is passed within
 * the lock window; LimpiarIntentos zeroes the counter, after which the next validation starts
 * again at one.
 */
package iam.servlets;

import iam.basedatos.FCBaseDatosException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class IpValidator {

    String ip;
    DataSource ds;
    /**
     * Defaults used by the two-argument constructor: a 30-minute window and a limit of 5.
     */
    int minutosBloqueo = 30;
    int intentosMaximosPermitidos = 5;

    public IpValidator(String ip, DataSource ds) {
        this.ip = ip;
        this.ds = ds;
    }

    public IpValidator(String IP, DataSource DS, int minutosBloqueo, int intentosMaximosPermitidos) {
        this.ip = IP;
        this.ds = DS;
        this.minutosBloqueo = minutosBloqueo;
        this.intentosMaximosPermitidos = intentosMaximosPermitidos;
    }

    /**
     * Resolves the DataSource by JNDI name; any naming failure becomes a generic Exception that
     * drops the original cause.
     */
    public IpValidator(String IP, String nombrePool, int minutosBloqueo, int intentosMaximosPermitidos) throws Exception {
        this.ip = IP;
        this.minutosBloqueo = minutosBloqueo;
        this.intentosMaximosPermitidos = intentosMaximosPermitidos;

        InitialContext cxt = null;
        try {
            cxt = new InitialContext();
        } catch (NamingException ex) {
            throw new Exception("Error al crear el DataSource.");
        }

        if (cxt == null) {
            throw new Exception("Error al crear el DataSource.");
        }

        try {
            ds = (DataSource) cxt.lookup(nombrePool);
        } catch (NamingException ex) {
            throw new Exception("Error al crear el DataSource.");
        }

        if (ds == null) {
            throw new Exception("Error al crear el DataSource.");
        }
    }

    /**
     * Duplica las comillas simples para usar el valor dentro de un literal SQL.
     */
    private static String escaparSql(String valor) {
        // For example a'b becomes a''b; null stays null, which String.format later writes as the
        // text null.
        return valor == null ? null : valor.replace("'", "''");
    }

    public boolean ValidarIntentosIP() throws FCBaseDatosException {
        int numeroIntentos = 0;
        // The interval is built from the integer, e.g. 30 gives interval '30 minute', so only rows
        // whose last attempt is newer than that window count.
        String consulta = String.format("SELECT intentos FROM intentosip WHERE ultimo_intento>(now() - interval '%s minute') AND ip = '%s'", minutosBloqueo, escaparSql(ip));

        Statement st = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            rs = st.executeQuery(consulta);

            // Only the first matching row is read; with no row in the window the count stays 0.
            if (rs.next()) {
                numeroIntentos = rs.getInt("intentos");
            }
        } catch (Exception ex) {
            throw new FCBaseDatosException("Error en base de datos al obtener los intentos IP: " + ex);
        } finally {
            // Closing the statement also closes its ResultSet; close failures are swallowed so
            // only query errors reach the caller.
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }

        // A count of 0 covers both no row in the window and a counter zeroed by LimpiarIntentos;
        // either way the row is replaced by a fresh one counting 1 with the current time.
        if (numeroIntentos == 0) {
            // Both statements travel in a single executeUpdate call, so the delete and the insert
            // are sent to the database as one string.
            consulta = String.format("DELETE FROM intentosip WHERE ip='%s'; INSERT INTO intentosip (ip,intentos,expira,usuario,ultimo_intento) values ('%s','1','0','',now());", escaparSql(ip), escaparSql(ip));
            try {
                conn = this.ds.getConnection();

                st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

                st.executeUpdate(consulta);

            } catch (Exception ex) {
                throw new FCBaseDatosException("Error en base de datos al insertar los intentos IP: " + ex);
            } finally {
                if (st != null) {
                    try {
                        st.close();
                    } catch (SQLException e) {
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                    }
                }
            }
        } else {
            // The check is strictly greater: with the default limit 5, calls reading 0 through 5
            // succeed, so six attempts pass and the seventh within the window throws.
            if (numeroIntentos > intentosMaximosPermitidos) {
                throw new FCBaseDatosException(String.format("Ha excedido el numero máximo de intentos fallidos. Por favor vuelvalo a intentar en %s minutos", minutosBloqueo));
            } else {
                try {
                    // The UPDATE leaves ultimo_intento unchanged, so the window runs from the time
                    // the row was inserted, not from the latest attempt.
                    consulta = String.format("UPDATE intentosip SET intentos=intentos+1 WHERE ip='%s'", escaparSql(ip));
                    conn = this.ds.getConnection();

                    st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

                    st.executeUpdate(consulta);
                } catch (Exception ex) {
                    throw new FCBaseDatosException("Error en base de datos al actualizar los intentos IP: " + ex.getMessage());
                } finally {
                    if (st != null) {
                        try {
                            st.close();
                        } catch (SQLException e) {
                        }
                    }
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException e) {
                        }
                    }

                }
            }
        }
        // Reaching here always means the attempt was allowed; the limit is reported only through
        // the exception.
        return true;
    }

    /**
     * Zeroes the counter without deleting the row; the next ValidarIntentosIP reads 0 and restarts
     * at 1. Database detail is printed to standard output while the caller gets a generic message.
     */
    public void LimpiarIntentos() throws FCBaseDatosException {

        Statement st = null;
        Connection conn = null;

        String consulta = String.format("UPDATE intentosip SET intentos='0' WHERE ip='%s'; ", escaparSql(ip));

        try {
            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            st.executeUpdate(consulta);
        } catch (Exception ex) {
            System.out.println("Error en base de datos al limpiar los intentos IP: " + ex.getMessage());
            throw new FCBaseDatosException("Ha ocurrido un error al accesar la base de datos.");
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Consulta en la base de datos si una IP está autorizada para el cliente
     * indicado.
     * @param idCliente El ID del cliente que está haciendo la petición.
     * @return True si l IP está autorizada, de lo contrario retornará false.
     * @throws iam.basedatos.FCBaseDatosException 
     */
    public boolean isIpAutorizada(String idCliente) throws FCBaseDatosException {
        String consulta = String.format("SELECT * FROM ips_autorizadas WHERE id_cliente = '%s' AND ip_autorizada = '%s'", escaparSql(idCliente), escaparSql(ip));

        Statement st = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = this.ds.getConnection();

            st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

            rs = st.executeQuery(consulta);

            // Any matching row is enough; returning inside try still runs the finally block, which
            // closes the statement and connection.
            if (rs.next()) {
                return true;
            }
        } catch (Exception ex) {
            throw new FCBaseDatosException("Error en base de datos al consultar si la IP está autorizada. Detalles: " + ex);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

}
