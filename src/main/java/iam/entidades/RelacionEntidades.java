package iam.entidades;

/**
 * Entidad que se relaciona con una entidad dependiente.
 */
public interface RelacionEntidades {

    /**
     * <p>
     * Obtiene el nombre del campo con el identificador de la entidad dependiente
     * </p>
     * @return nombre del campo identificador de la entidad dependiente
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public String getNombreCampoIdentificadorEntidadDependiente();

    /**
     * <p>
     * Obtiene una instancia de la entidad dependiente
     * </p>
     * @return instancia de la entidad dependiente
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public Entidad getInstanciaEntidadDependiente();

}
