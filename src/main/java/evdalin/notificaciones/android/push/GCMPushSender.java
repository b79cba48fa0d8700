package evdalin.notificaciones.android.push;

import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

/**
 * Clase para el envio de notificaciones push a dispositivos Android por medio
 * del servicio de Google Cloud Messaging (GCM).
 * 
 */

public class GCMPushSender {
	
	/**
	 * Llave asignada para enviar las notificaciones push por medio del servicio de GCM
	 */
	private String googleKey;
	
	public GCMPushSender(String	googleKey) throws GCMPushSenderException{
		// An empty or null key is rejected here so sendPush never builds a Sender without a key.
		if(googleKey==null || googleKey.equals(""))
			throw new GCMPushSenderException("El parámetro google Key es inválido.");

		this.googleKey = googleKey;
	}

	/**
	 * Envia la notificación al dispositivo
	 * 
	 * @throws GCMPushSenderException
	 *             Si ocurre un error al conectarse al servidor de GCM o el
	 *             dispositivo no se encuentra registrado en GCM
	 */
	public void sendPush(String idDispositivo, String idMensaje, String mensaje, int reintentos) throws GCMPushSenderException {
		try {
			Sender sender = new Sender(googleKey);

			// The message lives 30 seconds and waits until the device is active; the payload is a
			// single key/value pair.
			Message message = new Message.Builder().timeToLive(30)
					.delayWhileIdle(true).addData(idMensaje, mensaje).build();

			Result result = sender.send(message, idDispositivo, reintentos);
			String resultado = result.toString();
			// Registration failures are detected from the result's text, then rethrown unchanged
			// by the next catch instead of being wrapped.
			if (resultado.contains("NotRegistered")
					|| resultado.contains("InvalidRegistration"))
				throw new GCMPushSenderException("El dispositivo no se "
						+ "encuentra registrado en GCM.");

		} catch (GCMPushSenderException ex) {
			throw ex;
		} catch (Exception ex) {
			// A 401 in the message is treated as a rejected sender.
			if (ex.getMessage() != null && ex.getMessage().contains("401")) {
				System.out
						.println("El servicio GMC de notificaciones push no está disponible. "
								+ "Verifique que su IP se encuentre en la lista blanca de GMC. "
								+ "Detalles: "
								+ ex);
				throw new GCMPushSenderException(
						"El servicio GMC de notificaciones push no está disponible.");
			}

			System.out
					.println("Error al enviar la notificación.. Detalles: "
							+ ex);
			throw new GCMPushSenderException(
					"Error al enviar la notificación.");

		}
	}

}
