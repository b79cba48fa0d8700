package iam.entidades.administracion;

import iam.entidades.Entidad;
import iam.entidades.EntidadConsultaPersonalizada;
import iam.entidades.RelacionEntidades;
import iam.entidades.utilerias.AtributoComplementoNombreCampo;
import iam.entidades.utilerias.ConsolaDebug;
import iam.entidades.utilerias.ContenedorCadena;
import iam.entidades.utilerias.ReflexionesEntidades;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Clase encargada de auxiliar en la generacion de consultas relacionadas con la entidad base datos.
 */
public class AdministradorEntidadBaseDatos {

    /**
     * Instancia a la consola de debug.
     */
    protected ConsolaDebug consola;

    /**
     * Inicializar la instancia de la clase AdministradorEntidadBaseDatos.
     */
    public AdministradorEntidadBaseDatos() {
        // Every administrator starts with its own console. setConsola can replace it, and the
        // debug flag is then read from the replacement.
        consola = new ConsolaDebug();
    }

    /**
     * Retorna el estado del modo debug.
     *
     * @return Valor en bookeano que indica si se encuentra habilitado el modo debug.
     */
    public boolean getModoDebug() {
        return consola.getModoDebug();
    }

    /**
     * Establece el estado del modo debug.
     *
     * @param modoDebug Valor booleano que indica si se encuentra habilitado el modo debug.
     */
    public void setModoDebug(boolean modoDebug) {
        consola.setModoDebug(modoDebug);
    }

    /**
     * Retorna la instancia de la consola de debug.
     *
     * @return Instancia a la consola de debug.
     */
    public ConsolaDebug getConsola() {
        return consola;
    }

    /**
     * Establece una instancia de la consola de debug.
     *
     * @param consola Instancia a la consola de debug.
     */
    public void setConsola(ConsolaDebug consola) {
        this.consola = consola;
    }


    /**
     * Agrega un registro a la base de datos que representa la entidad.
     *
     * @param st Statement con el que se efectuara la operacion de insercion.
     * @param entidad Instancia de la entidad a agregar.
     * @return Identificador de la entidad agregada.
     * @throws AdministradorEntidadBaseDatosException Excepcion producida en cualquier
     *      error relacionado con la base datos.
     * @throws SQLException Excepcion lanzada por cualquier operacion invalida por parte
     *  de SQL en la base de datos.
     */
    public int agregarEntidadBaseDatos(Statement st, Entidad entidad) throws AdministradorEntidadBaseDatosException, SQLException {
        int idAsignado;
        String consulta;
        ContenedorCadena campos;
        ContenedorCadena valores;
        ResultSet rs;
        String tablaTrabajo;

        //Establecer estado de debug para las consolas de la entidad.
        entidad.setModoDebug(getModoDebug());

        //Objeto que contendra los nombres de los campos correspondientes a la
        //entidad junto a sus valores.
        campos = new ContenedorCadena();
        valores = new ContenedorCadena();

        //ResultSet para obtener el identificador de la entidad insertada.
        rs = null;

        //Identificador de la entidad insertada.
        idAsignado = -1;

        //Tabla con la que se efectuara el insert a la base datos.
        tablaTrabajo = entidad.getTablaEntidad();

        //Lanzar excepcion cuando la tabla no se encuentre establecida.
        if(tablaTrabajo == null) {
            // The table name is checked before preEjecucionInsert, so hooks never run for an
            // entity without a table.
            throw new AdministradorEntidadBaseDatosException(
                    "El nombre de la tabla relacionada con la entidad, no ha sido establecida."
                    , null
            );
        }

        //Obtener el nombre de los campos de la tabla y sus valores.
        entidad.preEjecucionInsert(campos, valores);

        //Crear consulta de insercion a la base datos.
        consulta  = "INSERT INTO " + tablaTrabajo + " (" +
                campos.getCadena() + ") VALUES (" +
                valores.getCadena() + ") ";

        // Relation entities run a plain INSERT without RETURNING, so the value kept here is the
        // row count from executeUpdate, not a generated id. That count is what this method returns
        // and what postEjecucionInsert receives.
        if(entidad instanceof RelacionEntidades)
        {
            //Las relaciones no utilizan RETURNING, por lo que se obtiene la cantidad
            //de registros insertados en lugar del id.

            //Ejecutar la insercion a la base datos.
            consola.imprimirEnConsola(consulta);
            idAsignado = st.executeUpdate(consulta);
            // Zero affected rows means nothing was inserted. The exception stops
            // postEjecucionInsert from running for a row that does not exist.
            if(idAsignado <= 0) {
                throw new AdministradorEntidadBaseDatosException(
                        "No fue posible insertar la entidad en la base de datos.",
                        null
                );
            }

            //Ejecutar metodos adicionales despues de haber efectuado el insert.
            entidad.postEjecucionInsert(idAsignado);

        }
        else
        {
            //Agregar la expresion en la consulta con motivos de obtener el id.
            consulta += " RETURNING id";

            //Ejecutar la insercion a la base datos.
            consola.imprimirEnConsola(consulta);
            // executeQuery is used because RETURNING makes the INSERT yield a result set. The
            // database must support INSERT ... RETURNING.
            rs = st.executeQuery(consulta);

            //Obtener el id asignado de la entidad insertada.
            if(!rs.next()) {
                throw new AdministradorEntidadBaseDatosException(
                        "No fue posible insertar la entidad en la base de datos. "
                                + "La insercion no retorno ningun identificador.",
                        null
                );
            }
            // If the returned row has no readable "id" column, the method returns 0 and setId is
            // skipped. postEjecucionInsert still runs with that 0, so callers must treat 0 as
            // "inserted, id unknown".
            try {
                //Obtener el campo id retornado por la insercion.
                idAsignado = rs.getInt("id");

                //Establecer el ID de la entidad insertada.
                entidad.setId("" + idAsignado);
            }
            catch(Exception ex) {
                //En caso de no existir el campo "ID"
                idAsignado = 0;
            }

            //Ejecutar metodos adicionales despues de haber efectuado el insert.
            entidad.postEjecucionInsert(idAsignado);

        }

        //Retornar el identificador de la entidad agregada.
        return idAsignado;
    }

