package iam.entidades;

import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.modulos.ModeloModuloEntidadesException;
import iam.entidades.utilerias.ConsolaDebug;
import iam.entidades.utilerias.ContenedorCadena;
import iam.entidades.utilerias.OperacionesEntidadBaseDatos;
import iam.entidades.utilerias.ReflexionesEntidades;

import java.sql.ResultSet;

/**
 * A group of extra fields attached to an Entidad. Its hooks append to holders the owning entity
 * has already filled, apart from select fields, which are always appended.
 */
public abstract class EntidadComplemento implements OperacionesEntidadBaseDatos {

    protected ConsolaDebug consola;

    /**
     * <p>
     * Indica si está activo el modo debug para entidades
     * </p>
     * <p>
     * Para mostrar en consola de debug errores y otros mensajes de entidades se debe establecer en true.
     * </p>
     * @return true si el modo debug está activo
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.EntidadComplemento
     */
    public boolean getModoDebug() {
        return consola.getModoDebug();
    }

    /**
     * <p>
     * Indica si se activara el modo debug para entidades
     * </p>
     * <p>
     * Para mostrar en consola de debug errores y otros mensajes de entidades se debe establecer en true.
     * </p>
     * @param modoDebug true para activar el modo debug
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.EntidadComplemento
     */
    public void setModoDebug(boolean modoDebug) {
        consola.setModoDebug(modoDebug);
    }

    public EntidadComplemento() {
        // consola exists from construction until ocultarParametrosComplemento sets it to null.
        consola = new ConsolaDebug();
    }

    /**
     * Obtiene una copia de este complemento
     * @return copia de este complemento
     */
    public abstract EntidadComplemento getNuevaInstanciaComplemento();

    /**
     * Called by the owning entity after a select when the entity hides its own parameters.
     */
    public void ocultarParametrosComplemento() {
        this.consola = null;
    }

    //OPERACIONES DE ENTIDAD BASE DE DATOS
    /**
     * Procesa complemento antes de realizar el query de tipo inserción
     * @param campos cadena de destino con la lista de campos a los que se asignaran valores
     * @param valores cadena de destino con la lista de valores asignados a los campos
     * @throws AdministradorEntidadBaseDatosException error que puede ocacionar durante la ejecución
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void preEjecucionInsert(ContenedorCadena campos, ContenedorCadena valores) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        StringBuilder sbCampos = new StringBuilder(campos.getCadena());
        StringBuilder sbValores = new StringBuilder(valores.getCadena());

        // Nothing is appended when the complement has no assigned attributes, so the field and
        // value lists keep the same count.
        String listaCamposComplemento = re.getListaAtributosAsignados(this);

        if (listaCamposComplemento.length() > 0) {
            // The comma is added only after existing text, so there is never a leading comma:
            // "a,b" plus "c" gives "a,b,c".
            if (sbCampos.length() > 0) {
                sbCampos.append(",");
            }
            sbCampos.append(listaCamposComplemento);
            if (sbValores.length() > 0) {
                sbValores.append(",");
            }
            try {
                // The values come from the same reflection pass and match the fields appended
                // above one for one.
                sbValores.append(re.getListaValoresAsignados(this));
            } catch (ModeloModuloEntidadesException ex) {
                throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre insert de la entidad.", ex);
            }
            campos.setCadena(sbCampos.toString());
            valores.setCadena(sbValores.toString());
        }

    }

    /**
     * Procesa complemento antes de realizar el query de tipo actualización
     * @param asignaciones cadena de destino con los campos declarados para el query
     * @param condiciones cadena de destino con las condiciones para la actualización
     * @throws AdministradorEntidadBaseDatosException error que puede ocacionar durante la ejecución
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void preEjecucionUpdate(ContenedorCadena asignaciones, ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        StringBuilder sb = new StringBuilder(asignaciones.getCadena());

        String listaAsignacionesComplemento = null;
        try {
            listaAsignacionesComplemento = re.getListaAtributosValoresAsignados(this, true);
        } catch (ModeloModuloEntidadesException ex) {
            throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre update de la entidad.", ex);
        }

        // An empty complement list leaves asignaciones untouched. Otherwise the list is joined
        // with a comma as in insert.
        if (listaAsignacionesComplemento.length() > 0) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(listaAsignacionesComplemento);
            asignaciones.setCadena(sb.toString());
        }

    }

    /**
     * Procesa complemento antes de realizar el query de tipo eliminación
     * @param condiciones cadena de destino con la lista de condiciones para la eliminación
     * @throws AdministradorEntidadBaseDatosException error que puede ocacionar durante la ejecución
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void preEjecucionDelete(ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException {

    }

    /**
     * Procesa complemento antes de realizar el query de tipo selección
     * @param campos cadena de destino con la lista de campos de la entidad con valores declarados
     * @param condiciones cadena de destino con las condiciones de la tabla padre
     * @param ordenacion cadena de destino con las indicaciones para ordenación u la paginación
     * @throws AdministradorEntidadBaseDatosException error que puede ocacionar durante la ejecución
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void preEjecucionSelect(ContenedorCadena campos, ContenedorCadena condiciones, ContenedorCadena ordenacion) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        StringBuilder sbCampos = new StringBuilder(campos.getCadena());
        StringBuilder sbCondiciones = new StringBuilder(condiciones.getCadena());
        if (sbCampos.length() > 0) {
            sbCampos.append(",");
        }

        // Complement fields are always added to the select list, even when no condition comes from
        // the complement.
        sbCampos.append(re.getListaAtributos(this));

        String condicionesAgregadas = null;
        try {
            condicionesAgregadas = re.getListaAtributosValoresAsignados(this, false);
        } catch (ModeloModuloEntidadesException ex) {
            throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre select de la entidad.", ex);
        }

        // The comma is added only when both sides have text. Conditions stay in campo-valor list
        // form, and the owning entity converts them to SQL after all complements.
        if (sbCondiciones.length() > 0 && condicionesAgregadas.length() > 0) {
            sbCondiciones.append(",");
        }

        sbCondiciones.append(condicionesAgregadas);

        campos.setCadena(sbCampos.toString());
        condiciones.setCadena(sbCondiciones.toString());

    }

    /**
     * Procesa complemento después de realizar el query de tipo selección
     * @param rs ResultSet de la consulta base de datos
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException error que puede ocacionar durante la ejecución
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void postEjecucionSelect(ResultSet rs) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        // The complement reads its attributes from the same row the owning entity is reading.
        re.setValoresAtributos(rs, this);
    }

    /**
     * Metodo implementado para realizar cualquier otra operación posterior a la inserción
     * @param idAsignado parámetro con el identificador asignado al registro
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void postEjecucionInsert(int idAsignado) throws AdministradorEntidadBaseDatosException {

    }

    /**
     * Metodo implementado para realizar cualquier otra operación posterior a la actualización
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void postEjecucionUpdate() throws AdministradorEntidadBaseDatosException {

    }

    /**
     * Metodo implementado para realizar cualquier otra operación posterior a la eliminación
     * @throws iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatosException
     * @see iam.entidades.EntidadComplemento
     */
    @Override
    public void postEjecucionDelete() throws AdministradorEntidadBaseDatosException {

    }

}
