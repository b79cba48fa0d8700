package iam.entidades;

import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.utilerias.AtributoComplementoNombreCampo;
import iam.entidades.utilerias.ConsolaDebug;
import iam.entidades.utilerias.ContenedorCadena;
import iam.entidades.utilerias.ParametrosPaginacion;
import iam.entidades.utilerias.ReflexionesEntidades;

import java.sql.ResultSet;

/**
 * An entity whose rows come from a caller-supplied SQL text instead of a table. Unlike Entidad, it
 * implements no pre-execution hooks and offers only the post-select step.
 */
public abstract class EntidadConsultaPersonalizada {

    private ContenedorCadena consulta;
    private Boolean isOcultarParametrosEntidad;
    private ParametrosPaginacion parametrosPaginacion;
    /**
     * Objeto encargado de mostrar mensajes en consola con detalles de la entidad
     */
    protected ConsolaDebug consola;

    /**
     * <p>
     * Indica si está activo el modo debug para entidades
     * </p>
     * <p>
     * Para mostrar en consola errores y otros mensajes de entidades se debe establecer en true.
     * </p>
     * @return true si el modo debug está activo
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.EntidadConsultaPersonalizada
     */
    public boolean getModoDebug() {
        return consola != null && consola.getModoDebug();
    }

    /**
     * <p>
     * Indica si se activara el modo debug para entidades
     * </p>
     * <p>
     * Para mostrar en consola errores y otros mensajes de entidades se debe establecer en true.
     * </p>
     * @param modoDebug true para activar el modo debug
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.EntidadConsultaPersonalizada
     */
    public void setModoDebug(boolean modoDebug) {
        consola.setModoDebug(modoDebug);
    }

    /**
     * <p>
     * Obtiene la consola de salida para mostrar los mensajes de diferente tipo al usuario.
     * </p>
     * @return Consola de salida de los mensajes debug
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.EntidadConsultaPersonalizada
     */
    public ConsolaDebug getConsola() {
        return consola;
    }

    /**
     * <p>
     * Establece la consola de salida para mostrar los mensajes de diferente tipo al usuario.
     * </p>
     * @param consola Consola de salida de los mensajes debug
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.EntidadConsultaPersonalizada
     */
    public void setConsola(ConsolaDebug consola) {
        this.consola = consola;
    }

    public EntidadConsultaPersonalizada(String consulta) {
        consola = new ConsolaDebug();
        // Hiding is on by default, so a loaded result loses consola unless
        // setOcultarParametrosEntidad(false) is called before the select.
        isOcultarParametrosEntidad = true;
        this.consulta = new ContenedorCadena(consulta);
    }

    /**
     * The query is left unset. getConsultaPersonalizada throws until setConsultaPersonalizada is
     * called.
     */
    public EntidadConsultaPersonalizada() {
        consola = new ConsolaDebug();
        isOcultarParametrosEntidad = true;
    }

    public abstract EntidadConsultaPersonalizada getNuevaInstanciaEntidad();

    /**
     * Devuelve la consulta personalizada de la entidad
     * @return consulta personalizada de la entidad
     * @throws AdministradorEntidadBaseDatosException Error que se ocaciona al no establecer la consulta personalizada en la entidad
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.EntidadConsultaPersonalizada
     */
    public String getConsultaPersonalizada() throws AdministradorEntidadBaseDatosException {
        if (this.consulta == null) {
            // A missing query is reported as an exception instead of returning null.
            throw new AdministradorEntidadBaseDatosException("Debe establecer primero la consulta personalizada.", null);
        }
        return this.consulta.getCadena();
    }

    /**
     * Establece la consulta personalizada
     * @param consultaPersonalizada consulta personalizada
     * @see iam.entidades.EntidadConsultaPersonalizada
     */
    public void setConsultaPersonalizada(String consultaPersonalizada) {
        // The holder is replaced, not modified, so a holder obtained earlier keeps the old text.
        this.consulta = new ContenedorCadena(consultaPersonalizada);
    }

    /**
     * Asigna a la entidad y a sus complementos los valores obtenidos en la consulta
     * @param rs
     * @throws AdministradorEntidadBaseDatosException
     */
    public void postEjecucionSelect(ResultSet rs) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        // The entity's own attributes are filled from the current row before any complement is
        // read.
        re.setValoresAtributos(rs, this);

        if (re.getComplementosEntidad().size() > 0) {
            for (AtributoComplementoNombreCampo ct : re.getComplementosEntidad()) {
                EntidadComplemento c = ct.getValor();
                // A new complement instance is filled from the row and stored back into this
                // entity, replacing the previous object.
                c = c.getNuevaInstanciaComplemento();
                c.postEjecucionSelect(rs);
                ct.setValor(c);
                re.setComplemento(this, ct);

                //si se ocultan los parametros de la entidad tambien de deben ocultar los de los complementos
                if (isOcultarParametrosEntidad) {
                    c.ocultarParametrosComplemento();
                }
            }
        }

        if (isOcultarParametrosEntidad) {
            this.consola = null;
            this.isOcultarParametrosEntidad = null;
        }
    }

    /**
     * <p>
     * Cuando se obtiene una entidad de la base de datos, algunos parametros
     * establecidos son ocultados. 
     * </p>
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public boolean isOcultarParametrosEntidad() {
        // null reads as true, so a hidden result keeps reporting that it is hidden.
        return isOcultarParametrosEntidad == null || isOcultarParametrosEntidad;
    }

    /**
     * <p>
     * Cuando se obtiene una entidad de la base de datos, algunos parametros
     * establecidos son ocultados.
     * </p>
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public void setOcultarParametrosEntidad(boolean ocultar) {
        isOcultarParametrosEntidad = ocultar;
    }

    /**
     * Obtiene los parametros para la paginación de la entidad.
     * @return
     */
    public ParametrosPaginacion getParametrosPaginacion() {
        return parametrosPaginacion;
    }

    /**
     * Establece los parametros para la paginación de la entidad.
     * @param parametrosPaginacion
     * @see iam.entidades.utilerias.ParametrosPaginacion
     */
    public void setParametrosPaginacion(ParametrosPaginacion parametrosPaginacion) {
        this.parametrosPaginacion = parametrosPaginacion;
    }

    /**
     * Oculta los parametros internos de esta entidad asignandoles null.
     */
    public void ocultarParametrosEntidad() {
        // Has the same effect as the end of postEjecucionSelect. Afterwards getModoDebug returns
        // false.
        isOcultarParametrosEntidad = null;
        consola = null;
    }

}
