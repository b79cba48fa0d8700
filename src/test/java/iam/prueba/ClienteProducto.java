/*
 * Relation entity for the clientes_productos table that pairs a client id with a product id. As a
 * RelacionEntidades it names idProducto as the field that identifies the dependent entity, and it
 * supplies Producto as that entity's type.
 */
package iam.prueba;

import iam.entidades.Entidad;
import iam.entidades.RelacionEntidades;

/** Relación entre clientes y productos: tabla clientes_productos (id_cliente, id_producto). */
public class ClienteProducto extends Entidad implements RelacionEntidades {

    private String idCliente;
    private String idProducto;

    public ClienteProducto(String idCliente, String idProducto) {
        super();
        this.idCliente = idCliente;
        this.idProducto = idProducto;
    }

    @Override
    public void establecerNombreTablaEntidad() {
        setTablaEntidad("clientes_productos");
    }

    @Override
    public Entidad getNuevaInstanciaEntidad() {
        // Both ids are null in the blank instance, because only this constructor sets them.
        return new ClienteProducto(null, null);
    }

    @Override
    public String getNombreCampoIdentificadorEntidadDependiente() {
        // This must match the name of the idProducto field declared above.
        return "idProducto";
    }

    @Override
    public Entidad getInstanciaEntidadDependiente() {
        return new Producto();
    }
}
