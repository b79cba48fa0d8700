/*
 * Keeps one logged-in FTP session open for the object's lifetime, using Apache Commons Net. The
 * constructor connects and logs in, each transfer method reuses that client, and disconect logs
 * out and closes it. The client field is the only shared state, so the constructor must have
 * returned before any other method is called. Every method turns what it catches into a plain
 * Exception whose message appends the cause's message after "Ref:".
 */
package iam.archivos;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPRemoteFileManager2 {

    /**
     * Assigned by the constructor; the transfer methods call it without a null check.
     */
    FTPClient client = null;

    public FTPRemoteFileManager2(String servidorRemoto, String usuarioRemoto, String passwordRemoto) throws Exception {
        

        client = new FTPClient();
        try {
            client.connect(servidorRemoto);
            boolean login = client.login(usuarioRemoto, passwordRemoto);
            // login reports rejected credentials by returning false rather than throwing, so the
            // socket is closed here before failing.
            if (!login) {
                client.disconnect();
                throw new Exception("Error al loguear el usuario y password en el servidor remoto.");
            }
        } catch (IOException ex) {
            throw new Exception("Error al obtener el la sesión del servidor remoto. Ref:"+ex.getMessage());
        }catch(Exception ex){
            throw new Exception("Error al obtener el la sesión del servidor remoto. Ref: " + ex.getMessage());
        }
        
       
    }
    
    
    public void disconect() throws Exception {
        
         try{
            if(client!=null){
                client.logout();
                client.disconnect();
            } 
            
        }catch(IOException ex){
            throw new Exception("Error al cerrar la conexion.");
        }
    }

    /**
     * Downloads in binary passive mode into a local path, truncating any existing local file. It
     * returns true or throws, never false. On failure the local file it opened is passed to
     * LocalFileManager.fileDelete, so no partial copy is kept.
     */
    public boolean getArchivoRemoto(String NombreRutaArchivoRemoto, String NombreRutaArchivoLocal) throws Exception {

        FileOutputStream fos = null;
        boolean archivoCreado = false;

        try {

            
            fos = new FileOutputStream(NombreRutaArchivoLocal, false);
           

            // Set only once the local file is open, so a failure to open it does not delete a file
            // this call never touched.
            archivoCreado = true;
            
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);

            // retrieveFile signals a server refusal by returning false; the reply string carries
            // the server's reason into the message.
            if (!client.retrieveFile(NombreRutaArchivoRemoto, fos)) {
                throw new Exception("El servidor rechazó la descarga. " + client.getReplyString());
            }
            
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
        
       try{
           
           // The listNames result is returned unchanged, and that library call can return null
           // when no listing is obtained, so callers must handle null as well as an empty array.
           archivos = client.listNames(rutaCarpetaRemota);
        
       }catch(Exception ex){
           throw new Exception("Error al obtener el listado de archivos del servidor remoto. Ref: " + ex.getMessage());
       }  
           
        return archivos;    
    }
    
    public void deleteArchivoRemoto(String NombreRutaArchivoRemoto) throws Exception{
        try{
            // The boolean from deleteFile is not checked, so a deletion the server refuses returns
            // normally; only thrown exceptions are reported.
            client.deleteFile(NombreRutaArchivoRemoto);
        }catch(Exception ex){
            throw new Exception("Error al eliminar el archivo del servidor remoto. Ref: " + ex.getMessage());
        } 
    }
    
    
    public void uploadArchivoRemoto(String NombreRutaArchivoLocalOrigen, String NombreRutaArchivoRemotoDestino) throws Exception{
        
        BufferedInputStream is = null;
        
        try {
            
            is = new BufferedInputStream(new FileInputStream(NombreRutaArchivoLocalOrigen));
            
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();
            // storeFile returns false when the server refuses the upload; the finally block closes
            // the local stream on both paths.
            if (!client.storeFile(NombreRutaArchivoRemotoDestino , is)) {
                throw new Exception("El servidor rechazó la carga. " + client.getReplyString());
            }
            

        } catch (Exception ex) {
            throw new Exception("Error al cargar el archivo al servidor remoto. Ref: " + ex.getMessage());
        } finally {
            if (is != null) {
                is.close();
            }
        }
        
    }
    
}
