/*
 * Places a logging configuration where the handler looks for it, then checks that
 * postgresqlHandler writes each log record to log_aplicacion. The configuration is the bundled
 * sample with its connection fields replaced by the test database settings. Each row holds the
 * level, the message and a JSON form of the record. The second half sets the handler level to
 * WARNING and expects only the SEVERE record to be stored.
 */
package iam.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import iam.prueba.BaseDatosPrueba;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class PostgresqlHandlerTest {

    @Test
    public void guardaCadaRegistroDelLoggerEnPostgreSQL() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        // La configuración de ejemplo con los datos de la base de pruebas, donde el handler la busca:
        // <directorio de trabajo>/../lib/ext/configLogToDB.conf.
        Map<String, Object> conf = new Gson().fromJson(new InputStreamReader(getClass().getResourceAsStream("/configLogToDB.conf"), StandardCharsets.UTF_8), Map.class);
        // Each connection field is overwritten with the value BaseDatosPrueba resolves for the
        // named key, with the given fallback.
        conf.put("server", BaseDatosPrueba.valor("PGHOST", "127.0.0.1"));
        conf.put("port", BaseDatosPrueba.valor("PGPORT", "5432"));
        conf.put("dataBaseName", BaseDatosPrueba.valor("PGDATABASE", "backend_test"));
        conf.put("user", BaseDatosPrueba.valor("PGUSER", "backend"));
        conf.put("password", BaseDatosPrueba.valor("PGPASSWORD", "backend"));
        // The folder is resolved from the parent of the canonical working directory. mkdirs does
        // nothing if it already exists.
        File ext = new File(new File(".").getCanonicalFile().getParentFile(), "lib/ext");
        ext.mkdirs();
        Files.write(new File(ext, "configLogToDB.conf").toPath(), new Gson().toJson(conf).getBytes(StandardCharsets.UTF_8));
        // Emptying the table first means ORDER BY id sees only this test's rows.
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM log_aplicacion");

        Logger logger = Logger.getLogger("iam.prueba.bitacora");
        // Without parent handlers, records go only to the database handler and not to the root
        // logger's handlers.
        logger.setUseParentHandlers(false);
        postgresqlHandler handler = new postgresqlHandler();
        logger.addHandler(handler);
        logger.info("Inicio del proceso");
        // The apostrophe and backslash must reach the column unchanged.
        logger.warning("Ruta de O'Brien: C:\\datos");

        try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT nivel, mensaje, registro FROM log_aplicacion ORDER BY id")) {
            assertTrue(rs.next());
            assertEquals("INFO", rs.getString(1));
            assertEquals("Inicio del proceso", rs.getString(2));
            // The registro column holds the record as JSON, including its loggerName.
            assertTrue(rs.getString(3).contains("\"loggerName\":\"iam.prueba.bitacora\""), rs.getString(3));
            assertTrue(rs.next());
            assertEquals("WARNING", rs.getString(1));
            assertEquals("Ruta de O'Brien: C:\\datos", rs.getString(2));
        }

        BaseDatosPrueba.ejecutar(ds, "DELETE FROM log_aplicacion");
        // The logger still passes INFO records, so only the handler's level keeps them out.
        handler.setLevel(Level.WARNING);
        logger.info("Solo informativo");
        logger.severe("Falla grave");
        // string_agg joins all rows, so the single expected value proves exactly one row was
        // stored.
        try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT string_agg(nivel || ':' || mensaje, ';') FROM log_aplicacion")) {
            assertTrue(rs.next());
            assertEquals("SEVERE:Falla grave", rs.getString(1));
        }
    }
}