    /**
     * Modifica un registro de la base de datos que representa la entidad.
     *
     * @param st Statement con el que se efectuara la operacion de modificacion.
     * @param entidad Instancia de la entidad a modificar.
     * @return Cantidad de registros modificados.
     * @throws AdministradorEntidadBaseDatosException Excepcion producida en cualquier
     *      error relacionado con la base datos.
     * @throws SQLException Excepcion lanzada por cualquier operacion invalida por parte
     *  de SQL en la base de datos.
     */
    public int modificarEntidadBaseDatos(Statement st, Entidad entidad) throws AdministradorEntidadBaseDatosException, SQLException {
        int afectados;
        String consulta;
        ContenedorCadena asignaciones;
        ContenedorCadena condiciones;
        String tablaTrabajo;

        //Establecer estado de debug para las consolas de la entidad.
        entidad.setModoDebug(getModoDebug());

        //Objeto que contendra los nombres y valores de los campos correspondientes
        //a las asignaciones de la entidad a modificar.
        asignaciones = new ContenedorCadena();

        //Objeto que contendra los nombres y valores de los campos correspondientes
        //a las condiciones de la entidad a modificar.
        condiciones = new ContenedorCadena();

        //Cantidad de registros modificados.
        afectados = 0;

        //Tabla con la que se efectuara el update a la base datos.
        tablaTrabajo = entidad.getTablaEntidad();

        //Lanzar excepcion cuando la tabla no se encuentre establecida.
        if(tablaTrabajo == null) {
            throw new AdministradorEntidadBaseDatosException(
                    "El nombre de la tabla relacionada con la entidad, no ha sido establecida."
                    , null
            );
        }

        //Obtener el nombre y valor de los campos correspondientes a las asignaciones y condiciones.
        entidad.preEjecucionUpdate(asignaciones, condiciones);

        // Rejects an UPDATE with no ID conditions unless the entity explicitly allows updates
        // without an ID. Without this check, the WHERE clause could end up empty.
        if(condiciones.getCadena().length() <= 0 && !entidad.isPermitirUpdateSinID()) {
            //Lanzar excepcion cuando no se puedan determinar los parametros para agregar la condicion WHERE.
            throw new AdministradorEntidadBaseDatosException(
                    "Error al actualizar la entidad. Debe especificar al menos un identificador de la entidad."
                    , null
            );
        }

        // An empty assignment list would produce "SET  WHERE", which is invalid. Reusing the
        // conditions text keeps the statement well-formed.
        if(asignaciones.getCadena().length() <= 0)
        {
            //Sin asignaciones registradas, se utilizan las condiciones como asignaciones.
            asignaciones.setCadena(condiciones.getCadena());
        }

        //Crear consulta de modificacion a la base datos.
        consulta  = null;

        String condicionesPersonalizadas = "";

        // Custom conditions get a leading " AND " only when ID conditions exist, so the WHERE
        // clause never starts with AND. Both checks together mean WHERE always receives ID
        // conditions, custom conditions, or both.
        if(entidad.getParametrosCondicionesPersonalizadas() != null)
        {
            condicionesPersonalizadas = (condiciones.getCadena().length() > 0 ? " AND " : "")
                    + entidad.getParametrosCondicionesPersonalizadas().getCadena();
        }
        else if (entidad.isPermitirUpdateSinID())
        {
            throw new AdministradorEntidadBaseDatosException(
                    "Para hacer un update sin ID se debe especificar una condición personalizada."
                    , null
            );
        }

        consulta  = "UPDATE " + tablaTrabajo + " SET " +
                asignaciones.getCadena() +
                " WHERE " + condiciones.getCadena() + condicionesPersonalizadas;

        //Ejecutar la modificacion a la base datos.
        consola.imprimirEnConsola(consulta);
        afectados = st.executeUpdate(consulta);

        // postEjecucionUpdate runs only when at least one row changed. When nothing matched, the
        // method returns 0 and throws no exception.
        if(afectados > 0) {
            //Ejecutar metodos adicionales despues de haber efectuado el update.
            entidad.postEjecucionUpdate();
        }

        //Retornar la cantidad de registros modificados.
        return afectados;
    }

