package iam.entidades.administracion;

import iam.entidades.modulos.ModeloModuloEntidadesException;

/**
 * Manejador de excepciones correspondiente a la clase AdministradorEntidadBaseDatos.
 */
public class AdministradorEntidadBaseDatosException extends ModeloModuloEntidadesException {

    /**
     * Inicializa la instancia de la clase AdministradorEntidadBaseDatosException.
     */
    public AdministradorEntidadBaseDatosException() {
        super();
    }

    /**
     * Inicializa la instancia de la clase AdministradorEntidadBaseDatosException.
     * @param msg Mensaje informativo acerca de la excepcion.
     * @param excepcion Excepcion lanzada.
     */
    public AdministradorEntidadBaseDatosException(String msg, Exception excepcion) {
        // Carries a message and an optional cause. Every throw in AdministradorEntidadBaseDatos
        // passes a null cause.
        super(msg, excepcion);
    }

}
