package iam.entidades.modulos;

/**
 * Thrown by AdministradorConexionesBaseDatos. It wraps the underlying exception as its cause.
 */
public class AdministradorConexionesBaseDatosException extends ModeloModuloEntidadesException
{
    /**
     * Creates a new instance of <code>AdministradorConexionesBaseDatosException</code> without detail message.
     */
	public AdministradorConexionesBaseDatosException()
    {
    }


    /**
     * Constructs an instance of <code>AdministradorConexionesBaseDatosException</code> with the specified detail message.
     * @param msg the detail message.
     */
	public AdministradorConexionesBaseDatosException(String msg, Exception excepcion)
    {
        // The cause may be null, as for a null DataSource.
        super(msg,excepcion);
    }
}
