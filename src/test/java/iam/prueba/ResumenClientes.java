/*
 * Custom-query entity whose SQL text comes in through the one-argument constructor. The nombre and
 * totalSaldo fields have only getters, so nothing in this class sets them.
 */
package iam.prueba;

import iam.entidades.EntidadConsultaPersonalizada;

/** Consulta personalizada de un llamador: saldo total por nombre de cliente. */
public class ResumenClientes extends EntidadConsultaPersonalizada {

    private String nombre;
    private String totalSaldo;

    public ResumenClientes(String consulta) {
        super(consulta);
    }

    public ResumenClientes() {
        super();
    }

    @Override
    public EntidadConsultaPersonalizada getNuevaInstanciaEntidad() {
        // Uses the no-argument constructor, so the new instance is built without a query string.
        return new ResumenClientes();
    }

    public String getNombre() {
        return nombre;
    }

    public String getTotalSaldo() {
        return totalSaldo;
    }
}
