package iam.entidades;

import iam.entidades.administracion.AdministradorEntidadBaseDatosException;
import iam.entidades.modulos.ModeloModuloEntidadesException;
import iam.entidades.utilerias.AtributoComplementoNombreCampo;
import iam.entidades.utilerias.ConsolaDebug;
import iam.entidades.utilerias.ContenedorCadena;
import iam.entidades.utilerias.ContenedorTablas;
import iam.entidades.utilerias.OperacionesEntidadBaseDatos;
import iam.entidades.utilerias.Orden;
import iam.entidades.utilerias.ParametrosCondicionesPersonalizadas;
import iam.entidades.utilerias.ParametrosOrdenacion;
import iam.entidades.utilerias.ParametrosPaginacion;
import iam.entidades.utilerias.ReflexionesEntidades;

import java.sql.ResultSet;

/**
 * Base class for entities mapped to a table. Each pre-execution hook builds SQL fragments into
 * ContenedorCadena holders by reflection on this entity, then lets every complement add its own
 * part.
 */
public abstract class Entidad implements OperacionesEntidadBaseDatos {

    /**
     * Contenedor con los datos de las tablas madre y anexa de la entidad
     */
    ContenedorTablas contenedorTablas;
    /**
     * Objeto con los datos necesarios para aplicar un orden a los resultados de una consulta.
     * @see iam.entidades.utilerias.ParametrosOrdenacion
     */
    private ParametrosOrdenacion parametrosOrdenacion;
    /**
     * Objeto con los datos de paginación para la consulta
     */
    private ParametrosPaginacion parametrosPaginacion;
    /**
     * Objeto con los datos de condiciones personalizadas para la consulta
     */
    private ParametrosCondicionesPersonalizadas parametrosCondicionesPersonalizadas;
    /**
     * These flags are boxed so ocultarParametrosEntidad can set them to null after a select. Each
     * boolean getter gives null a fixed meaning.
     */
    private Boolean bloquearRegistro;
    private Boolean permitirEliminacionSinID;
    private Boolean permitirUpdateSinID;
    private Boolean ocultarParametrosEntidad;
    /**
     * Identificador de la entidad
     */
    private String id;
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
     * @see iam.entidades.Entidad
     */
    public boolean getModoDebug() {
        // consola is null once the entity is hidden, so this reports false instead of failing.
        return consola != null && consola.getModoDebug();
    }

    /**
     * <p>
     * Indica si se activara el modo debug para entidades
     * </p>
     * <p>
     * Para mostrar en consola errores y otros mensajes de entidades se debe establecer en true.
     * </p>
     * @param modoDebug true para activar el modo debug y mostrar mensajes en la consola. false para desactivar el
     * modo debug
     * @see iam.entidades.utilerias.ConsolaDebug
     * @see iam.entidades.Entidad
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
     * @see iam.entidades.Entidad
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
     * @see iam.entidades.Entidad
     */
    public void setConsola(ConsolaDebug consola) {
        this.consola = consola;
    }

    /**
     * <p>Crea la entidad y establece el nombre de la tabla relacionada.</p>
     */
    public Entidad() {
        // contenedorTablas must exist before establecerNombreTablaEntidad, which typically stores
        // the name through setTablaEntidad.
        this.consola = new ConsolaDebug();
        contenedorTablas = new ContenedorTablas();
        bloquearRegistro = false;
        permitirEliminacionSinID = false;
        permitirUpdateSinID = false;
        ocultarParametrosEntidad = false;
        // This runs inside the constructor, before subclass field initializers. An override must
        // not depend on subclass fields.
        establecerNombreTablaEntidad();
    }

    /**
     * <p>Crea la entidad con su identificador y establece el nombre de la tabla relacionada.</p>
     * @param id Identificador de la entidad
     */
    public Entidad(String id) {
        this.consola = new ConsolaDebug();
        contenedorTablas = new ContenedorTablas();
        // With no id, an update or delete is refused unless the matching permitir flag is set or
        // the entity is a relation.
        this.id = id;
        bloquearRegistro = false;
        permitirEliminacionSinID = false;
        permitirUpdateSinID = false;
        ocultarParametrosEntidad = false;
        establecerNombreTablaEntidad();
    }

    /**
     * Obtiene el identificador de la entidad
     * @return Identificador de la entidad
     */
    public String getId() {
        return id;
    }

