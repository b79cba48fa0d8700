/*
 * Starts an embedded Apache FtpServer with one user whose home is a fresh folder, then drives
 * FTPRemoteFileManager2 through upload, list, download and delete. Each copy is compared byte for
 * byte, both on the server's disk and locally. The test ends with the error cases and a failed
 * login. The finally block stops the server even when an assertion fails, so the port is freed for
 * later runs.
 */
package iam.archivos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;

/**
 * FTP contra un servidor Apache FtpServer en 127.0.0.1:21, el puerto por omisión que usa
 * FTPRemoteFileManager2 (las pruebas corren como root).
 */
public class FtpTest {

    @Test
    public void subeListaBajaYBorraUnArchivoBinarioSinCambios() throws Exception {
        File raiz = LocalFileManagerTest.carpeta("ftp-servidor");
        File local = LocalFileManagerTest.carpeta("ftp-local");
        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        escucha.setPort(21);
        fabrica.addListener("default", escucha.createListener());
        UserManager usuarios = new PropertiesUserManagerFactory().createUserManager();
        BaseUser usuario = new BaseUser();
        usuario.setName("usuario");
        usuario.setPassword("clave");
        usuario.setHomeDirectory(raiz.getAbsolutePath());
        // WritePermission lets the user store and delete files; without it the upload and delete
        // steps would be refused.
        usuario.setAuthorities(Collections.singletonList(new WritePermission()));
        usuarios.save(usuario);
        fabrica.setUserManager(usuarios);
        FtpServer servidor = fabrica.createServer();
        servidor.start();
        try {
            byte[] texto = new byte[4096];
            for (int i = 0; i < texto.length; i++) {
                // Every third byte is CR, the next is LF and the next is its own index cast to a
                // byte, so indexes 0, 1 and 2 give 13, 10 and 2, and index 258 gives 2. Mixing
                // line-end bytes with other values means any line-ending conversion in transit
                // would change the gzip bytes compared below.
                texto[i] = (byte) (i % 3 == 0 ? '\r' : i % 3 == 1 ? '\n' : i);
            }
            Files.write(new File(local, "datos.txt").toPath(), texto);
            byte[] gz = IOUtils.toByteArray(new FuncionesComunesArchivos().getStreamComprimido(local + "/datos.txt"));
            Files.write(new File(local, "datos.gz").toPath(), gz);

            FTPRemoteFileManager2 ftp = new FTPRemoteFileManager2("127.0.0.1", "usuario", "clave");
            ftp.uploadArchivoRemoto(local + "/datos.gz", "datos.gz");
            assertArrayEquals(gz, Files.readAllBytes(new File(raiz, "datos.gz").toPath()));
            // The name may come back with or without a leading slash, so every slash is removed
            // before comparing.
            assertEquals("[datos.gz]", java.util.Arrays.toString(ftp.getListaArchivosRemotos("/")).replace("/", ""));

            assertTrue(ftp.getArchivoRemoto("datos.gz", local + "/bajado.gz"));
            assertArrayEquals(gz, Files.readAllBytes(new File(local, "bajado.gz").toPath()));
            ftp.deleteArchivoRemoto("datos.gz");
            assertFalse(new File(raiz, "datos.gz").exists());
            // A failed download must throw and must also leave no local file behind, as the next
            // assertion checks.
            assertThrows(Exception.class, () -> ftp.getArchivoRemoto("no-existe.gz", local + "/faltante.gz"));
            assertFalse(new File(local, "faltante.gz").exists());
            assertThrows(Exception.class, () -> ftp.uploadArchivoRemoto(local + "/datos.gz", "no-existe/datos.gz"));
            ftp.disconect();

            // A wrong password already fails in the constructor, and the message nests the login
            // error after "Ref: ".
            Exception ex = assertThrows(Exception.class, () -> new FTPRemoteFileManager2("127.0.0.1", "usuario", "otra"));
            assertEquals("Error al obtener el la sesión del servidor remoto. Ref: Error al loguear el usuario y password en el servidor remoto.", ex.getMessage());
        } finally {
            servidor.stop();
        }
    }
}
