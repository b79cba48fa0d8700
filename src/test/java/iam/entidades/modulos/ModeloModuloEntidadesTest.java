/*
 * Tests how ModuloClientes adds, reads, updates and deletes entities on the test database. It also
 * covers listing with filters, custom conditions, ordering and paging, relation entities that list
 * their dependents, custom queries, and the error chain of ModeloModuloEntidadesException. The
 * agregarCliente helper is shared with AdministradorConexionesBaseDatosTest.
 */
package iam.entidades.modulos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.entidades.Entidad;
import iam.entidades.EntidadConsultaPersonalizada;
import iam.entidades.utilerias.Orden;
import iam.entidades.utilerias.ParametrosCondicionesPersonalizadas;
import iam.entidades.utilerias.ParametrosOrdenacion;
import iam.entidades.utilerias.ParametrosPaginacion;
import iam.prueba.BaseDatosPrueba;
import iam.prueba.Cliente;
import iam.prueba.ClienteProducto;
import iam.prueba.ModuloClientes;
import iam.prueba.Producto;
import iam.prueba.ResumenClientes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class ModeloModuloEntidadesTest {

    private final ModuloClientes modulo = new ModuloClientes();

    /** Agrega un cliente y devuelve su id. */
    static int agregarCliente(DataSource ds, String nombre, String correo, String saldo) throws Exception {
        Cliente c = new Cliente();
        c.setNombre(nombre);
        c.setCorreoElectronico(correo);
        c.setSaldo(saldo);
        return new ModuloClientes().agregarEntidad(ds, c);
    }

    @Test
    public void agregaObtieneModificaYEliminaUnaEntidad() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        int id = agregarCliente(ds, "Ana", "ana@ejemplo.mx", null);
        assertTrue(id > 0);

        // The Cliente built from the id string serves as the lookup key for obtenerEntidad.
        Cliente leido = (Cliente) modulo.obtenerEntidad(ds, new Cliente("" + id));
        assertEquals("Ana", leido.getNombre());
        assertEquals("ana@ejemplo.mx", leido.getCorreoElectronico());

        // The new name mixes an apostrophe, a backslash, an accent and a comma to test escaping on
        // both write and read.
        leido.setNombre("D'Arcy \\ María, Coah.");
        modulo.modificarEntidad(ds, leido);
        assertEquals("D'Arcy \\ María, Coah.", ((Cliente) modulo.obtenerEntidad(ds, new Cliente("" + id))).getNombre());
        try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT nombre FROM clientes WHERE id=" + id)) {
            rs.next();
            // In the table the apostrophe and backslash are stored as HTML numeric entities, yet
            // the module returns the original text, so it encodes on write and decodes on read.
            assertEquals("D&#39;Arcy &#92; María, Coah.", rs.getString(1));
        }

        // Deleting through the loaded entity removes the row, so the next lookup of the same id
        // throws.
        modulo.eliminarEntidad(ds, modulo.obtenerEntidad(ds, new Cliente("" + id)));
        ModeloModuloEntidadesException ex = assertThrows(ModeloModuloEntidadesException.class,
                () -> modulo.obtenerEntidad(ds, new Cliente("" + id)));
        assertEquals("No se encontró la entidad.", ex.getMessage());
    }

    @Test
    public void listaConOrdenPaginacionYCondicionPersonalizada() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        for (int i = 1; i <= 5; i++) {
            // Five clients with saldo 10 to 50 share one mail; Lista 3, for example, has 30.
            agregarCliente(ds, "Lista " + i, "lista@ejemplo.mx", "" + (i * 10));
        }
        Cliente filtros = new Cliente();
        filtros.setCorreoElectronico("lista@ejemplo.mx");
        // The custom condition is added to the mail filter, leaving saldo 20, 30, 40 and 50.
        filtros.setParametrosCondicionesPersonalizadas(new ParametrosCondicionesPersonalizadas("saldo > 15"));
        filtros.setParametrosOrdenacion(new ParametrosOrdenacion("saldo", Orden.Descendente));
        // Sorted DESC the rows are 50, 40, 30 and 20, and ParametrosPaginacion(2, 1) returns Lista
        // 4 and Lista 3, the second and third rows.
        filtros.setParametrosPaginacion(new ParametrosPaginacion(2, 1));
        filtros.setOcultarParametrosEntidad(true);

        ArrayList<Entidad> pagina = modulo.obtenerEntidades(ds, filtros);

        // getTotalEntidades counts all matching rows before paging, which gives 4, not the page
        // size of 2.
        assertEquals(4, filtros.getParametrosPaginacion().getTotalEntidades());
        assertEquals(2, pagina.size());
        assertEquals("Lista 4", ((Cliente) pagina.get(0)).getNombre());
        assertEquals("Lista 3", ((Cliente) pagina.get(1)).getNombre());
        // Los parámetros ocultos se leen como desactivados y la entidad indica que se ocultaron.
        Entidad oculta = pagina.get(0);
        assertFalse(oculta.isBloquearRegistro() || oculta.isPermitirEliminacionSinID() || oculta.getModoDebug());
        assertTrue(oculta.isOcultarParametrosEntidad());
    }

    @Test
    public void relacionInsertaPorConteoYListaLasEntidadesDependientes() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        int idCliente = agregarCliente(ds, "Con productos", "relacion@ejemplo.mx", null);
        for (String nombre : new String[] {"Cafe", "Te"}) {
            Producto p = new Producto();
            p.setNombre(nombre);
            p.setPrecio("12.50");
            int idProducto = modulo.agregarEntidad(ds, p);
            // For the relation entity, agregarEntidad returns 1, a count, rather than an id.
            assertEquals(1, modulo.agregarEntidad(ds, new ClienteProducto("" + idCliente, "" + idProducto)));
        }

        // A ClienteProducto with the client id and a null product id lists that client's products
        // as Producto entities ordered by nombre, Cafe then Te.
        ClienteProducto filtros = new ClienteProducto("" + idCliente, null);
        filtros.setParametrosOrdenacion(new ParametrosOrdenacion("nombre", Orden.Ascendente));
        ArrayList<Entidad> productos = modulo.obtenerEntidades(ds, filtros);

        assertEquals(2, productos.size());
        assertEquals("Cafe", ((Producto) productos.get(0)).getNombre());
        // The price set as "12.50" comes back as the same text.
        assertEquals("12.50", ((Producto) productos.get(1)).getPrecio());
    }

    @Test
    public void consultaPersonalizadaConPaginacion() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        agregarCliente(ds, "Resumen A", "resumen@ejemplo.mx", "5");
        agregarCliente(ds, "Resumen A", "resumen@ejemplo.mx", "7");
        agregarCliente(ds, "Resumen B", "resumen@ejemplo.mx", "1");
        // The custom SQL groups by name: Resumen A sums 5 and 7 to 12 and Resumen B has 1, so
        // there are 2 rows in all.
        ResumenClientes consulta = new ResumenClientes("SELECT nombre, SUM(saldo) AS total_saldo FROM clientes"
                + " WHERE correo_electronico = 'resumen@ejemplo.mx' GROUP BY nombre ORDER BY nombre");
        // ParametrosPaginacion(1, 0) keeps only the first row, Resumen A, while the total still
        // counts both groups.
        consulta.setParametrosPaginacion(new ParametrosPaginacion(1, 0));

        ArrayList<EntidadConsultaPersonalizada> lista = modulo.obtenerEntidadesConsultasPersonalizadas(ds, consulta);

        assertEquals(2, consulta.getParametrosPaginacion().getTotalEntidades());
        assertEquals(1, lista.size());
        assertEquals("Resumen A", ((ResumenClientes) lista.get(0)).getNombre());
        // The sum comes back as text with two decimals, 12.00.
        assertEquals("12.00", ((ResumenClientes) lista.get(0)).getTotalSaldo());
        // These flags were never set on the query, yet it reports hidden parameters and debug off.
        assertTrue(lista.get(0).isOcultarParametrosEntidad());
        assertFalse(lista.get(0).getModoDebug());
    }

    @Test
    public void rutasDeError() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();

        Cliente sinId = new Cliente();
        sinId.setNombre("x");
        ModeloModuloEntidadesException ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.modificarEntidad(ds, sinId));
        assertEquals("Error al modificar la entidad.", ex.getMessage());
        // getCadenaSeguimiento starts with the class name and the generic message, then "-> " and
        // the chained causes, where the specific reason appears while getMessage stays generic.
        assertTrue(ex.getCadenaSeguimiento().startsWith("iam.entidades.modulos.ModeloModuloEntidadesException: Error al modificar la entidad. -> "));
        assertTrue(ex.getCadenaSeguimiento().contains("Update sin identificador."), ex.getCadenaSeguimiento());

        // An id that does not exist fails the update, and the reason includes that id.
        ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.modificarEntidad(ds, new Cliente("999999")));
        assertTrue(ex.getCadenaSeguimiento().contains("Identificador (999999) no encontrado."), ex.getCadenaSeguimiento());

        ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.eliminarEntidad(ds, new Cliente()));
        assertTrue(ex.getCadenaSeguimiento().contains("Delete sin identificador."), ex.getCadenaSeguimiento());
        Cliente sinCriterios = new Cliente();
        // permitirEliminacionSinID alone is not enough, because a delete with no id still needs at
        // least one condition.
        sinCriterios.setPermitirEliminacionSinID(true);
        ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.eliminarEntidad(ds, sinCriterios));
        assertTrue(ex.getCadenaSeguimiento().contains("debe existir al menos un parametro de condición"), ex.getCadenaSeguimiento());

        ex = assertThrows(ModeloModuloEntidadesException.class, () -> new ParametrosPaginacion("diez", "0"));
        // The message ends with the NumberFormatException class, so the parse error is folded into
        // it.
        assertEquals("Los parametros de paginación deben ser numéricos. (class java.lang.NumberFormatException)", ex.getMessage());

        // An anonymous Producto points at a missing table, so the query fails; getMessage stays
        // generic while the chain names the table.
        ex = assertThrows(ModeloModuloEntidadesException.class, () -> modulo.obtenerEntidades(ds, new Producto() {
            @Override
            public void establecerNombreTablaEntidad() {
                setTablaEntidad("tabla_inexistente");
            }
        }));
        assertEquals("Error al obtener las entidades.", ex.getMessage());
        assertTrue(ex.getCadenaSeguimiento().contains("tabla_inexistente"), ex.getCadenaSeguimiento());
    }
}
