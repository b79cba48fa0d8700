package gcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SUSTITUTO (stand-in) del servicio GCM de Google, que no se puede alcanzar desde aquí. No es el servicio real:
 * es un servidor HTTP pequeño en 127.0.0.1 que recibe el formulario que envía com.google.android.gcm.server.Sender,
 * responde 401 si el encabezado "Authorization: key=..." no trae la llave que se le dio, "id=..." para un
 * registration_id que conoce y "Error=NotRegistered" para uno que no. Sender envía a la URL fija
 * https://android.googleapis.com/gcm/send; este sustituto instala un URLStreamHandlerFactory que dirige solo ese
 * host a sí mismo, de modo que ninguna petición sale de la máquina; las demás URL https siguen con el manejador
 * del JDK.
 */
public class ServicioGcmLocal {

    private static final String HOST_GCM = "android.googleapis.com";
    private static ServicioGcmLocal actual;

    private final HttpServer servidor;
    private final String llave;
    private final Set<String> dispositivos;
    private final List<Map<String, String>> recibidos = new ArrayList<Map<String, String>>();

    private ServicioGcmLocal(String llave, String... dispositivos) throws IOException {
        this.llave = llave;
        this.dispositivos = new HashSet<String>(Arrays.asList(dispositivos));
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/gcm/send", this::atender);
        servidor.start();
    }

    /**
     * Inicia el sustituto con la llave de la API y los dispositivos registrados, y dirige a él las peticiones a GCM.
     */
    public static synchronized ServicioGcmLocal iniciar(String llave, String... dispositivos) throws IOException {
        if (actual == null) {
            // Un URL https creado antes de instalar la fábrica conserva el manejador del JDK para los demás hosts.
            final URL httpsDelJdk = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocolo -> !"https".equals(protocolo) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (HOST_GCM.equals(u.getHost())) {
                        return new URL("http", "127.0.0.1", actual.servidor.getAddress().getPort(), u.getFile()).openConnection();
                    }
                    return new URL(httpsDelJdk, u.toExternalForm()).openConnection();
                }
            });
        } else {
            actual.servidor.stop(0);
        }
        actual = new ServicioGcmLocal(llave, dispositivos);
        return actual;
    }

    /** Formularios recibidos con llave válida, en orden de llegada. */
    public synchronized List<Map<String, String>> getRecibidos() {
        return new ArrayList<Map<String, String>>(recibidos);
    }

    private void atender(HttpExchange e) throws IOException {
        String respuesta;
        int codigo = 200;
        if (!("key=" + llave).equals(e.getRequestHeaders().getFirst("Authorization"))) {
            codigo = 401;
            respuesta = "Unauthorized";
        } else {
            Map<String, String> formulario = leerFormulario(e.getRequestBody());
            synchronized (this) {
                recibidos.add(formulario);
            }
            // A missing registration_id also gets Error=NotRegistered in this stub, unlike GCM,
            // which answers Error=MissingRegistration. Any unknown id gets NotRegistered here,
            // even a malformed one that GCM would answer with InvalidRegistration.
            respuesta = dispositivos.contains(formulario.get("registration_id")) ? "id=0:" + System.nanoTime() : "Error=NotRegistered";
        }
        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        e.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private static Map<String, String> leerFormulario(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = is.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        Map<String, String> campos = new LinkedHashMap<String, String>();
        for (String par : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = par.split("=", 2);
            campos.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return campos;
    }
}
