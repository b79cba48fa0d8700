/*
 * Wraps one local file chosen at construction. The constructor checks that the file exists,
 * optionally creating it empty, and the instance methods read it as text or bytes or overwrite it
 * with either. The static methods work on paths directly: they list a directory's files, move a
 * file by copying then deleting, and delete a file if present; both remote managers use fileDelete
 * to discard a partial download. Instance methods print the cause to standard output and throw
 * FCArchivosException, while the static ones throw plain Exception.
 */
package iam.archivos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class LocalFileManager {
    
    /**
     * Target of every instance method; pathArchivo is used only in error messages.
     */
    File archivo;
    String pathArchivo;

    public LocalFileManager(String rutaNombreArchivo, boolean crearSiNoExiste) throws FCArchivosException{
        
        archivo = new File(rutaNombreArchivo);
        
        // With crearSiNoExiste false a missing file is an error; with true an empty file is
        // created. createNewFile returns false if the file appeared after the exists check, and
        // throws IOException when the parent directory is missing.
        if(!archivo.exists()){
            if(!crearSiNoExiste)
                throw new FCArchivosException("El archivo "+ rutaNombreArchivo +" no existe.");
                
            try {
                if(!archivo.createNewFile())
                    throw new FCArchivosException("Error al crear el archivo "+ rutaNombreArchivo +".");
            } catch (IOException ex) {
                System.out.println("Error al crear el archivo "+ rutaNombreArchivo +". "+ ex);
                throw new FCArchivosException("Error al crear el archivo "+ rutaNombreArchivo +".");
            }
        }
        
        pathArchivo = rutaNombreArchivo;
        
        
    }
    
    /**
    * @return el contenido del archivo, con cada linea terminada en \r\n
    */    
    public String getContenido() throws FCArchivosException{
        FileReader fr = null;
        BufferedReader reader = null;
        String linea;
        StringBuilder sb = new StringBuilder();
        try{
        try{
            fr = new FileReader(archivo);
            reader=new BufferedReader(fr);
            
        }catch(FileNotFoundException ex){
            System.out.println("Error al leer el archivo "+pathArchivo+". "+ex);
            throw new FCArchivosException("Error al leer el archivo "+pathArchivo);            
        }
        try{
            linea=reader.readLine();
        }catch(IOException ex){
            System.out.println("Error al leer el archivo "+pathArchivo+". "+ex);
            throw new FCArchivosException("Error al leer el archivo "+pathArchivo);
        }
        // Every line gets "\r\n" whatever its original ending. A file holding "a", LF, "b" with no
        // final newline comes back as "a\r\nb\r\n", and an empty file as an empty string.
        // FileReader decodes with the platform default charset.
        while(linea != null){
            sb.append(linea + "\r\n");
            try{
                linea=reader.readLine();
            }catch(IOException ex){
                System.out.println("Error al leer el archivo "+pathArchivo+". "+ex);
                throw new FCArchivosException("Error al leer el archivo "+pathArchivo);
            }
        }
        return sb.toString();
        }finally{
            // Closing reader already closes fr, so the second close has no effect. Close failures
            // are logged, not thrown, so they never replace the method's result or exception.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException ex) {
                System.out.println("Error al cerrar los streams.");
                Logger.getLogger(LocalFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void setContenido(String contenido) throws FCArchivosException{
        FileWriter fichero = null;
        PrintWriter pw = null;

        try{
            
            // FileWriter without an append flag truncates the file, so the whole content is
            // replaced; text is encoded in the platform default charset.
            fichero = new FileWriter(archivo);
            pw = new PrintWriter(fichero);
            // PrintWriter does not throw on write errors and checkError is not consulted, so the
            // catch only sees failures to open the file.
            pw.print(contenido);
            
        }catch(Exception ex){
            System.out.println("Error al escribir el archivo "+pathArchivo+". "+ex);
            throw new FCArchivosException("Error al escribir el archivo "+pathArchivo);
        }
        finally {
            try {
                // Nuevamente aprovechamos el finally para 
                // asegurarnos que se cierra el fichero.
                if (fichero != null) {
                    // fichero is closed first, which flushes what print passed to it; pw.close
                    // then closes a writer that is already closed.
                    fichero.close();
                }
                if(pw != null)
                    pw.close();
            } catch (Exception e2) {
                System.out.println("Error al cerrar los streams de escritura del archivo "+pathArchivo+". "+e2);
            }
        }
    }
    
    public void setContenido(byte[] contenido) throws FCArchivosException{
        
        FileOutputStream fos = null;

        try{
            
            // Overwrites the file with the bytes unchanged. A null array makes write throw
            // NullPointerException, which the catch turns into FCArchivosException.
            fos = new FileOutputStream(archivo);
            fos.write(contenido);
            
        }catch(Exception ex){
            System.out.println("Error al escribir el archivo "+pathArchivo+". "+ex);
            throw new FCArchivosException("Error al escribir el archivo "+pathArchivo);
        }
        finally {
            try {
                // Nuevamente aprovechamos el finally para 
                // asegurarnos que se cierra el fichero.
                if (fos != null) {
                    fos.close();
                }
                
            } catch (Exception e2) {
                System.out.println("Error al cerrar los streams de escritura del archivo "+pathArchivo+". "+e2);
            }
        }
    }
    
    /**
    * @return el contenido del archivo como arreglo de bytes
    */    
    public byte[] getContenidoBytes() throws FCArchivosException{
        
        byte[] bytes;
        InputStreamReader isr = null;
        
        try{
            
            try{
                // The file is opened and closed at once only to check that it can be opened, so a
                // missing file gets this message. isr is then set to null so the finally block
                // does not close it twice.
                isr=new FileReader(archivo);
                isr.close();
                isr = null;
            }catch(FileNotFoundException ex){
                System.out.println("Error al leer el archivo "+pathArchivo+". "+ex);
                throw new FCArchivosException("Error al leer el archivo "+pathArchivo);            
            }catch(IOException ex){
                System.out.println("Error al leer el archivo "+pathArchivo+". "+ex);
                throw new FCArchivosException("Error al leer el archivo "+pathArchivo);            
            }
            
            try{
                bytes = FileUtils.readFileToByteArray(archivo);
            }catch(IOException ex){
                System.out.println("Error al leer el archivo "+pathArchivo+". "+ex);
                throw new FCArchivosException("Error al leer el archivo "+pathArchivo);            
            }
            
            return bytes;
            
        }finally{
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException ex) {
                System.out.println("Error al cerrar los streams.");
                Logger.getLogger(LocalFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
    }
    
    public static String[] getFileList(String path) throws Exception{

        //Creamos un objeto File que se asocia al directorio
        File directorio = new File(path);
        String lista[];
        //Miramos si existe el directorio
        if (directorio.isDirectory()) {

        //Obtenemos todos los archivos incluidos en el directorio
        File archivos[] = directorio.listFiles();

        // Creaims un arrayList que contendra todos los ficheros del directorio
        ArrayList<String>  arreglo = new ArrayList<String>(); 
        
        //Solo file
        for (File f : archivos) {
            // Only regular files are kept, as bare names without the directory, and subdirectories
            // are skipped. An empty directory gives an empty array, and the order is whatever
            // listFiles returns.
            if (f.isFile()) {
                arreglo.add(f.getName());
            }
        }

        lista = new String[arreglo.size()];
        arreglo.toArray(lista);
        } else {
            throw new Exception("El directorio "+ path +" no existe.");
        }

        // Retornamos el listado de archivos
        return lista;
    }
    
    public static void fileMove(String sourceFile, String destinationFile) throws Exception{
        try{
            
            
                File inFile = new File(sourceFile);
                File outFile = new File(destinationFile);

                // Copies one byte per unbuffered read and write and overwrites any destination;
                // because it copies rather than renames, it also works across file systems.
                // try-with-resources closes both streams before the delete below, since an open
                // source file can block deletion on some platforms.
                try (FileInputStream in = new FileInputStream(inFile);
                        FileOutputStream out = new FileOutputStream(outFile)) {
                    int c;
                    while((c = in.read()) != -1){
                        out.write(c);
                    }
                }
                
                
                // The delete result is not checked, so the source can remain after a successful
                // copy. An I/O failure during the copy leaves the source in place beside a partial
                // destination.
                if(inFile.exists()){
                    inFile.delete();
                }
            
            
        }catch (IOException e){
            System.err.println("Hubo un error de entrada/salida!!!");
          throw new Exception("No se pudo mover el archivo. Error: " + e.getMessage());
        }
    }
    
    public static void fileDelete(String sourceFile) throws Exception{
         File file = new File(sourceFile);
         
         // A missing file is a no-op and the delete result is not checked; File.delete removes a
         // directory only if it is empty.
         if(file.exists()){
             
             file.delete();
         }
    }

    
}
