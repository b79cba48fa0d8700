/*
 * Checks the date-range search complement on client entities against the shared test database. The
 * first test inserts four clients whose timestamps straddle a range. It then filters by their
 * common email, the range and ascending fechaAlta order, and expects exactly the two rows inside.
 * The second test sets a range on an entity and expects each write operation (add, modify, delete)
 * to fail with a trace that mentions "debe venir nulo".
 */
package iam.entidades.utilerias;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.entidades.Entidad;
import iam.entidades.modulos.ModeloModuloEntidadesException;
import iam.prueba.BaseDatosPrueba;
import iam.prueba.Cliente;
import iam.prueba.ModuloClientes;

import java.util.ArrayList;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class ComplementoBusquedaRangoFechasTest {

    private final ModuloClientes modulo = new ModuloClientes();

    @Test
    public void encuentraSoloLasFilasDentroDelRango() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        // The first and last values fall just outside the range. The lower bound "2019-06-01" has
        // no time, and the expected result excludes May 31 23:59:59. The upper bound "12:00:00"
        // keeps the fractional 12:00:00.5 but excludes 12:00:01.
        String[] fechas = {"2019-05-31 23:59:59", "2019-06-15 10:00:00", "2019-06-30 12:00:00.5", "2019-06-30 12:00:01"};
        for (String fecha : fechas) {
            Cliente c = new Cliente();
            c.setNombre("Rango " + fecha);
            // The shared email is the other filter, so the query only matches rows that carry it.
            c.setCorreoElectronico("rango@ejemplo.mx");
            c.setFechaAlta(fecha);
            modulo.agregarEntidad(ds, c);
        }
        Cliente filtros = new Cliente();
        filtros.setCorreoElectronico("rango@ejemplo.mx");
        filtros.setRangoFechas(new ComplementoBusquedaRangoFechas("2019-06-01", "2019-06-30 12:00:00", "fechaAlta"));
        // With ascending order, index 0 is the June 15 row and index 1 is the June 30 12:00:00.5
        // row.
        filtros.setParametrosOrdenacion(new ParametrosOrdenacion("fechaAlta", Orden.Ascendente));

        ArrayList<Entidad> lista = modulo.obtenerEntidades(ds, filtros);

        assertEquals(2, lista.size());
        assertEquals("Rango 2019-06-15 10:00:00", ((Cliente) lista.get(0)).getNombre());
        // The stored fechaAlta is read back with its fractional second exactly as it was inserted.
        assertEquals("2019-06-30 12:00:00.5", ((Cliente) lista.get(1)).getFechaAlta());
    }

    @Test
    public void rechazaInsercionModificacionYEliminacion() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        Cliente c = new Cliente("1");
        c.setNombre("Con rango");
        // The same entity, with a range set, goes to all three write operations, and each one must
        // throw.
        c.setRangoFechas(new ComplementoBusquedaRangoFechas("2019-06-01", null, "fechaAlta"));

        ModeloModuloEntidadesException ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.agregarEntidad(ds, c));
        assertTrue(ex.getCadenaSeguimiento().contains("debe venir nulo"), ex.getCadenaSeguimiento());
        ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.modificarEntidad(ds, c));
        assertTrue(ex.getCadenaSeguimiento().contains("debe venir nulo"), ex.getCadenaSeguimiento());
        ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.eliminarEntidad(ds, c));
        assertTrue(ex.getCadenaSeguimiento().contains("debe venir nulo"), ex.getCadenaSeguimiento());
    }
}
