package iam.entidades.utilerias;

/**
 * Clase que permite colocar mensajes de error en la consola regular.
 *
 */
public class ConsolaDebug 
{
    
    /**
     * Propiedad que indica que el modo debug esta activo, para poder imprimir el mensaje en pantalla.
     */
    protected boolean modoDebug=false;
    
    /**
     * Imprime el mensaje si es que se esta en modo debug.
     * @param mensaje Mensaje que se desea colocar.
     */
    public void imprimirEnConsola(String mensaje)
    {
        // Imprimir en consola solo si esta activo el modo debug
        if(getModoDebug()==true)
            System.out.println(mensaje);
    }
    
    /**
     * Establece el modo debug en activo o inactivo.
     * @param valor El modo debug es activo si es verdadero.
     */
    public void setModoDebug(boolean valor)
    {
        // modoDebug starts false, so nothing is printed until this is called with true. Each
        // instance keeps its own flag.
        modoDebug=valor;
    }
    
    /**
     * Obtiene el estado del modo debug.
     * @return Estado del modo debug activo si es verdadero.
     */
    public boolean getModoDebug()
    {
        return modoDebug;
    }
    
}
