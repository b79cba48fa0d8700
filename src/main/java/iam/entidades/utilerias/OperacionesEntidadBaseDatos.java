package iam.entidades.utilerias;

import iam.entidades.administracion.AdministradorEntidadBaseDatosException;

import java.sql.ResultSet;

/**
 * Interface que define los métodos donde se ejecutan acciones antes y despues de una consulta, eliminación, actualización o modificación.
 *
 */
public interface OperacionesEntidadBaseDatos {
    /**
     * Metodo que se ejecuta antes de realizar una inserción de una entidad en la base de datos.
     *
     * @param campos Campos que se insertan en la entidad.
     * @param valores Valores que se insertan en la entidad.
     * @throws AdministradorEntidadBaseDatosException Cuando surge algún error de acceso, entidad, fecha o de parseo de los datos.
     */
    void preEjecucionInsert(ContenedorCadena campos, ContenedorCadena valores) throws AdministradorEntidadBaseDatosException;

    /**
     * Metodo que se ejecuta después de una inserción de una entidad en la base de datos.
     * @param idAsignado Id asignado a la entidad por el gestor de base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    void postEjecucionInsert(int idAsignado) throws AdministradorEntidadBaseDatosException;

    /**
     * Metodo que se ejecuta antes de realizar una actualización (update) de una entidad en la base de datos.
     *
     * @param asignaciones Cadena que contiene las asignaciones que se realizan con el SET del UPDATE.
     * @param condiciones Condiciones que se cumplen para actualizar la entidad.
     * @throws AdministradorEntidadBaseDatosException Cuando surge algún error de acceso, entidad, fecha o de parseo de los datos.
     */
    void preEjecucionUpdate(ContenedorCadena asignaciones, ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException;

    /**
     * Metodo que se ejecuta después de una actualización (update) de una entidad en la base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    void postEjecucionUpdate() throws AdministradorEntidadBaseDatosException;

    /**
     * Metodo que se ejecuta antes de realizar una eliminación (delete) de una entidad en la base de datos.
     *
     * @param condiciones Condicioines que se cumplen para la eliminación de una entidad.
     * @throws AdministradorEntidadBaseDatosException Cuando surge algún error de acceso, entidad, fecha o de parseo de los datos.
     */
    void preEjecucionDelete(ContenedorCadena condiciones) throws AdministradorEntidadBaseDatosException;
    
    /**
     * Metodo que se ejecuta después de una eliminación (delete) de una entidad en la base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    void postEjecucionDelete() throws AdministradorEntidadBaseDatosException;

    /**
     * Metodo que se ejecuta antes de realizar una consulta (select) de una entidad en la base de datos.
     *
     * @param campos Campos que se consultan, puede usar alias para realizar la consulta ejemplo [SELECT * FROM tabla] o [ SELECT id_tabla AS id FROM tabla].
     * @param condiciones Condiciones del select por ejemplo id IN(1,2,3).
     * @param ordenacion Ordenación de la entidad
     * @throws AdministradorEntidadBaseDatosException Cuando surge algún error de acceso, entidad, fecha o de parseo de los datos.
     */
    void preEjecucionSelect(ContenedorCadena campos, ContenedorCadena condiciones, ContenedorCadena ordenacion) throws AdministradorEntidadBaseDatosException;
    
    /**
     * Metodo que se ejecuta después de la consulta (SELECT) de una entidad en la base de datos utilizando un resulSetPrepared, o directamente el Server Side (PROC/FUNC).
     * @param rs ResultSet que contiene la tabla que regreso la consulta o el procedimiento o función almacenado en la base de datos.
     * @throws AdministradorEntidadBaseDatosException 
     */
    void postEjecucionSelect(ResultSet rs) throws AdministradorEntidadBaseDatosException;    
}