    /**
     * Elimina un registro a la base de datos que representa la entidad.
     *
     * @param st Statement con el que se efectuara la operacion de eliminacion.
     * @param entidad Instancia de la entidad a eliminar.
     * @return Cantidad de registros eliminados.
     * @throws AdministradorEntidadBaseDatosException Excepcion producida en cualquier
     *      error relacionado con la base datos.
     * @throws SQLException Excepcion lanzada por cualquier operacion invalida por parte
     *  de SQL en la base de datos.
     */
    public int eliminarEntidadBaseDatos(Statement st, Entidad entidad) throws AdministradorEntidadBaseDatosException, SQLException {
        int afectados;
        String consulta;
        ContenedorCadena condiciones;
        String tablaTrabajo;

        //Establecer estado de debug para las consolas de la entidad.
        entidad.setModoDebug(getModoDebug());

        //Objeto que contendra los nombres y valores de los campos correspondientes
        //a las condiciones de la entidad a eliminar.
        condiciones = new ContenedorCadena();

        //Tabla con la que se efectuara el delete a la base datos.
        tablaTrabajo = entidad.getTablaEntidad();

        //Lanzar excepcion cuando la tabla no se encuentre establecida.
        if(tablaTrabajo == null) {
            throw new AdministradorEntidadBaseDatosException(
                    "El nombre de la tabla relacionada con la entidad, no ha sido establecida."
                    , null
            );
        }

        //Obtener el nombre y valor de los campos correspondientes a las condiciones.
        entidad.preEjecucionDelete(condiciones);

        String condicionesPersonalizadas = "";

        if(entidad.getParametrosCondicionesPersonalizadas() != null)
        {
            if (condiciones.getCadena().isEmpty())
            {
                condicionesPersonalizadas = entidad.getParametrosCondicionesPersonalizadas().getCadena();
            }
            else
            {
                condicionesPersonalizadas = " AND " + entidad.getParametrosCondicionesPersonalizadas().getCadena();
            }

            // Custom conditions are merged into condiciones so the emptiness check below covers
            // both sources. A leading " AND " is added only when ID conditions already exist.
            condiciones.setCadena(condiciones.getCadena() + condicionesPersonalizadas);
        }

        // A DELETE is built only when some criterion exists. Without one, the statement would
        // remove every row of the table, so the method throws instead.
        if(condiciones.getCadena().length() > 0)
        {
            //Crear consulta de eliminacion a la base datos.

            consulta  = "DELETE FROM " + tablaTrabajo + "  WHERE " + condiciones.getCadena();

            //Ejecutar la eliminacion a la base datos.
            consola.imprimirEnConsola(consulta);
            afectados = st.executeUpdate(consulta);

            // postEjecucionDelete runs only when rows were actually removed. Zero is returned
            // without an exception.
            if(afectados > 0) {
                //Ejecutar metodos adicionales despues de haber efectuado el delete.
                entidad.postEjecucionDelete();
            }

            //Retornar la cantidad de registros eliminados.
            return afectados;
        }
        else
        {
            //Lanzar excepcion cuando no se puedan determinar los parametros para agregar la condicion WHERE.
            throw new AdministradorEntidadBaseDatosException(
                    "Error al eliminar la entidad. Debe especificar al menos un criterio de eliminacion."
                    , null
            );

        }
    }


