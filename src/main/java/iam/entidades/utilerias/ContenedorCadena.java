package iam.entidades.utilerias;

/*
 * Objeto que contiene una cadena, esto es util para pasar los parametros por referencia.
 * 
 */
public class ContenedorCadena 
{
    /**
     * Valor que se contiene dentro del objeto.
     */
    protected String cadena="";

    /**
     * Creador de la clase que toma una cadena como argumento.
     * @param cadena Cadena que contendra el contenedor.
     */
    public ContenedorCadena(String cadena) 
    {
        // The no-argument constructor leaves an empty string. This one stores the argument as
        // given, so passing null makes getCadena return null.
        this.cadena = cadena;
    }

    /**
     * Constructor de la clase, para inicializar el contenedor.
     */
    public ContenedorCadena() {
    }
    
    /**
     * Obtiene la cadena que se contiene dentro del objeto.
     * @return Cadena contenida.
     */
    public String getCadena()
    {
        return cadena;
    }
    
    /**
     * Establece la cadena contenida dentro del objeto.
     * @param cadena Nueva cadena que se contendra dentro del objeto.
     */
    public void setCadena(String cadena)
    {
        this.cadena=cadena;
    }
}
