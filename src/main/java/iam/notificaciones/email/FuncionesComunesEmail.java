package iam.notificaciones.email;

import com.google.gson.Gson;

import iam.basedatos.FCBaseDatosException;
import iam.basedatos.FuncionesComunesBaseDatos;
import iam.glassfish.FCGlassFishException;
import iam.glassfish.FuncionesComunesGlassFish;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;

/**
 * Clase que contiene funciones comunes para el manejo de notificaciones por correo electrónico, como obtener credenciales o manejar archivos.
 * 
 */
public class FuncionesComunesEmail 
{


    /**
            El método getCredencialesEmail obtiene las credenciales de un usuario de correo electrónico de la base de datos.

    @param ds Objeto {@code javax.sql.DataSource} que indica la base de datos en la cuál se debe consultar el JSON que contiene las credenciales.
    @param nombreParametroSistema Nombre del parámetro de sistema en la base de datos que indica que se obtendrán las credenciales de correo electrónico.
    @return CredencialesEmail Objeto {@code CredencialesEmail} que contiene las credenciales del usuario indicado en el parámetro.
    @throws iam.notificaciones.email.EmailException
    */
    public CredencialesEmail getCredencialesEmail(DataSource ds, String nombreParametroSistema) throws EmailException
    {
        String credencial=null;
        
        FuncionesComunesBaseDatos fcbd= new FuncionesComunesBaseDatos();
        try
        {
            credencial=fcbd.getParametroSistema(ds, nombreParametroSistema);
        }
        catch (FCBaseDatosException ex)
        {
            throw new EmailException("Error al obtener las credenciales de Email. "+ex);
        }
        
        Gson g = new Gson();
        CredencialesEmail credencialesEmail=null;
        try
        {
            // A null or empty parameter gives a null result rather than an exception, so callers
            // must check for null.
            credencialesEmail = g.fromJson(credencial, CredencialesEmail.class);
        }
        catch (Exception ex )
        {
            throw new EmailException("Error al obtener las credenciales de Email."+ex);
        }
     
        return credencialesEmail;
    }
    
    
    
       /**
            El método getCredencialesEmailGF obtiene las credenciales de un usuario de correo electrónico del JNDI del servidor de aplicaciones.

    @param nombreJNDI Nombre del parámetro de JNDI que indica que se obtendrán las credenciales de correo electrónico.
    @return CredencialesEmail Objeto {@code CredencialesEmail} que contiene las credenciales del usuario indicado en el parámetro.
    @throws iam.notificaciones.email.EmailException 
    */
    public CredencialesEmail getCredencialesEmailGF(String nombreJNDI) throws EmailException
    {
        String credencial=null;
        
        FuncionesComunesGlassFish fcgf=new FuncionesComunesGlassFish();
        try
        {
            credencial=fcgf.getJNDI(nombreJNDI);
        }
        catch (FCGlassFishException ex)
        {
            throw new EmailException("Error al obtener las credenciales de Email. "+ex);
        }
        
        Gson g = new Gson();
        CredencialesEmail credencialesEmail=null;
        try
        {
            // Same null rule: an empty JNDI value yields null credentials, not an EmailException.
            credencialesEmail = g.fromJson(credencial, CredencialesEmail.class);
        }
        catch (Exception ex )
        {
            throw new EmailException("Error al obtener las credenciales de Email."+ex);
        }
     
        return credencialesEmail;
    }

    
    /**
        Convierte un archivo recibido en un objeto InputStream (por ejemplo al cargarlo desde un formulario web) en un objeto File.
    @param in Objeto InputStream que contiene el archivo deseado a convertir.
    @param fileName Nombre del archivo en la forma {nombre}.{extensión}. Por ejemplo MiArchivo.txt
    @return File Objeto File que contiene el archivo
    */
   public static File stream2file (InputStream in, String fileName) throws IOException {
        // Splits only at the last dot, so "a.b.txt" gives the suffix ".txt"; a name with no dot
        // gives a temporary file with no extension.
        String[] partes=fileName.split("\\.(?=[^\\.]+$)");
        File tempFile = File.createTempFile("file", partes.length > 1 ? "." + partes[1] : "");
        // The temporary file is removed only when the JVM exits, so files pile up on a server that
        // runs for a long time.
        tempFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            // The input stream is not closed here; the caller keeps ownership of it.
            IOUtils.copy(in, out);
        }
        return tempFile;
    }
    
    
}
