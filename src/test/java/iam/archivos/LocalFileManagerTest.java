/*
 * Exercises LocalFileManager's text and byte I/O, listing, moving and deleting, plus the gzip
 * round trip, argument checks and free-space reading of FuncionesComunesArchivos. The carpeta
 * helper gives each test an emptied folder, and FtpTest and SftpTest use it too, so results never
 * depend on files left by earlier runs.
 */
package iam.archivos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

public class LocalFileManagerTest {

    /** Carpeta nueva y vacía bajo el directorio de trabajo de las pruebas (target/dominio/config). */
    static File carpeta(String nombre) throws Exception {
        // The path is relative, so it resolves against the process working directory.
        File dir = new File("pruebas-archivos/" + nombre);
        FileUtils.deleteDirectory(dir);
        Files.createDirectories(dir.toPath());
        return dir;
    }

    @Test
    public void creaEscribeLeeListaMueveYBorraArchivos() throws Exception {
        File dir = carpeta("local");
        String texto = dir + "/notas.txt";

        // With true the constructor accepts a file that does not exist yet; with false a missing
        // file raises FCArchivosException, as the end of this test checks.
        LocalFileManager lfm = new LocalFileManager(texto, true);
        lfm.setContenido("primera\nsegunda");
        // Reading returns each line followed by CRLF, so "primera\nsegunda" comes back as two
        // CRLF-terminated lines, while the file on disk keeps the single LF, as the check after
        // the move shows.
        assertEquals("primera\r\nsegunda\r\n", new LocalFileManager(texto, false).getContenido());

        // Zero, 0xff, CR and LF bytes show that the byte path writes and reads them with no text
        // conversion.
        byte[] bytes = {0, 1, (byte) 0xff, 13, 10};
        new LocalFileManager(dir + "/datos.bin", true).setContenido(bytes);
        assertArrayEquals(bytes, new LocalFileManager(dir + "/datos.bin", false).getContenidoBytes());

        new File(dir, "subcarpeta").mkdir();
        // The subfolder is left out of the list, and the list is sorted so the comparison does not
        // depend on listing order.
        String[] lista = LocalFileManager.getFileList(dir.getPath());
        Arrays.sort(lista);
        assertArrayEquals(new String[] {"datos.bin", "notas.txt"}, lista);

        LocalFileManager.fileMove(texto, dir + "/movido.txt");
        assertFalse(new File(texto).exists());
        assertEquals("primera\nsegunda", new String(Files.readAllBytes(new File(dir, "movido.txt").toPath()), StandardCharsets.UTF_8));
        LocalFileManager.fileDelete(dir + "/movido.txt");
        assertFalse(new File(dir, "movido.txt").exists());

        FCArchivosException ex = assertThrows(FCArchivosException.class, () -> new LocalFileManager(texto, false));
        assertEquals("El archivo " + texto + " no existe.", ex.getMessage());
        assertThrows(Exception.class, () -> LocalFileManager.getFileList(dir + "/no-existe"));
    }

    @Test
    public void comprimeYDescomprimeGzip() throws Exception {
        File dir = carpeta("gzip");
        File original = new File(dir, "original.txt");
        // Two hundred copies of one line compress well, so the gzip output must be shorter than
        // the input.
        byte[] contenido = "línea de prueba\n".repeat(200).getBytes(StandardCharsets.UTF_8);
        Files.write(original.toPath(), contenido);
        FuncionesComunesArchivos fca = new FuncionesComunesArchivos();

        byte[] comprimido = IOUtils.toByteArray(fca.getStreamComprimido(original.getPath()));
        assertTrue(comprimido.length < contenido.length);
        File gz = new File(dir, "original.txt.gz");
        Files.write(gz.toPath(), comprimido);
        try (InputStream is = fca.getStreamDescomprimido(gz.getPath())) {
            assertArrayEquals(contenido, IOUtils.toByteArray(is));
        }

        assertEquals("La ruta del archivo a comprimir no puede estar vacía.", assertThrows(Exception.class, () -> fca.getStreamComprimido("")).getMessage());
        assertEquals("La ruta del archivo a comprimir no puede ser nulo.", assertThrows(Exception.class, () -> fca.getStreamComprimido(null)).getMessage());
        assertEquals("La ruta del archivo GZIP no puede estar vacía.", assertThrows(Exception.class, () -> fca.getStreamDescomprimido("")).getMessage());
        assertEquals("La ruta del archivo GZIP no puede ser nulo.", assertThrows(Exception.class, () -> fca.getStreamDescomprimido(null)).getMessage());

        double libres = fca.getFreeDiskSpaceMB(dir.getPath());
        // Free space is compared in whole MB with a 64 MB tolerance, because it can change between
        // the two readings; 10,737,418,240 free bytes, for example, give 10240 MB.
        assertEquals(dir.getFreeSpace() / 1024 / 1024, libres, 64);
        assertTrue(libres > 0);
    }
}