    /**
     * Establece el identificador de la entidad.
     * @param id Identificador de la entidad
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * <p>Para realizar un update sin el atributo "id" con el identificador de la entidad se debe
     * especificar esta propiedad.</p>
     * @return Indica si se actualizaran registros sin el campo "id" con valores especificos
     * en las condiciones de la entidad
     * @see iam.entidades.modulos.ModeloModuloEntidades
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.Entidad
     */
    public Boolean isPermitirUpdateSinID() {
        return permitirUpdateSinID;
    }

    /**
     * <p>Para realizar un update sin el atributo "id" con el identificador de la entidad se debe
     * especificar esta propiedad.</p>
     * @param permitirUpdateSinID true para perimitir el update sin el atributo "id". false
     * para indicar que debe generarse una condición WHERE en base al atributo "id".
     * @see iam.entidades.modulos.ModeloModuloEntidades
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.Entidad
     */
    public void setPermitirUpdateSinID(Boolean permitirUpdateSinID) {
        this.permitirUpdateSinID = permitirUpdateSinID;
    }

    /**
     * <p>Contiene los parametros de las condiciones personalizadas para la consulta.</p>
     * @return parámetros de condiciones personalizadas para la consulta
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.Entidad
     */
    public ParametrosCondicionesPersonalizadas getParametrosCondicionesPersonalizadas() {
        return parametrosCondicionesPersonalizadas;
    }

    /**
     * <p>Contiene los parametros de las condiciones personalizadas para la consulta.</p>
     * @param parametrosCondicionesPersonalizadas parámetros de condiciones personalizadas para la consulta
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.Entidad
     */
    public void setParametrosCondicionesPersonalizadas(ParametrosCondicionesPersonalizadas parametrosCondicionesPersonalizadas) {
        this.parametrosCondicionesPersonalizadas = parametrosCondicionesPersonalizadas;
    }

    /**
     * Contiene los parametros de paginación para incluir en la consulta
     * @return parametros de paginación para incluir en la consulta
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.utilerias.ParametrosPaginacion
     * @see iam.entidades.Entidad
     */
    public ParametrosPaginacion getParametrosPaginacion() {
        return parametrosPaginacion;
    }

    /**
     * Contiene los parametros de paginación para incluir en la consulta
     * @param parametrosPaginacion parametros de paginación para incluir en la consulta
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.utilerias.ParametrosPaginacion
     * @see iam.entidades.Entidad
     */
    public void setParametrosPaginacion(ParametrosPaginacion parametrosPaginacion) {
        this.parametrosPaginacion = parametrosPaginacion;
    }

    /**
     * <p>
     * Indica si el registro está bloqueado para su modificación.
     * </p>
     * @return true si el registro está bloqueado
     * @see iam.entidades.Entidad
     * @see iam.entidades.utilerias.ReflexionesEntidades
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public boolean isBloquearRegistro() {
        // null, as left after hiding, reads as not blocked.
        return bloquearRegistro != null && bloquearRegistro;
    }

    /**
     * <p>
     * Indica si el registro está bloqueado para su modificación.
     * </p>
     * @param bloquearRegistro true para bloquear el registro
     * @see iam.entidades.Entidad
     * @see iam.entidades.utilerias.ReflexionesEntidades
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public void setBloquearRegistro(boolean bloquearRegistro) {
        this.bloquearRegistro = bloquearRegistro;
    }

    /**
     * Obtiene el nombre de la tabla relacionada con esta entidad.
     * @return nombre de la tabla padre relacionada con esta entidad
     * @see iam.entidades.Entidad
     */
    public String getTablaEntidad() {
        return this.contenedorTablas.getTablaEntidad();
    }

    /**
     * <p>
     * Establece el nombre de la tabla padre relacionada con esta entidad.
     * </p>
     * @param nombreTabla
     * @see iam.entidades.Entidad
     * @see iam.entidades.utilerias.ContenedorTablas
     */
    public void setTablaEntidad(String nombreTabla) {
        this.contenedorTablas.setTablaEntidad(nombreTabla);
    }

    /**
     * Obtiene parámetros de ordenación para aplicar a los registros obtenidos en la consulta
     * @return
     * @see iam.entidades.utilerias.ParametrosOrdenacion
     */
    public ParametrosOrdenacion getParametrosOrdenacion() {
        return parametrosOrdenacion;
    }

