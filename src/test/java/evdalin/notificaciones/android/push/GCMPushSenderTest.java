/*
 * Sends pushes with GCMPushSender to the local GCM service started by ServicioGcmLocal, which
 * knows one API key and one registered device, then checks the recorded message and three failure
 * messages.
 */
package evdalin.notificaciones.android.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gcm.ServicioGcmLocal;

import org.junit.jupiter.api.Test;

/** Push con el Sender real de gcm-server contra el sustituto local de GCM (stubs/gcm). */
public class GCMPushSenderTest {

    @Test
    public void enviaAlDispositivoRegistradoYRechazaLosDemasCasos() throws Exception {
        // The local service accepts only the key "llave-api" and the device "dispositivo-1", and
        // each failing case below changes exactly one of these.
        ServicioGcmLocal gcm = ServicioGcmLocal.iniciar("llave-api", "dispositivo-1");

        new GCMPushSender("llave-api").sendPush("dispositivo-1", "pedido", "Su pedido va en camino", 0);
        assertEquals(1, gcm.getRecibidos().size());
        assertEquals("Su pedido va en camino", gcm.getRecibidos().get(0).get("data.pedido"));
        // Passing 0 as the last argument still yields a time_to_live of 30 in the recorded
        // message.
        assertEquals("30", gcm.getRecibidos().get(0).get("time_to_live"));

        GCMPushSenderException ex = assertThrows(GCMPushSenderException.class,
                () -> new GCMPushSender("llave-api").sendPush("dispositivo-2", "pedido", "x", 0));
        assertEquals("El dispositivo no se encuentra registrado en GCM.", ex.getMessage());
        // A wrong API key is reported as the service being unavailable, not as an invalid key,
        // while an empty key is rejected by the constructor before any request.
        ex = assertThrows(GCMPushSenderException.class, () -> new GCMPushSender("otra-llave").sendPush("dispositivo-1", "pedido", "x", 0));
        assertEquals("El servicio GMC de notificaciones push no está disponible.", ex.getMessage());
        ex = assertThrows(GCMPushSenderException.class, () -> new GCMPushSender(""));
        assertEquals("El parámetro google Key es inválido.", ex.getMessage());
    }
}
