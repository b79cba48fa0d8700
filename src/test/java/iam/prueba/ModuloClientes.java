package iam.prueba;

import iam.entidades.modulos.ModeloModuloEntidades;

/** Módulo de entidades de un llamador. */
public class ModuloClientes extends ModeloModuloEntidades {

    public ModuloClientes() {
        // The false flag is interpreted by ModeloModuloEntidades.
        super(false);
    }
}
