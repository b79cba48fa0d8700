package iam.entidades.modulos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iam.prueba.BaseDatosPrueba;
import iam.prueba.Cliente;
import iam.prueba.ModuloClientes;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class ModeloModuloEntidadesTest {

    @Test
    public void agregaObtieneModificaYEliminaUnaEntidad() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        ModuloClientes modulo = new ModuloClientes();

        Cliente nuevo = new Cliente();
        nuevo.setNombre("Ana");
        nuevo.setCorreoElectronico("ana@ejemplo.mx");
        int id = modulo.agregarEntidad(ds, nuevo);
        assertTrue(id > 0);

        Cliente leido = (Cliente) modulo.obtenerEntidad(ds, new Cliente("" + id));
        assertEquals("Ana", leido.getNombre());
        assertEquals("ana@ejemplo.mx", leido.getCorreoElectronico());

        leido.setNombre("Ana María");
        modulo.modificarEntidad(ds, leido);
        assertEquals("Ana María", ((Cliente) modulo.obtenerEntidad(ds, new Cliente("" + id))).getNombre());

        modulo.eliminarEntidad(ds, new Cliente("" + id));
        ModeloModuloEntidadesException ex = assertThrows(ModeloModuloEntidadesException.class,
                () -> modulo.obtenerEntidad(ds, new Cliente("" + id)));
        assertEquals("No se encontró la entidad.", ex.getMessage());
    }
}
