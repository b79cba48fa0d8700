/*
 * Checks FuncionesComunesBaseDatos against the test database: reading a text parameter, saving an
 * object as JSON, reading it back both as text and as a typed object, the connection check, and
 * the error for a missing name.
 */
package iam.basedatos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.prueba.BaseDatosPrueba;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class FuncionesComunesBaseDatosTest {

    /**
     * Plain fields are enough for the JSON round trip, and the expected text lists them in
     * declaration order.
     */
    static class Configuracion {
        String servidor;
        int puerto;
    }

    @Test
    public void leeYGuardaParametrosDeSistema() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        // Deleting both names first lets the test run again on the same database.
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM parametros_sistema WHERE nombre_parametro IN ('prueba_texto','prueba_json');"
                + "INSERT INTO parametros_sistema VALUES ('prueba_texto','hola mundo'),('prueba_json','{}')");
        FuncionesComunesBaseDatos fc = new FuncionesComunesBaseDatos();

        assertEquals("hola mundo", fc.getParametroSistema(ds, "prueba_texto"));

        Configuracion c = new Configuracion();
        c.servidor = "127.0.0.1";
        c.puerto = 2121;
        fc.setParametroSistema(ds, "prueba_json", c);
        assertEquals("{\"servidor\":\"127.0.0.1\",\"puerto\":2121}", fc.getParametroSistema(ds, "prueba_json"));
        // With a class argument the stored JSON becomes a new Configuracion; without one the raw
        // text comes back.
        Configuracion leida = (Configuracion) fc.getParametroSistema(ds, "prueba_json", Configuracion.class);
        assertEquals("127.0.0.1", leida.servidor);
        assertEquals(2121, leida.puerto);

        assertTrue(fc.checkConnection(ds));
        FCBaseDatosException ex = assertThrows(FCBaseDatosException.class, () -> fc.getParametroSistema(ds, "no_existe"));
        assertEquals("No se encontró el parámetro de sistema \"no_existe\".", ex.getMessage());
    }
}
