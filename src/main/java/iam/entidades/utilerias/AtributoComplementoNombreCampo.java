package iam.entidades.utilerias;

import iam.entidades.EntidadComplemento;

/**
 * Clase que almacena el nombre del campo de una entidad y el complemento que este contiene.
 *
 */
public class AtributoComplementoNombreCampo 
{
    
    /**
     * Nombre del campo de la entidad que contiene el complemento.
     */
    protected String nombre;
    
    /**
     * Complemento asignado al campo.
     */
    protected EntidadComplemento valor;

    /**
     * Inicializa la clase con los valores que recibe.
     * @param nombre Nombre del campo de la entidad.
     * @param valor Complemento asignado al campo.
     */
    public AtributoComplementoNombreCampo(String nombre, EntidadComplemento valor)
    {
        // Neither value is checked, so a null name or a null complement is stored as given.
        this.nombre = nombre;
        this.valor = valor;
    }

    /**
     * Obtiene el nombre del campo de la entidad.
     * @return Nombre del campo.
     */
    public String getNombre()
    {
        return nombre;
    }

    /**
     * Obtiene el complemento asignado al campo.
     * @return Complemento del campo.
     */
    public EntidadComplemento getValor()
    {
        return valor;
    }

    /**
     * Establece el complemento asignado al campo.
     * @param valor Complemento del campo.
     */
    public void setValor(EntidadComplemento valor)
    {
        // Only the complement can be replaced; the name is fixed once built, though subclasses can
        // still reach it.
        this.valor = valor;
    }
    
}
