/*
 * Runs an in-process MINA SSHD server with SFTP once for the whole class and tests two clients
 * against it. The first is the one-call upload and download of FuncionesComunesArchivos; the
 * second is the session-based upload, list, download and delete of RemoteFileManager. Each client
 * checks the bytes that land in the server root or the local folder, then tries a wrong password.
 */
package iam.archivos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SFTP contra un servidor Apache MINA SSHD en 127.0.0.1, en un puerto libre y con raíz bajo target/dominio/config. */
public class SftpTest {

    private static SshServer servidor;
    private static File raiz;
    private static File local;

    @BeforeAll
    public static void iniciarServidor() throws Exception {
        raiz = LocalFileManagerTest.carpeta("sftp-servidor");
        local = LocalFileManagerTest.carpeta("sftp-local");
        servidor = SshServer.setUpDefaultServer();
        servidor.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; the tests read the real one with
        // servidor.getPort() after start.
        servidor.setPort(0);
        // The generated host key is saved to sftp-hostkey.ser and reused on later runs.
        servidor.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File("sftp-hostkey.ser").toPath()));
        // Only the pair usuario and clave is accepted; any other password fails authentication.
        servidor.setPasswordAuthenticator((usuario, password, sesion) -> "usuario".equals(usuario) && "clave".equals(password));
        servidor.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Remote paths resolve under raiz, so "/funciones.bin" is written to raiz/funciones.bin.
        servidor.setFileSystemFactory(new VirtualFileSystemFactory(raiz.getAbsoluteFile().toPath()));
        servidor.start();
    }

    @AfterAll
    public static void detenerServidor() throws Exception {
        servidor.stop();
    }

    private static byte[] aleatorios(int n) {
        byte[] b = new byte[n];
        // Seeding Random with the length makes the data repeatable for each size.
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void subeYBajaConFuncionesComunes() throws Exception {
        FuncionesComunesArchivos fca = new FuncionesComunesArchivos();
        byte[] datos = aleatorios(5000);
        int puerto = servidor.getPort();

        // setArchivoRemoto takes user, host, password and port, while getArchivoRemoto takes user,
        // password, host and port; mixing up the orders would break the connection.
        assertTrue(fca.setArchivoRemoto("/funciones.bin", new ByteArrayInputStream(datos), "usuario", "127.0.0.1", "clave", puerto));
        assertArrayEquals(datos, Files.readAllBytes(new File(raiz, "funciones.bin").toPath()));
        assertTrue(fca.getArchivoRemoto("/funciones.bin", local + "/funciones.bin", "usuario", "clave", "127.0.0.1", puerto));
        assertArrayEquals(datos, Files.readAllBytes(new File(local, "funciones.bin").toPath()));

        Exception ex = assertThrows(Exception.class, () -> fca.getArchivoRemoto("/funciones.bin", local + "/x.bin", "usuario", "otra", "127.0.0.1", puerto));
        assertTrue(ex.getMessage().startsWith("Error al conectar la sesión con el servidor remoto. Ref: Auth fail"), ex.getMessage());
    }

    @Test
    public void remoteFileManagerSubeListaBajaYBorra() throws Exception {
        byte[] datos = aleatorios(3000);
        File origen = new File(local, "origen.dat");
        Files.write(origen.toPath(), datos);

        RemoteFileManager rfm = new RemoteFileManager("127.0.0.1", servidor.getPort(), "usuario", "clave");
        rfm.uploadArchivoRemoto(origen.getPath(), "/remoto.dat");
        // The listing holds bare names, so remoto.dat is looked up without its slash.
        assertTrue(java.util.Arrays.asList(rfm.getListaArchivosRemotos("/")).contains("remoto.dat"));
        assertTrue(rfm.getArchivoRemoto("/remoto.dat", local + "/bajado.dat"));
        assertArrayEquals(datos, Files.readAllBytes(new File(local, "bajado.dat").toPath()));
        rfm.deleteArchivoRemoto("/remoto.dat");
        assertFalse(new File(raiz, "remoto.dat").exists());
        rfm.disconect();

        Exception ex = assertThrows(Exception.class, () -> new RemoteFileManager("127.0.0.1", servidor.getPort(), "usuario", "otra"));
        // This constructor's message has no space after "Ref:", unlike the
        // FuncionesComunesArchivos message above.
        assertTrue(ex.getMessage().startsWith("Error al obtener el la sesión del servidor remoto. Ref:Auth fail"), ex.getMessage());
    }
}