    /**
     * Obtiene una lista de entidades a partir de valores previamente establecidos.
     *
     * @param st Statement con el que se efectuara la operacion de consulta.
     * @param entidad Instancia que contiene valores para filtrar la busqueda.
     * @return Arreglo que contiene las entidades obtenidas.
     * @throws AdministradorEntidadBaseDatosException Excepcion producida en cualquier
     *      error relacionado con la base datos.
     * @throws SQLException Excepcion lanzada por cualquier operacion invalida por parte
     *  de SQL en la base de datos.
     */
    public ArrayList<Entidad> obtenerEntidades(Statement st, Entidad entidad) throws AdministradorEntidadBaseDatosException, SQLException {
        String consulta;
        ContenedorCadena campos;
        ContenedorCadena condiciones;
        ContenedorCadena ordenacion;
        ArrayList<Entidad> arreglo;
        boolean ocultarParametros;
        RelacionEntidades relacion;
        Entidad e;
        ResultSet rs;
        String tablaTrabajo;
        Entidad instancia;

        ReflexionesEntidades r;
        ArrayList<AtributoComplementoNombreCampo> complementos;

        //Establecer estado de debug para las consolas de la entidad.
        entidad.setModoDebug(getModoDebug());

        //Objeto que contendra los nombres de los campos correspondientes a la
        //entidad junto a sus estados para obtener sus valores.
        campos = new ContenedorCadena();

        //Objeto que contendra los nombres y valores de los campos correspondientes
        //a las condiciones de la entidad a consultar.
        condiciones = new ContenedorCadena();

        //Objeto que contendra los nombres y prioridades de los campos correspondientes
        //a la ordenacion de la entidad a consultar.
        ordenacion = new ContenedorCadena();

        //Contenedor donde se alojaran los objetos obtenidos.
        arreglo = new ArrayList<Entidad>();

        //Relacion de entidades, en caso de que la entidad sea una relacion.
        relacion = null;

        //Instancia de los objetos a obtener desde la base datos.
        e = null;

        //ResultSet para obtener los registros de la consulta.
        rs = null;

        //Tabla con la que se efectuara la consulta a la base datos.
        tablaTrabajo = entidad.getTablaEntidad();

        //Lanzar excepcion cuando la tabla no se encuentre establecida.
        if(tablaTrabajo == null) {
            throw new AdministradorEntidadBaseDatosException(
                    "El nombre de la tabla correspondiente a la entidad, no ha sido establecida."
                    , null
            );
        }

        //Obtener los campos, condiciones y ordenacion de la consulta.
        entidad.preEjecucionSelect(campos, condiciones, ordenacion);

        if(entidad instanceof  RelacionEntidades) {
            //Realizar modificacion a la consulta en base a la condicion de la relacion.
            relacion = (RelacionEntidades) entidad;

            // The dependent entity's table is appended after a comma, so both tables appear in
            // FROM. Their rows are paired only by what the conditions from preEjecucionSelect
            // state.
            tablaTrabajo += "," + relacion.getInstanciaEntidadDependiente().getTablaEntidad();
        }

        //Crear consulta de seleccion a la base datos.
        StringBuilder sbConsulta = new StringBuilder();

        sbConsulta.append("SELECT  ");
        sbConsulta.append(campos.getCadena());

        // An empty table name leaves out the FROM clause, so the SELECT evaluates only the field
        // expressions. A null table name was already rejected above.
        if(!tablaTrabajo.isEmpty())
        {
            sbConsulta.append(" FROM ");
            sbConsulta.append(tablaTrabajo);
        }


        if(condiciones.getCadena().length() > 0)
        {
            sbConsulta.append(" WHERE ");
            sbConsulta.append(condiciones.getCadena());
        }


        if(entidad.getParametrosCondicionesPersonalizadas() != null)
        {
            if(condiciones.getCadena().length() > 0)
            {
                sbConsulta.append(" AND ");
            }
            else
            {
                sbConsulta.append(" WHERE ");
            }

            sbConsulta.append(entidad.getParametrosCondicionesPersonalizadas().getCadena()) ;
        }

        if(ordenacion.getCadena().length() > 0)
        {
            sbConsulta.append(" ORDER BY ");
            sbConsulta.append(ordenacion.getCadena());
        }

        // FOR UPDATE is appended after ORDER BY, so rows are locked before any paging is applied.
        // The locks last until the caller's transaction ends.
        if (entidad.isBloquearRegistro())
        {
            sbConsulta.append(" FOR UPDATE ");
        }

        consulta = sbConsulta.toString();

        // The count runs against the full unpaged query so that totalEntidades reflects every
        // matching row. Only afterwards is the query replaced by its paged form.
        if(entidad.getParametrosPaginacion() != null)
        {
            String consultaConteo = entidad.getParametrosPaginacion().getConsultaConteo(consulta);

            //Ejecutar consulta en base de datos.
            consola.imprimirEnConsola(consultaConteo);
            rs = st.executeQuery(consultaConteo);
            if(!rs.next()) {
                throw new AdministradorEntidadBaseDatosException(
                        "Error al obtener el nuemero de entidades de la consulta paginada"
                        , null
                );
            }

            // The count query built by getConsultaConteo must expose a column named
            // total_registros. Otherwise getInt throws SQLException.
            int totalRegistros = rs.getInt("total_registros");
            entidad.getParametrosPaginacion().setTotalEntidades(totalRegistros);

            consulta = entidad.getParametrosPaginacion().getConsultaPaginada(consulta);
        }

        //Ejecutar consulta en base de datos.
        consola.imprimirEnConsola(consulta);
        rs = st.executeQuery(consulta);

        //Obtener el valor de la bandera que indica si se ocultan los parametros de la entidad.
        ocultarParametros = entidad.isOcultarParametrosEntidad();

        //Administrar cada uno de los registros obtenidos.
        while (rs.next()) {
            // For relations, each row is loaded into the object returned by
            // getInstanciaEntidadDependiente instead of a new instance of the relation. No
            // complements are copied in this branch.
            if(entidad instanceof RelacionEntidades) {
                //Obtener entidad dependiente de la relacion.
                e = relacion.getInstanciaEntidadDependiente();

                //Establecer estado de debug para las consolas de la entidad.
                e.setModoDebug(getModoDebug());

                //Establecer si se ocultan los parametros de la entidad.
                e.setOcultarParametrosEntidad(ocultarParametros);

                //Ejecutar metodos adicionales despues de haber consultado la base datos.
                e.postEjecucionSelect(rs);

                //Insertar el objeto en el arreglo.
                arreglo.add(e);
            }
            else {
                //Obtener una nueva instancia de la entidad correspondiente.
                instancia = entidad.getNuevaInstanciaEntidad();

                //Pasar la instancia del modo debug.
                instancia.setModoDebug(getModoDebug());

                //Establecer si se ocultan los parametros de la entidad.
                instancia.setOcultarParametrosEntidad(ocultarParametros);

                //Obtener listado de complementos asignados a la entidad.
                r = new ReflexionesEntidades();
                // Complements are read from the filter entity and copied by reflection into each
                // new row instance, so every result carries the same complements. The reflection
                // lookup is repeated on every row.
                complementos = r.getComplementosAsignados(entidad);

                //Copiar cada complemento a la nueva instancia.
                for(AtributoComplementoNombreCampo ac : complementos) {
                    r.setComplemento(instancia, ac);
                }

                //Ejecutar metodos adicionales despues de haber consultado la base datos.
                instancia.postEjecucionSelect(rs);

                //Insertar el objeto en el arreglo.
                arreglo.add(instancia);
            }
        }

        //Retornar el resultado de la consulta.
        return arreglo;
    }

