/*
 * Holds a page size and starting offset for queries, and wraps any SQL query either to fetch only
 * that page or to count all its rows; totalEntidades is just stored for callers.
 */
package iam.entidades.utilerias;

import iam.entidades.modulos.ModeloModuloEntidadesException;

public class ParametrosPaginacion {

    private long limite;
    private long inicio;
    private long totalEntidades;

    public ParametrosPaginacion(long limite, long inicio) {
        this.limite = limite;
        this.inicio = inicio;
    }

    /**
     * Integer.parseInt rejects null, non-numeric or out-of-int-range text, which surfaces as
     * ModeloModuloEntidadesException.
     */
    public ParametrosPaginacion(String limite, String inicio) throws ModeloModuloEntidadesException {
        try {
            this.limite = Integer.parseInt(limite);
            this.inicio = Integer.parseInt(inicio);
        } catch (NumberFormatException ex) {
            throw new ModeloModuloEntidadesException("Los parametros de paginación deben ser numéricos.", ex);
        }
    }

    public long getLimite() {
        return limite;
    }

    public void setLimite(long limite) {
        this.limite = limite;
    }

    public long getInicio() {
        return inicio;
    }

    public void setInicio(long inicio) {
        this.inicio = inicio;
    }

    public long getTotalEntidades() {
        return totalEntidades;
    }

    public void setTotalEntidades(long totalEntidades) {
        this.totalEntidades = totalEntidades;
    }

    /**
     * For example, limite 10 and inicio 20 give "SELECT * FROM (q) AS tmpPP  LIMIT 10 OFFSET 20".
     */
    public String getConsultaPaginada(String consulta) {
        final String paginado = "SELECT * FROM (%s) AS tmpPP"
                + "  LIMIT " + getLimite() + " OFFSET " + getInicio();

        return String.format(paginado, consulta);
    }

    /**
     * Ignores limite and inicio, so the count covers every row of the inner query.
     */
    public String getConsultaConteo(String consulta) {
        final String paginado = "SELECT COUNT(*) AS total_registros FROM (%s) AS tmpPP";

        return String.format(paginado, consulta);
    }
}
