package iam.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.prueba.BaseDatosPrueba;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/** LoggerBD llamado desde un servlet de prueba en un Jetty 9.4 embebido en 127.0.0.1. */
public class LoggerBDTest {

    private static DataSource ds;

    /** Servlet que registra la petición según el parámetro "modo" y responde el id del registro. */
    public static class ServletPrueba extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                String modo = req.getParameter("modo");
                LoggerBD log = new LoggerBD(ds, !"inactivo".equals(modo));
                long id;
                if ("credenciales".equals(modo)) {
                    id = log.crearEntradaLogCredenciales(req, "portal", "anonimo", "login", "password");
                    log.actualizarEntradaLog(false, "Contraseña incorrecta");
                } else {
                    id = log.crearEntradaLog(req, "portal", "anonimo", "consulta");
                    log.actualizarEntradaLog("juan");
                    log.actualizarEntradaLogJson(true, "{\"total\":3}");
                }
                resp.getWriter().print(id);
            } catch (FCServletsException ex) {
                resp.sendError(500, ex.getMessage());
            }
        }
    }

    private static String pedir(int puerto, String parametros) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + "/servicio").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "tema=oscuro");
        try (OutputStream os = c.getOutputStream()) {
            os.write(parametros.getBytes(StandardCharsets.UTF_8));
        }
        return IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8);
    }

    @Test
    public void registraYActualizaLaPeticionDeUnServlet() throws Exception {
        ds = BaseDatosPrueba.getDataSource();
        Server jetty = new Server();
        ServerConnector conector = new ServerConnector(jetty);
        conector.setHost("127.0.0.1");
        jetty.addConnector(conector);
        ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
        contexto.addServlet(new ServletHolder(new ServletPrueba()), "/servicio");
        jetty.setHandler(contexto);
        jetty.start();
        try (Connection c = ds.getConnection()) {
            int puerto = conector.getLocalPort();
            long id = Long.parseLong(pedir(puerto, "modo=normal&folio=A'1"));
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM log_servlets WHERE id=" + id);
            assertTrue(rs.next());
            assertEquals("portal", rs.getString("proyecto"));
            assertEquals("juan", rs.getString("operador"));
            assertFalse(rs.getString("session_id").isEmpty());
            assertEquals("127.0.0.1", rs.getString("ip"));
            assertEquals("consulta", rs.getString("operacion"));
            String parametros = rs.getString("parametros");
            assertTrue(parametros.startsWith("Parametros = {") && parametros.contains("\"folio\":[\"A\\u00271\"]"), parametros);
            assertTrue(parametros.contains(", Cookies = [{\"name\":\"tema\",\"value\":\"oscuro\""), parametros);
            assertTrue(rs.getBoolean("operacion_exitosa"));
            assertEquals("{\"total\":3}", rs.getString("json_respuesta"));
            assertTrue(rs.getTimestamp("fecha_respuesta") != null);

            id = Long.parseLong(pedir(puerto, "modo=credenciales&usuario=ana&password=secreta"));
            rs = c.createStatement().executeQuery("SELECT * FROM log_servlets WHERE id=" + id);
            assertTrue(rs.next());
            assertTrue(rs.getString("parametros").contains("\"password\":\"********\""), rs.getString("parametros"));
            assertFalse(rs.getString("parametros").contains("secreta"));
            assertFalse(rs.getBoolean("operacion_exitosa"));
            assertEquals("Contraseña incorrecta", rs.getString("mensaje_error"));

            rs = c.createStatement().executeQuery("SELECT max(id) FROM log_servlets");
            rs.next();
            assertEquals("-1", pedir(puerto, "modo=inactivo"));
            ResultSet despues = c.createStatement().executeQuery("SELECT max(id) FROM log_servlets");
            despues.next();
            assertEquals(rs.getLong(1), despues.getLong(1));
        } finally {
            jetty.stop();
        }
    }
}
