/*
 * Keeps one JSch SFTP session and channel open for the object's lifetime and offers the same
 * operations as the FTP manager. The constructor connects, each method reuses chan, and disconect
 * closes both. If construction fails, the constructor calls disconect itself before rethrowing.
 * Errors are rethrown as plain Exception with the cause's message after "Ref:".
 */
package iam.archivos;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class RemoteFileManager {

    /**
     * Both are set by the constructor and read without null checks by every transfer method.
     */
    Session session = null;
    ChannelSftp chan = null;

    public RemoteFileManager(String servidorRemoto, int puerto ,String usuarioRemoto, String passwordRemoto) throws Exception {
        

        JSch jsch = new JSch();
        try {

            session = jsch.getSession(usuarioRemoto, servidorRemoto, puerto);
            session.setPassword(passwordRemoto);

            java.util.Properties config = new java.util.Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            
            session.connect();
            chan = (ChannelSftp) session.openChannel("sftp");
            chan.connect();

        } catch (JSchException ex) {
            // Releases whatever was opened before the failure, for example a connected session
            // whose channel failed to open.
            disconect();
            throw new Exception("Error al obtener el la sesión del servidor remoto. Ref:"+ex.getMessage());
        }catch(Exception ex){
            disconect();
            throw new Exception("Error al cargar el archivo al servidor remoto. Ref: " + ex.getMessage());
        }
        
       
    }
    
    
    public void disconect() {
        
        // The null checks let this run after a partly failed constructor; the channel is closed
        // before its session.
        if (chan != null) {
                chan.disconnect();
            }

        if (session != null) {
                session.disconnect();
            }

    }

    public boolean getArchivoRemoto(String NombreRutaArchivoRemoto, String NombreRutaArchivoLocal) throws Exception {

        FileOutputStream fos = null;
        boolean archivoCreado = false;

        try {

            
            fos = new FileOutputStream(NombreRutaArchivoLocal, false);
            archivoCreado = true;
            
            // chan.get reports failures by throwing, so there is no boolean to check as in the FTP
            // version; the catch closes the stream and deletes the local file opened here.
            chan.get(NombreRutaArchivoRemoto, fos);
            
            if(fos!=null) fos.close();
            
            return true;
            

        } catch (Exception ex) {
            
            if(fos!=null) fos.close();
            
            if(archivoCreado){
                LocalFileManager.fileDelete(NombreRutaArchivoLocal);
            }
            throw new Exception("Error al obtener el archivo del servidor remoto. Ref: " + ex.getMessage());
        } 
    }
    
    public String[] getListaArchivosRemotos(String rutaCarpetaRemota) throws Exception{
       
       String[] archivos = null;   
        
        @SuppressWarnings("unchecked")
        Vector<ChannelSftp.LsEntry> list = null;
       try{
           
           list = chan.ls(rutaCarpetaRemota + "*.*");
           
           archivos = new String[list.size()];
           
           int c = 0;
           //Populating the array
           for(ChannelSftp.LsEntry entry : list) {
                archivos[c]=entry.getFilename();
                c++;
           }
        
       }catch(Exception ex){
           throw new Exception("Error al obtener el listado de archivos del servidor remoto. Ref: " + ex.getMessage());
       }
        
        return archivos;    
    }
    
    public void deleteArchivoRemoto(String NombreRutaArchivoRemoto) throws Exception{
        try{
            // rm throws SftpException when the file is missing or cannot be removed, so unlike the
            // FTP version a refused deletion is reported.
            chan.rm(NombreRutaArchivoRemoto);
        }catch(Exception ex){
            throw new Exception("Error al eliminar el archivo del servidor remoto. Ref: " + ex.getMessage());
        } 
    }
    
    
    public void uploadArchivoRemoto(String NombreRutaArchivoLocalOrigen, String NombreRutaArchivoRemotoDestino) throws Exception{
        
        BufferedInputStream is = null;
        
        try {
            
            is = new BufferedInputStream(new FileInputStream(NombreRutaArchivoLocalOrigen));
            // put without a mode overwrites any existing remote file; the local stream is closed
            // in finally on both paths.
            chan.put(is, NombreRutaArchivoRemotoDestino);
            

        } catch (Exception ex) {
            throw new Exception("Error al cargar el archivo al servidor remoto. Ref: " + ex.getMessage());
        } finally {
            if (is != null) {
                is.close();
            }
        }
        
    }
    
}
