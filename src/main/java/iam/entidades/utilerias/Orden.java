package iam.entidades.utilerias;

/**
 * Orden que puede tener una ordenacion, ascendente o descendentes.
 * 
 */
public enum Orden 
{
    /**
     * Ordenación ascendente de 1 a Z.
     */
    Ascendente,
    
    /**
     * Ordenación descendente de Z a 1.
     */
    Descendente
}
