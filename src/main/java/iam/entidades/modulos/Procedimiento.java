/*
 * Defines one database step as a callback that receives an open Statement, an entity administrator
 * and parameters, and returns its result as a plain Object.
 */
package iam.entidades.modulos;

import iam.entidades.administracion.AdministradorEntidadBaseDatos;
import iam.entidades.administracion.AdministradorEntidadBaseDatosException;

import java.sql.SQLException;
import java.sql.Statement;

public abstract class Procedimiento {
   /**
    * Callers cast the returned Object, so each implementation must return the type its caller
    * expects, such as an Integer id or an ArrayList of entities.
    */
   public abstract Object procesarInstrucciones(Statement st, AdministradorEntidadBaseDatos administradorEntidades, ParametrosProcedimiento parametros) throws ModeloModuloEntidadesException, AdministradorEntidadBaseDatosException, SQLException;
}
