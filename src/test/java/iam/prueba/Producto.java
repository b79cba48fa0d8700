/*
 * Entity for the productos table, with String name and price fields. ClienteProducto creates it as
 * the dependent side of that relation.
 */
package iam.prueba;

import iam.entidades.Entidad;

/** Entidad dependiente de la relación ClienteProducto: tabla productos (id, nombre, precio). */
public class Producto extends Entidad {

    private String nombre;
    /**
     * The price is held as a String, not as a numeric type.
     */
    private String precio;

    public Producto() {
        super();
    }

    @Override
    public void establecerNombreTablaEntidad() {
        setTablaEntidad("productos");
    }

    @Override
    public Entidad getNuevaInstanciaEntidad() {
        // Returns a new empty Producto, so instances never share field values.
        return new Producto();
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }
}
