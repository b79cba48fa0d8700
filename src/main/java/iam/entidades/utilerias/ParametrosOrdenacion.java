package iam.entidades.utilerias;

/**
 * Clase que contiene un grupo de campos y una clase de ordenamiento, para filtrar la salida del reporte de entidades a la base de datos.
 *
 */
public class ParametrosOrdenacion 
{
    /**
     * Cadena de campos a los cuales se les aplica la condición de ordenación.
     */
    protected String cadenaCampos;
    
    /**
     * Orden de la cadena de campos.
     */
    protected Orden orden;

    /**
     * Obtiene la propiedad campos, Campos a los cuales se les aplica la condición de ordenación. Por ejemplo: el campo "nombre" asociado a la clase "Almacen" significara que la consulta se orden por [Almacen.nombre].
     * @return Cadena con el grupo de campos.
     */
    public String getCadenaCampos() 
    {
        return cadenaCampos;
    }

    /**
     * Establece la propiedad campos, Campos a los cuales se les aplica la condición de ordenación. Por ejemplo: el campo "nombre" asociado a la clase "Almacen" significara que la consulta se orden por [Almacen.nombre].
     * @param cadenaCampos 
     */
    public void setCadenaCampos(String cadenaCampos) 
    {
        this.cadenaCampos = cadenaCampos;
    }

    /**
     * Obtiene la propiedad orden, la clase de ordenación pueder ser ascendente o descendente.
     * @return Orden de la ordenación.
     */
    public Orden getOrden() 
    {
        return orden;
    }

    /**
     * Establece la propiedad orden, la clase de ordenación puede ser ascendente o descendente. 
     * @param orden Orden de la ordenación.
     */
    public void setOrden(Orden orden) 
    {
        this.orden = orden;
    }
    
    /**
     * Constructor de la clase.
     * @param cadenaCampos Cadena de campos a los cuales se les aplica la condición de ordenación.
     * @param orden Orden de la cadena de campos.
     */
    public ParametrosOrdenacion(String cadenaCampos, Orden orden)
    {
        // Both values are stored as given, with no null check. cadenaCampos is kept as one string,
        // so several fields share a single orden.
        this.cadenaCampos = cadenaCampos;
        this.orden = orden;
    }
    
}