    /**
     * Establece parámetros de ordenación para aplicar a los registros obtenidos en la consulta
     * @param objetoParametrosOrdenacion datos para el orden de los registros de salida.
     * @see iam.entidades.utilerias.ParametrosOrdenacion
     */
    public void setParametrosOrdenacion(ParametrosOrdenacion objetoParametrosOrdenacion) {
        this.parametrosOrdenacion = objetoParametrosOrdenacion;
    }

    /**
     * <p>
     * Cuando se obtiene una entidad de la base de datos, algunos parametros
     * establecidos son ocultados. 
     * </p>
     * @return true si se ocultaran los parametros de la entidad
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     */
    public boolean isOcultarParametrosEntidad() {
        // null reads as true, so a hidden entity keeps reporting that it is hidden.
        return ocultarParametrosEntidad == null || ocultarParametrosEntidad;
    }

    public void setOcultarParametrosEntidad(boolean ocultarParametrosEntidad) {
        this.ocultarParametrosEntidad = ocultarParametrosEntidad;
    }

    /**
     * Permite la eliminación de registros que no contengan un Id para identificarlos
     * @param permitirEliminacionSinID Si la eliminación esta permitida sin el Id de la entidad
     * @see iam.entidades.modulos.ModeloModuloEntidades
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.Entidad
     */
    public void setPermitirEliminacionSinID(Boolean permitirEliminacionSinID) {
        this.permitirEliminacionSinID = permitirEliminacionSinID;
    }

    /**
     * Indica si se permite eliminar registros de esta entidad que no contenga el campo "id" con el identificador
     * de la entidad.
     * @return Si tiene la eliminación habilitada sin el Id de la entidad
     * @see iam.entidades.Entidad
     * @see iam.entidades.administracion.AdministradorEntidadBaseDatos
     * @see iam.entidades.modulos.ModeloModuloEntidades
     */
    public boolean isPermitirEliminacionSinID() {
        // null reads as false, so a hidden entity never allows deletion without id.
        return permitirEliminacionSinID != null && permitirEliminacionSinID;
    }

    /**
     * Establece el nombre de la tabla relacionada con esta entidad
     */
    public abstract void establecerNombreTablaEntidad();

    /**
     * Obtiene una nueva instancia de esta entidad
     * @return Nueva insatncia de entidad
     */
    public abstract Entidad getNuevaInstanciaEntidad();

