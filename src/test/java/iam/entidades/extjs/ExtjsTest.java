/*
 * Builds SQL conditions and ordering from ExtJS grid JSON in the two formats that
 * ExtjsFilterManager accepts, runs them through ModuloClientes and compares the client names
 * returned. The three clients inserted once for the class give fixed data. Ext Uno has saldo 10, a
 * mail and the earliest fechaAlta. Ext Dos has 20, a mail, the middle date and is inactive. Ext
 * Tres has 30, no mail and the latest date.
 */
package iam.entidades.extjs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iam.entidades.Entidad;
import iam.entidades.extjs.ExtjsFilterManager.Constantes.FormatosFiltrosJson;
import iam.prueba.BaseDatosPrueba;
import iam.prueba.Cliente;
import iam.prueba.ModuloClientes;

import java.util.ArrayList;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ExtjsTest {

    private static DataSource ds;
    private static final ModuloClientes modulo = new ModuloClientes();

    @BeforeAll
    public static void clientes() throws Exception {
        ds = BaseDatosPrueba.getDataSource();
        String[][] datos = {{"Ext Uno", "10", "ext@ejemplo.mx", "2020-03-10 09:00:00"},
                {"Ext Dos", "20", "ext@ejemplo.mx", "2020-03-15 18:30:00"}, {"Ext Tres", "30", null, "2020-03-25 08:00:00"}};
        for (String[] d : datos) {
            Cliente c = new Cliente();
            c.setNombre(d[0]);
            c.setSaldo(d[1]);
            c.setCorreoElectronico(d[2]);
            c.setFechaAlta(d[3]);
            modulo.agregarEntidad(ds, c);
        }
        // Ext Dos is deactivated directly in SQL, so only the activo filter in the last Sencha
        // case removes it.
        BaseDatosPrueba.ejecutar(ds, "UPDATE clientes SET activo = false WHERE nombre = 'Ext Dos'");
    }

    /** Nombres de los clientes que devuelve la consulta con los filtros y la ordenación de un grid. */
    private static String consultar(ExtjsFilterManager filtros, ExtjsSortManager orden) throws Exception {
        Cliente c = new Cliente();
        c.setParametrosCondicionesPersonalizadas(filtros.getParametroCondicionesPersonalizadas());
        c.setParametrosOrdenacion(orden.getParametrosOrdenacion());
        ArrayList<Entidad> lista = modulo.obtenerEntidades(ds, c);
        StringBuilder sb = new StringBuilder();
        for (Entidad e : lista) {
            // Each name is followed by ";", so an empty result gives "" and two rows give "A;B;".
            sb.append(((Cliente) e).getNombre()).append(";");
        }
        return sb.toString();
    }

    @Test
    public void formatoIamConCadenaNumeroYNulo() throws Exception {
        ExtjsFilterManager filtros = new ExtjsFilterManager("[{\"key\":\"nombre\",\"value\":\"Ext\",\"operator\":\"like\",\"type\":\"string\"},"
                + "{\"key\":\"saldo\",\"value\":\"15\",\"operator\":\"gt\",\"type\":\"numeric\"},"
                + "{\"key\":\"correoElectronico\",\"value\":\"#SQL:NULL\",\"operator\":\"eq\",\"type\":\"string\"}]", FormatosFiltrosJson.FORMATO_IAM);
        // camelCase keys become snake_case columns, like wraps the value in %, gt quotes the
        // number, the #SQL:NULL marker with eq becomes IS NULL, and the filters are joined with
        // AND.
        assertEquals("nombre LIKE '%Ext%'  AND saldo > '15'  AND correo_electronico IS NULL ", filtros.getCondicionesSQL());
        // Trace: like Ext keeps all three, saldo > 15 drops Ext Uno, and the null mail condition
        // leaves only Ext Tres.
        assertEquals("Ext Tres;", consultar(filtros, new ExtjsSortManager(null)));

        // Un primer filtro con operador no soportado se ignora sin dejar un AND al inicio.
        filtros = new ExtjsFilterManager("[{\"key\":\"nombre\",\"value\":\"x\",\"operator\":\"neq\",\"type\":\"string\"},"
                + "{\"key\":\"nombre\",\"value\":\"Ext T\",\"operator\":\"like\",\"type\":\"string\"}]", FormatosFiltrosJson.FORMATO_IAM);
        assertEquals("Ext Tres;", consultar(filtros, new ExtjsSortManager(null)));
    }

    @Test
    public void formatoSenchaConFechasYOrdenacion() throws Exception {
        ExtjsFilterManager filtros = new ExtjsFilterManager("[{\"operator\":\"like\",\"value\":\"Ext\",\"property\":\"nombre\"},"
                + "{\"operator\":\"lt\",\"value\":\"2020-03-20\",\"property\":\"fechaAlta\"}]", FormatosFiltrosJson.FORMATO_SENCHA);
        // The Sencha format uses property and has no type; the fechaAlta lt filter keeps Uno and
        // Dos, and saldo DESC puts Dos (20) before Uno (10).
        assertEquals("Ext Dos;Ext Uno;", consultar(filtros, new ExtjsSortManager("[{\"property\":\"saldo\",\"direction\":\"DESC\"}]")));

        filtros = new ExtjsFilterManager("[{\"operator\":\"eq\",\"value\":\"2020-03-15\",\"property\":\"fechaAlta\"},"
                + "{\"operator\":\"gt\",\"value\":15,\"property\":\"saldo\"}]", FormatosFiltrosJson.FORMATO_SENCHA);
        // The type is inferred: a date-like string gives "date" and a JSON number gives "numeric".
        assertEquals("date", filtros.getFiltros().get(0).getType());
        assertEquals("numeric", filtros.getFiltros().get(1).getType());
        // eq on a date matches Ext Dos even though its time is 18:30, so the comparison is on the
        // day.
        assertEquals("Ext Dos;", consultar(filtros, new ExtjsSortManager("fechaAlta", "asc")));
        // The direction is upper-cased and the property is mapped to its column.
        assertEquals("fecha_alta ASC", new ExtjsSortManager("fechaAlta", "asc").getOrdenacionSQL());

        // A filter with no operator takes the default "eq" of ExtjsFilter, and the extra match
        // flags have no effect here, so only active Ext clients remain, Tres (30) before Uno (10).
        filtros = new ExtjsFilterManager("[{\"property\":\"activo\",\"value\":\"true\",\"exactMatch\":false,\"anyMatch\":false,\"caseSensitive\":false},"
                + "{\"operator\":\"like\",\"value\":\"Ext\",\"property\":\"nombre\"}]", FormatosFiltrosJson.FORMATO_SENCHA);
        assertEquals("Ext Tres;Ext Uno;", consultar(filtros, new ExtjsSortManager("[{\"property\":\"saldo\",\"direction\":\"DESC\"}]")));
    }

    @Test
    public void campoODireccionInvalidosSeRechazan() {
        // Field names and directions are checked before they go into SQL; a key containing spaces
        // and "=", or a property or direction containing ";", raises IllegalArgumentException when
        // the SQL is built.
        assertThrows(IllegalArgumentException.class, () -> new ExtjsFilterManager(
                "[{\"key\":\"nombre=nombre OR 1\",\"value\":\"1\",\"operator\":\"eq\",\"type\":\"string\"}]", FormatosFiltrosJson.FORMATO_IAM).getCondicionesSQL());
        assertThrows(IllegalArgumentException.class, () -> new ExtjsSortManager("nombre;DROP", "ASC").getOrdenacionSQL());
        assertThrows(IllegalArgumentException.class, () -> new ExtjsSortManager("nombre", "ASC;DROP").getOrdenacionSQL());
    }
}
