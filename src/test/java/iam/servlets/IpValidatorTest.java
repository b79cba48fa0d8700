/*
 * Tests IpValidator against the local test database: attempt counting up to a lockout message,
 * clearing the stored attempts, building the validator from a JNDI name or from a DataSource, and
 * checking authorised IPs per client. Each test first deletes its own rows, so earlier runs do not
 * change the counts.
 */
package iam.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.basedatos.FCBaseDatosException;
import iam.prueba.BaseDatosPrueba;
import iam.prueba.JndiPrueba;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class IpValidatorTest {

    @Test
    public void cuentaIntentosBloqueaYLimpia() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM intentosip WHERE ip='10.1.1.1'");
        JndiPrueba.enlazar("jdbc/backend", ds);
        // The 30 appears as minutes in the lockout message. With 2 as the last argument, three
        // calls still succeed and the fourth throws.
        IpValidator validador = new IpValidator("10.1.1.1", "jdbc/backend", 30, 2);

        for (int i = 0; i < 3; i++) {
            assertTrue(validador.ValidarIntentosIP());
        }
        FCBaseDatosException ex = assertThrows(FCBaseDatosException.class, validador::ValidarIntentosIP);
        assertEquals("Ha excedido el numero máximo de intentos fallidos. Por favor vuelvalo a intentar en 30 minutos", ex.getMessage());

        validador.LimpiarIntentos();
        assertTrue(validador.ValidarIntentosIP());
        // A second validator built straight from the DataSource also passes. This shows that
        // LimpiarIntentos cleared the count stored in the database, not only state held inside one
        // object.
        assertTrue(new IpValidator("10.1.1.1", ds, 30, 2).ValidarIntentosIP());

        // An unbound JNDI name makes the constructor itself fail.
        Exception sinPool = assertThrows(Exception.class, () -> new IpValidator("10.1.1.1", "jdbc/no_existe", 30, 2));
        assertEquals("Error al crear el DataSource.", sinPool.getMessage());
    }

    @Test
    public void ipAutorizadaPorCliente() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        // Both statements run in one execute call, leaving exactly one authorised IP row for c1.
        BaseDatosPrueba.ejecutar(ds, "DELETE FROM ips_autorizadas WHERE id_cliente='c1';"
                + "INSERT INTO ips_autorizadas VALUES ('c1','192.168.0.7')");

        assertTrue(new IpValidator("192.168.0.7", ds).isIpAutorizada("c1"));
        assertFalse(new IpValidator("192.168.0.8", ds).isIpAutorizada("c1"));
        // The IP is authorised, but for a different client, so the check needs both values to
        // match.
        assertFalse(new IpValidator("192.168.0.7", ds).isIpAutorizada("c2"));
    }
}