    /**
     * Procesa complementos si estos existen
     * @param campos cadena de destino con la lista de campos a los que se asignaran valores
     * @param valores cadena de destino con la lista de valores asignados a los campos
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionInsert(ContenedorCadena campos, ContenedorCadena valores) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        // The field and value holders are overwritten, not appended, so any earlier content is
        // discarded. Complements then append after the entity's own lists.
        campos.setCadena(re.getListaAtributosAsignados(this));

        try {
            valores.setCadena(re.getListaValoresAsignados(this));
        } catch (ModeloModuloEntidadesException ex) {
            throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre insert de la entidad.", ex);
        }

        // Complements append in the same loop order to both lists, which keeps each field aligned
        // with its value.
        if (re.getComplementosEntidad().size() > 0) {
            for (AtributoComplementoNombreCampo ct : re.getComplementosEntidad()) {
                EntidadComplemento c = ct.getValor();
                c.preEjecucionInsert(campos, valores);
            }
        }
        // Values arrive as quoted literals. The functions now() and clock_timestamp() are unquoted
        // here so the database evaluates them instead of storing the text: 'now()' becomes NOW().
        // This runs after the complements, so their values are converted too.
        valores.setCadena(valores.getCadena().replace("'now()'", "NOW()"));
        valores.setCadena(valores.getCadena().replace("'clock_timestamp()'", "CLOCK_TIMESTAMP()"));
    }

    /**
     * Procesa atributos complementos si estos existen
     * @param asignaciones
     * @param condiciones
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionUpdate(ContenedorCadena asignaciones, ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        String asignacionestmp = null;
        try {
            asignacionestmp = re.getListaAtributosValoresAsignados(this, true);
        } catch (ModeloModuloEntidadesException ex) {
            throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre update de la entidad.", ex);
        }

        asignaciones.setCadena(asignacionestmp);

        if (re.getComplementosEntidad().size() > 0) {
            for (AtributoComplementoNombreCampo ct : re.getComplementosEntidad()) {
                EntidadComplemento c = ct.getValor();
                c.preEjecucionUpdate(asignaciones, condiciones);
            }
        }

        // Relation entities get no id condition here. Their update conditions are whatever the
        // holders already contain.
        if (this instanceof RelacionEntidades) {
            //Si la entidad es una relación no se crearan condiciones base
        } else {
            // Without an id, the update is refused before any SQL is built unless
            // permitirUpdateSinID is true.
            if (this.getId() == null && !permitirUpdateSinID) {
                throw new AdministradorEntidadBaseDatosException("Update sin identificador. Debe especificar el identificador de la entidad.", null);
            }

            if (!permitirUpdateSinID) {
                // Single quotes in the id are doubled so it stays one SQL literal: o'b becomes
                // id='o''b'. This replaces any conditions a complement wrote above.
                condiciones.setCadena("id='" + id.replace("'", "''") + "'");
            }

        }
        asignaciones.setCadena(asignaciones.getCadena().replace("'now()'", "NOW()"));
        asignaciones.setCadena(asignaciones.getCadena().replace("'clock_timestamp()'", "CLOCK_TIMESTAMP()"));
        // The quoted literal 'null' becomes SQL NULL so an attribute can be cleared. A string
        // value spelled null is cleared as well. Insert does not apply this replacement.
        asignaciones.setCadena(asignaciones.getCadena().replace("'null'", "NULL"));
    }

    /**
     * Procesa atributos complementos si estos existen
     * @param condiciones
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionDelete(ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();

        // The id check runs before any conditions are built, so an unidentified delete fails
        // early.
        if (!(this instanceof RelacionEntidades) && this.getId() == null && !permitirEliminacionSinID) {
            throw new AdministradorEntidadBaseDatosException("Delete sin identificador. Debe especificar el identificador de la entidad.", null);
        }

        String condicionesTmp = null;
        try {
            condicionesTmp = re.getListaAtributosValoresAsignados(this, false);
        } catch (ModeloModuloEntidadesException ex) {
            throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre delete de la entidad.", ex);
        }
        // Conditions are converted to SQL form before the complements run. Any complement override
        // receives SQL conditions, not the campo-valor list.
        condiciones.setCadena(re.listaCamposValoresACondicionesSQL(condicionesTmp));

        if (re.getComplementosEntidad().size() > 0) {
            for (AtributoComplementoNombreCampo ct : re.getComplementosEntidad()) {
                EntidadComplemento c = ct.getValor();
                c.preEjecucionDelete(condiciones);
            }
        }

        //Debe tener al menos una condicion
        if (condiciones.getCadena().isEmpty()) {
            // With no attribute or complement conditions, deletion is allowed only when custom
            // conditions carry non-empty text. Null custom parameters, a null text and an empty
            // text are all refused alike.
            if (this.getParametrosCondicionesPersonalizadas() == null) {
                throw new AdministradorEntidadBaseDatosException("Para eliminar una entidad debe existir al menos un parametro de condición", null);
            } else if (this.getParametrosCondicionesPersonalizadas().getCadena() == null) {
                throw new AdministradorEntidadBaseDatosException("Para eliminar una entidad debe existir al menos un parametro de condición", null);
            } else if (this.getParametrosCondicionesPersonalizadas().getCadena().isEmpty()) {
                throw new AdministradorEntidadBaseDatosException("Para eliminar una entidad debe existir al menos un parametro de condición", null);
            }
        }
    }

    /**
     * Procesa complementos si estos existen
     * @param campos cadena de destino con la lista de campos de la entidad con valores declarados
     * @param condiciones cadena de destino con las condiciones de la tabla padre
     * @param ordenacion cadena de destino con las indicaciones para ordenación u la paginación
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void preEjecucionSelect(ContenedorCadena campos, ContenedorCadena condiciones, ContenedorCadena ordenacion) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        StringBuilder tmpCondiciones;

        try {
            // Conditions are collected here as a campo-valor list and become SQL only after the
            // complements add theirs.
            tmpCondiciones = new StringBuilder(re.getListaAtributosValoresAsignados(this, false));
        } catch (ModeloModuloEntidadesException ex) {
            throw new AdministradorEntidadBaseDatosException("Error al procesar los parametros pre select de la entidad.", ex);
        }

        if (this instanceof RelacionEntidades) {
            campos.setCadena(re.getListaAtributos(this, true));
            RelacionEntidades r = (RelacionEntidades) this;
            String idTablaDependiente = r.getNombreCampoIdentificadorEntidadDependiente();
            Entidad e = r.getInstanciaEntidadDependiente();
            // The dependent entity's hook writes into the same holders, so its ordering stays in
            // ordenacion.
            e.preEjecucionSelect(campos, condiciones, ordenacion);

            //Se agrega la relación entre la tabla entidad y la tabla dependiente apuntando a la id de la entidad
            if (tmpCondiciones.length() > 0) {
                // The comma keeps the list format that listaCamposValoresACondicionesSQL expects
                // later.
                tmpCondiciones.append(",");
            }
            tmpCondiciones.append(re.formatoCamposBD(idTablaDependiente));
            // Links the dependent entity's identifier column to id. With earlier conditions "a"
            // the result is "a," followed by the formatted column and "=id".
            tmpCondiciones.append("=id");
        } else {
            campos.setCadena(re.getListaAtributos(this));
        }

        // This replaces whatever the dependent entity's hook wrote to condiciones.
        condiciones.setCadena(tmpCondiciones.toString());

        if (re.getComplementosEntidad().size() > 0) {
            for (AtributoComplementoNombreCampo ct : re.getComplementosEntidad()) {
                EntidadComplemento c = ct.getValor();
                c.preEjecucionSelect(campos, condiciones, ordenacion);
            }
        }

        //Se convierte de formato campo-valor a formato campo=valor
        condiciones.setCadena(re.listaCamposValoresACondicionesSQL(condiciones.getCadena()));
        // Ordering is appended to what ordenacion already holds. The direction is added only when
        // an Orden is set, and any value other than Ascendente gives DESC.
        if (this.getParametrosOrdenacion() != null) {
            StringBuilder sb = new StringBuilder(ordenacion.getCadena());

            sb.append(re.formatoCamposBD(this.parametrosOrdenacion.getCadenaCampos()));

            if (this.parametrosOrdenacion.getOrden() != null) {
                if (this.parametrosOrdenacion.getOrden() == Orden.Ascendente) {
                    sb.append(" ASC");
                } else {
                    sb.append(" DESC");
                }
            }
            ordenacion.setCadena(sb.toString());
        }
    }

    /**
     * Procesa los complementos si existen para procesar cada variable de la consulta
     * @param rs
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void postEjecucionSelect(ResultSet rs) throws AdministradorEntidadBaseDatosException {
        ReflexionesEntidades re = new ReflexionesEntidades();
        // The entity's own attributes are filled from the current row before any complement is
        // read.
        re.setValoresAtributos(rs, this);

        if (re.getComplementosEntidad().size() > 0) {
            for (AtributoComplementoNombreCampo ct : re.getComplementosEntidad()) {
                EntidadComplemento c = ct.getValor();
                // A new complement instance is filled from the row and stored back through
                // re.setComplemento, replacing the object the entity held before.
                c = c.getNuevaInstanciaComplemento();
                c.postEjecucionSelect(rs);
                ct.setValor(c);
                re.setComplemento(this, ct);

                //si se ocultan los parametros de la entidad tambien de deben ocultar los de los complementos
                if (ocultarParametrosEntidad) {
                    c.ocultarParametrosComplemento();
                }
            }
        }

        if (ocultarParametrosEntidad) {
            ocultarParametrosEntidad();
        }
    }

    /**
     * Metodo implementado para realizar cualquier otra operación posterior a la inserción
     * @param idAsignado parametro con el identificador asignado a la entidad
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void postEjecucionInsert(int idAsignado) throws AdministradorEntidadBaseDatosException {

    }

    /**
     * Metodo implementado para realizar cualquier otra operación posterior a la actualización de la entidad
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void postEjecucionUpdate() throws AdministradorEntidadBaseDatosException {

    }

    /**
     * Metodo implementado para realizar cualquier otra operación posterior a la eliminación de la entidad
     * @throws AdministradorEntidadBaseDatosException
     */
    @Override
    public void postEjecucionDelete() throws AdministradorEntidadBaseDatosException {

    }

    /**
     * Oculta los parametros internos de esta entidad asignandoles null.
     */
    public void ocultarParametrosEntidad() {
        // Used on entities returned from a select. Afterwards getModoDebug returns false and the
        // boolean getters fall back to their null readings.
        this.contenedorTablas = null;
        this.consola = null;
        this.ocultarParametrosEntidad = null;
        this.bloquearRegistro = null;
        this.permitirEliminacionSinID = null;
        this.permitirUpdateSinID = null;
    }
}
