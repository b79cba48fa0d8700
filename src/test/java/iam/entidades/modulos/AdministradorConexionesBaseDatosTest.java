/*
 * Runs procedures through AdministradorConexionesBaseDatos.procesarMetodoTransaccional, which
 * gives each one a Statement and an AdministradorEntidadBaseDatos and returns whatever the
 * procedure returns. One test shows a successful insert committed and a failing one rolled back.
 * The other shows that a query with bloquearRegistro holds a row lock while the procedure is still
 * running.
 */
package iam.entidades.modulos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iam.entidades.administracion.AdministradorEntidadBaseDatos;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.prueba.BaseDatosPrueba;
import iam.prueba.Cliente;
import iam.prueba.ModuloClientes;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

public class AdministradorConexionesBaseDatosTest {

    private final AdministradorConexionesBaseDatos administrador = new AdministradorConexionesBaseDatos();

    /** Procedimiento que agrega el cliente recibido y falla después si su nombre lo pide. */
    private final Procedimiento agregarCliente = new Procedimiento() {
        @Override
        public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
            // The insert runs on the given Statement, so it is part of the transaction and is
            // undone if the procedure throws afterwards.
            int id = administradorEntidades.agregarEntidadBaseDatos(st, parametros.getEntidad());
            // Names starting with "Falla" throw only after the row is inserted, which is what the
            // rollback check needs.
            if (((Cliente) parametros.getEntidad()).getNombre().startsWith("Falla")) {
                throw new AdministradorEntidadBaseDatosException("Falla después de insertar.", null);
            }
            return id;
        }
    };

    /**
     * Counts the clients whose name matches; each test uses it after the call to see whether the
     * insert persisted.
     */
    private static int contar(DataSource ds, String nombre) throws Exception {
        Cliente filtros = new Cliente();
        filtros.setNombre(nombre);
        return new ModuloClientes().obtenerEntidades(ds, filtros).size();
    }

    @Test
    public void confirmaElProcedimientoExitosoYDeshaceElQueFalla() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        Cliente bien = new Cliente();
        bien.setNombre("Transaccion exitosa");
        administrador.procesarMetodoTransaccional(ds, agregarCliente, new ParametrosProcedimiento(bien));
        assertEquals(1, contar(ds, "Transaccion exitosa"));

        Cliente mal = new Cliente();
        mal.setNombre("Falla transaccion");
        AdministradorConexionesBaseDatosException ex = assertThrows(AdministradorConexionesBaseDatosException.class,
                () -> administrador.procesarMetodoTransaccional(ds, agregarCliente, new ParametrosProcedimiento(mal)));
        // The procedure's exception reaches the caller wrapped in
        // AdministradorConexionesBaseDatosException with the same message, and the count of 0
        // shows the insert was undone.
        assertEquals("Falla después de insertar.", ex.getMessage());
        assertEquals(0, contar(ds, "Falla transaccion"));
    }

    @Test
    public void bloquearRegistroAgregaForUpdateDentroDeLaTransaccion() throws Exception {
        DataSource ds = BaseDatosPrueba.getDataSource();
        int id = ModeloModuloEntidadesTest.agregarCliente(ds, "Bloqueado", null, null);
        Procedimiento consultarYProbarBloqueo = new Procedimiento() {
            @Override
            public Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws AdministradorEntidadBaseDatosException, SQLException {
                administradorEntidades.obtenerEntidades(st, parametros.getEntidad());
                // A second connection from the same DataSource is outside the transaction; FOR
                // UPDATE NOWAIT fails at once if the row is locked, and the procedure then returns
                // that SQLSTATE, or "libre" if the lock could be taken.
                try (Connection otra = ds.getConnection()) {
                    otra.createStatement().executeQuery("SELECT id FROM clientes WHERE id=" + id + " FOR UPDATE NOWAIT");
                    return "libre";
                } catch (SQLException ex) {
                    return ex.getSQLState();
                }
            }
        };
        Cliente filtros = new Cliente("" + id);
        filtros.setBloquearRegistro(true);

        // Getting "55P03" rather than "libre" shows that the query with bloquearRegistro left the
        // row locked while the procedure was still running.
        assertEquals("55P03", administrador.procesarMetodoTransaccional(ds, consultarYProbarBloqueo, new ParametrosProcedimiento(filtros)));
    }
}
