package iam.entidades.utilerias;

/**
 * Clase que define un objeto que contiene el nombre de tablas.
 *
 */
public class ContenedorTablas {
    /**
     * Nombre de la tabla donde se almacena la entidad.
     */
    protected String tablaEntidad;

    /**
     * Obtiene el nombre de la tabla donde se almacena la entidad.
     *
     * @return Nombre de la tabla donde se almacena la entidad.
     */
    public String getTablaEntidad() {
        return tablaEntidad;
    }

    /**
     * Establece el nombre de la tabla donde se almacena la entidad.
     *
     * @param tablaEntidad Nombre de la tabla donde se almacena la entidad.
     */
    public void setTablaEntidad(String tablaEntidad) {
        // tablaEntidad stays null until set. EntidadFechaHora sets it to an empty string, since no
        // table backs that entity.
        this.tablaEntidad = tablaEntidad;
    }
}
