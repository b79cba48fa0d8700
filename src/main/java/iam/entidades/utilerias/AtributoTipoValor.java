package iam.entidades.utilerias;

/**
 * Clase que que te almacena un atributo, un valor y el tipo de la clase que este contiene.
 *
 */
public class AtributoTipoValor 
{
    
    /**
     * Nombre del atributo.
     */
    protected String nombre;
    
    /**
     * Valor (se define como objeto porque se desconoce el tipo de dato que viene).
     */
    protected Object valor;
    
    /**
     * Tipo de la clase que contiene el valor.
     */
    protected Class tipo;

    /**
     * Inicializa la clase con los valore que recibe
     * @param nombre Nombre del atributo.
     * @param valor Valor del atributo.
     * @param tipo Tipo Clase del atributo.
     */
    public AtributoTipoValor(String nombre, Object valor, Class tipo)
    {
        // Nothing ties tipo to valor: valor may be null, and tipo is stored even if it does not
        // match the class of valor.
        this.nombre = nombre;
        this.valor = valor;
        this.tipo = tipo;
    }    
    
}