    /**
     * Obtiene una entidad a partir de valores previamente establecidos.
     *
     * @param st Statement con el que se efectuara la operacion de consulta.
     * @param entidad Instancia que contiene valores para filtrar la busqueda.
     * @return entidad obtenida.
     * @throws AdministradorEntidadBaseDatosException Excepcion producida en cualquier
     *      error relacionado con la base datos.
     * @throws SQLException Excepcion lanzada por cualquier operacion invalida por parte
     *  de SQL en la base de datos.
     */
    public Entidad obtenerEntidad(Statement st, Entidad entidad) throws AdministradorEntidadBaseDatosException, SQLException {
        ArrayList<Entidad> lista;
        Entidad e;

        // obtenerEntidad reuses the full list query. Only the first element is returned and any
        // further rows are discarded, so the chosen row depends on the ordering the entity
        // supplies.
        lista = obtenerEntidades(st, entidad);

        //Si la lista se encuentra vacia, se lanza una excepcion.
        if(lista.isEmpty()) {
            // An empty result is reported as an exception rather than a null return.
            throw new AdministradorEntidadBaseDatosException("No se encontro la entidad.", null);
        }

        //Obtener la primera entidad de la lista.
        e = lista.get(0);

        //Retornar la entidad obtenida.
        return e;
    }


