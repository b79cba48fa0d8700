package evdalin.notificaciones.android.push;

/**
 * Excepción que se llanza cuando ocurre un error de cualquier tipo relacionado
 * con las notificaciones push de GCM
 * 
 */
public class GCMPushSenderException extends Exception{
	
	/**
	 * Constructor de Excepción
	 */
	public GCMPushSenderException()
	{
	}

	/**
	 * @param msg Mensaje de la excepción
	 */
	public GCMPushSenderException(String msg)
	{
		// Every GCM failure is reduced to this type with a message; the original cause is not
		// attached.
		super(msg);
	}
}
