/*
 * Binds a DataSource, a plain string and a JSON string in the test JNDI context. It then checks
 * that FuncionesComunesGlassFish looks each one up. getDataSource returns a connectable source,
 * getJNDI returns the string, and getJNDI with a class turns the JSON into that type. Unknown
 * names raise FCGlassFishException in all three lookups.
 */
package iam.glassfish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.basedatos.FuncionesComunesBaseDatos;
import iam.prueba.BaseDatosPrueba;
import iam.prueba.JndiPrueba;

import org.junit.jupiter.api.Test;

public class FuncionesComunesGlassFishTest {

    /**
     * Target type for the JSON lookup. Its field names match the keys url and intentos.
     */
    static class Servicio {
        String url;
        int intentos;
    }

    @Test
    public void obtieneDataSourceCadenaYJsonDelJndi() throws Exception {
        JndiPrueba.enlazar("jdbc/backend", BaseDatosPrueba.getDataSource());
        JndiPrueba.enlazar("config/texto", "valor simple");
        JndiPrueba.enlazar("config/servicio", "{\"url\":\"http://127.0.0.1/ws\",\"intentos\":3}");
        FuncionesComunesGlassFish fc = new FuncionesComunesGlassFish();

        // checkConnection confirms that the looked-up DataSource actually connects.
        assertTrue(new FuncionesComunesBaseDatos().checkConnection(fc.getDataSource("jdbc/backend")));
        assertEquals("valor simple", fc.getJNDI("config/texto"));
        Servicio s = (Servicio) fc.getJNDI("config/servicio", Servicio.class);
        assertEquals("http://127.0.0.1/ws", s.url);
        assertEquals(3, s.intentos);

        FCGlassFishException ex = assertThrows(FCGlassFishException.class, () -> fc.getDataSource("jdbc/no_existe"));
        // The message must begin with text naming the missing resource.
        assertTrue(ex.getMessage().startsWith("Error al obtener el DataSource. No existe el recurso jdbc/no_existe."), ex.getMessage());
        assertThrows(FCGlassFishException.class, () -> fc.getJNDI("config/no_existe"));
        assertThrows(FCGlassFishException.class, () -> fc.getJNDI("config/no_existe", Servicio.class));
    }
}
