package iam.prueba;

import iam.entidades.modulos.ModeloModuloEntidades;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Scanner;

import javax.sql.DataSource;

/**
 * DataSource de las pruebas sobre el PostgreSQL local (variables PGHOST, PGPORT, PGDATABASE,
 * PGUSER y PGPASSWORD, por omisión 127.0.0.1:5432, backend_test, backend/backend). La primera vez
 * crea las tablas de prueba de tablas_prueba.sql.
 */
public class BaseDatosPrueba {

    /**
     * Static flag guarded by the synchronized getDataSource, so the table script runs once per JVM
     * however many tests call it.
     */
    private static boolean tablasCreadas = false;

    /**
     * An empty variable counts as unset and falls back to the default, like a missing one.
     */
    public static String valor(String variable, String omision) {
        String v = System.getenv(variable);
        return v == null || v.isEmpty() ? omision : v;
    }

    public static synchronized DataSource getDataSource() throws Exception {
        // Every call builds a new DataSource; only the table script is limited to the first call.
        DataSource ds = ModeloModuloEntidades.generateDataSourcePostgreSQL(valor("PGHOST", "127.0.0.1"),
                Integer.parseInt(valor("PGPORT", "5432")), valor("PGDATABASE", "backend_test"),
                valor("PGUSER", "backend"), valor("PGPASSWORD", "backend"), 20);
        if (!tablasCreadas) {
            try (InputStream is = BaseDatosPrueba.class.getResourceAsStream("/tablas_prueba.sql")) {
                // The "\A" delimiter makes next() return the whole resource, so the full script
                // goes to one execute call.
                ejecutar(ds, new Scanner(is, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            }
            // Set only after the script succeeds, so a failed first run is retried on the next
            // call.
            tablasCreadas = true;
        }
        return ds;
    }

    /** Ejecuta una o varias sentencias SQL fijas de las pruebas. */
    public static void ejecutar(DataSource ds, String sql) throws Exception {
        try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }
}
