/*
 * Test entity for the clientes table. It extends Entidad, names its table in
 * establecerNombreTablaEntidad and hands out fresh empty copies through getNuevaInstanciaEntidad.
 * Its columns are held as String fields with getters and setters, and an optional date-range
 * complement can be attached.
 */
package iam.prueba;

import iam.entidades.Entidad;
import iam.entidades.utilerias.ComplementoBusquedaRangoFechas;

/**
 * Entidad de un llamador: tabla clientes (id, nombre, correo_electronico, saldo, fecha_alta), con un
 * complemento opcional de búsqueda por rango de fechas.
 */
public class Cliente extends Entidad {

    private String nombre;
    private String correoElectronico;
    /**
     * The balance is held as a String like the other fields, not as a numeric type.
     */
    private String saldo;
    private String fechaAlta;
    /**
     * The date-range complement only has a setter, so nothing in this class reads it back.
     */
    private ComplementoBusquedaRangoFechas rangoFechas;

    public Cliente() {
        super();
    }

    public Cliente(String id) {
        super(id);
    }

    @Override
    public void establecerNombreTablaEntidad() {
        setTablaEntidad("clientes");
    }

    @Override
    public Entidad getNuevaInstanciaEntidad() {
        // Returns a new empty Cliente rather than this, so every instance produced starts with
        // null fields.
        return new Cliente();
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCorreoElectronico() {
        return correoElectronico;
    }

    public void setCorreoElectronico(String correoElectronico) {
        this.correoElectronico = correoElectronico;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(String fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public void setRangoFechas(ComplementoBusquedaRangoFechas rangoFechas) {
        this.rangoFechas = rangoFechas;
    }
}