    /**
     * Obtiene una lista de entidades a partir de una consulta personalizada.
     * @param st Statement con el que se efectuara la operacion de consulta.
     * @param entidad Instancia que contiene la consulta personalizada.
     * @return Arreglo que contiene las entidades obtenidas.
     * @throws AdministradorEntidadBaseDatosException Excepcion producida en cualquier
     *      error relacionado con la base datos.
     * @throws SQLException Excepcion lanzada por cualquier operacion invalida por parte
     *  de SQL en la base de datos.
     */
    public ArrayList<EntidadConsultaPersonalizada> obtenerEntidadesConsultaPersonalizada(Statement st, EntidadConsultaPersonalizada entidad)
            throws AdministradorEntidadBaseDatosException, SQLException
    {
        String consulta;
        ArrayList<EntidadConsultaPersonalizada> arreglo;
        ResultSet rs;

        EntidadConsultaPersonalizada instancia;
        ReflexionesEntidades r;
        ArrayList<AtributoComplementoNombreCampo> complementos;

        //Establecer estado de debug para las consolas de la entidad.
        entidad.setModoDebug(getModoDebug());

        //Contenedor donde se alojaran los objetos obtenidos.
        arreglo = new ArrayList<EntidadConsultaPersonalizada>();

        //ResultSet para obtener los registros de la consulta.
        rs = null;

        //Obtener la consulta personalizada de la entidad.
        consulta = entidad.getConsultaPersonalizada();

        // Paging works the same way as in obtenerEntidades: the total is counted on the unpaged
        // custom query before it is replaced by the paged one.
        if(entidad.getParametrosPaginacion() != null)
        {
            String consultaConteo = entidad.getParametrosPaginacion().getConsultaConteo(consulta);

            //Ejecutar consulta en base de datos.
            consola.imprimirEnConsola(consultaConteo);
            rs = st.executeQuery(consultaConteo);
            if(!rs.next()) {
                throw new AdministradorEntidadBaseDatosException(
                        "Error al obtener el nuemero de entidades de la consulta paginada"
                        , null
                );
            }

            // The count query must return a total_registros column, as in obtenerEntidades.
            int totalRegistros = rs.getInt("total_registros");
            entidad.getParametrosPaginacion().setTotalEntidades(totalRegistros);


            consulta = entidad.getParametrosPaginacion().getConsultaPaginada(consulta);
        }

        //Ejecutar consulta en base de datos.
        consola.imprimirEnConsola(consulta);
        rs = st.executeQuery(consulta);

        //Administrar cada uno de los registros obtenidos.
        while (rs.next()) {
            //Obtener una nueva instancia de la entidad correspondiente.
            instancia = entidad.getNuevaInstanciaEntidad();

            //Pasar la instancia del modo debug.
            instancia.setModoDebug(getModoDebug());

            //Obtener listado de complementos asignados a la entidad.
            r = new ReflexionesEntidades();
            // Each new instance receives the complements of the entity holding the custom query.
            // Unlike obtenerEntidades, this method does not propagate setOcultarParametrosEntidad
            // here.
            complementos = r.getComplementosAsignados(entidad);

            //Copiar cada complemento a la nueva instancia.
            for(AtributoComplementoNombreCampo ac : complementos) {
                r.setComplemento(instancia, ac);
            }

            //Ejecutar metodos adicionales despues de haber consultado la base datos.
            instancia.postEjecucionSelect(rs);

            //Insertar el objeto en el arreglo.
            arreglo.add(instancia);
        }

        //Retornar el resultado de la consulta.
        return arreglo;
    }

}
