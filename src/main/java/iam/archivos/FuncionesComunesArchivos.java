/*
 * Stateless file helpers: gzip decompression of a file into a stream, gzip compression of a file
 * into an in-memory stream, one-shot SFTP download and upload, and a free-space check. Each SFTP
 * method builds its own JSch session, connects it, opens an sftp channel, transfers, and then
 * disconnects the channel and the session in a finally block, so no connection outlives the call.
 * Both SFTP methods return true or throw; they never return false.
 */
package iam.archivos;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FuncionesComunesArchivos {

    /**
     * Returns an open GZIPInputStream that the caller must close. A missing file and a file
     * without a valid gzip header give the same message, because the constructor reads the header
     * and FileNotFoundException is an IOException.
     */
    public InputStream getStreamDescomprimido(String archivoGZIP) throws Exception {

        GZIPInputStream gzipInputStream = null;

        if (archivoGZIP != null) {
            if ("".equals(archivoGZIP)) {
                throw new Exception("La ruta del archivo GZIP no puede estar vacía.");
            }
        } else {
            throw new Exception("La ruta del archivo GZIP no puede ser nulo.");
        }
        try {
            gzipInputStream = new GZIPInputStream(new FileInputStream(archivoGZIP));
        } catch (IOException ex) {
            throw new Exception("No se pudo abrir el archivo GZIP.");
        }

        return gzipInputStream;
    }

    /**
     * Compresses the whole file into a byte array and returns a stream over it, so memory use
     * grows with the compressed size and the returned stream needs no file handle.
     */
    public InputStream getStreamComprimido(String archivoToZip) throws Exception {

        GZIPOutputStream gzipOutputStream = null;
        FileInputStream fis = null;

        if (archivoToZip != null) {

            if ("".equals(archivoToZip)) {
                throw new Exception("La ruta del archivo a comprimir no puede estar vacía.");
            }

        } else {
            throw new Exception("La ruta del archivo a comprimir no puede ser nulo.");
        }

        try {
            fis = new FileInputStream(archivoToZip);
        } catch (FileNotFoundException fileNotFoundException) {
            throw new Exception("No se pudo abrir el archivo TXT.");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            gzipOutputStream = new GZIPOutputStream(baos);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; chunks of up to 1024 bytes are
            // compressed as they arrive.
            while ((len = fis.read(buf)) > 0) {
                gzipOutputStream.write(buf, 0, len);
            }

            // finish writes the gzip trailer; without it the byte array taken below would hold an
            // incomplete gzip stream.
            gzipOutputStream.finish();

        } catch (IOException ex) {
            throw new Exception("No se pudo crear el archivo GZIP.");
        } finally {
            fis.close();
        }

        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * The parameters come in the order usuario, contraseña, servidor, puerto, while
     * setArchivoRemoto takes usuario, servidor, contraseña, so swapped arguments would pass the
     * password as the host. The local file is truncated before the download and is left as written
     * if the transfer fails.
     */
    public boolean getArchivoRemoto(String NombreRutaArchivoRemoto, String NombreRutaArchivoLocal, String usuario, String contraseña, String servidor, int puerto) throws Exception {

        JSch jsch = new JSch();
        Session session = null;
        FileOutputStream fos = null;
        ChannelSftp chan = null;

        try {

            session = jsch.getSession(usuario, servidor, puerto);
            session.setPassword(contraseña);

            java.util.Properties config = new java.util.Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);

        } catch (JSchException ex) {
            throw new Exception("Error al obtener el la sesión del servidor remoto. Ref:" + ex.getMessage());
        }

        try {

            session.connect();
            chan = (ChannelSftp) session.openChannel("sftp");
            chan.connect();

            fos = new FileOutputStream(NombreRutaArchivoLocal, false);

            chan.get(NombreRutaArchivoRemoto, fos);

        } catch (JSchException ex) {
            throw new Exception("Error al conectar la sesión con el servidor remoto. Ref: " + ex.getMessage());
        } catch (FileNotFoundException ex) {
            throw new Exception("Error al conectar la sesión con el servidor remoto. Ref: " + ex.getMessage());
        } catch (Exception ex) {
            throw new Exception("Error al conectar la sesión con el servidor remoto. Ref: " + ex.getMessage());
        } finally {

            // The channel is closed before its session, and then the local stream; each null check
            // covers a failure before that object was created.
            if (chan != null) {
                chan.disconnect();
            }

            if (session != null) {
                session.disconnect();
            }

            if (fos != null) {
                fos.close();
            }

        }

        return true;
    }

    /**
     * The caller's stream is read but not closed here. Only JSchException is wrapped: an
     * SftpException from put reaches the caller unchanged, after the finally block has
     * disconnected.
     */
    public boolean setArchivoRemoto(String NombreRutaArchivoRemoto, InputStream is, String usuario, String servidor, String contraseña, int puerto) throws Exception {

        JSch jsch = new JSch();
        Session session = null;
        ChannelSftp chan = null;

        try {

            session = jsch.getSession(usuario, servidor, puerto);
            session.setPassword(contraseña);

            java.util.Properties config = new java.util.Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);

        } catch (JSchException ex) {
            throw new Exception("Error al obtener el la sesión del servidor remoto. Ref:" + ex.getMessage());
        }

        try {
            session.connect();
            chan = (ChannelSftp) session.openChannel("sftp");
            chan.connect();
            System.out.println("ARC   " + NombreRutaArchivoRemoto);
            chan.put(is, NombreRutaArchivoRemoto);

        } catch (JSchException ex) {
            throw new Exception("Error al conectar la sesión con el servidor remoto. Ref: " + ex.getMessage());
        } finally {

            if (chan != null) {
                chan.disconnect();
            }

            if (session != null) {
                session.disconnect();
            }
        }

        return true;
    }

    public double getFreeDiskSpaceMB(String unidad) {

        File disk = new File(unidad);
        // The division works on long values before widening, so fractions of a megabyte are
        // dropped. For example, 1,572,864 free bytes gives 1536 and then 1, returned as 1.0 rather
        // than 1.5. A path that names no partition gives 0.
        double freeSpaceMB = (disk.getFreeSpace() / 1024) / 1024; //Espacio libre total en MB

        return freeSpaceMB;
    }

}
