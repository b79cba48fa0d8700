/*
 * java.util.logging handler that writes each loggable record as a row in a PostgreSQL table, using
 * connection settings read as JSON from configLogToDB.conf. All state is static, so every instance
 * shares one connection, one configuration and one retry clock. The constructor loads the
 * configuration and calls getConection. publish inserts through that connection and, when the
 * connection is missing or an insert fails, asks getConection to reconnect. getConection tries
 * again only after the configured minutes have passed, and it records the server's string mode for
 * escaparSql.
 */
package iam.logger;

import com.google.gson.Gson;

import iam.archivos.FCArchivosException;
import iam.archivos.LocalFileManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class postgresqlHandler extends Handler
{

    /**
     * Shared by every instance; null means there is no connection, and publish then only tries to
     * reconnect.
     */
    static Connection conn=null;
    /**
     * Ruta del archivo de configuración; cada constructor la arma con el nombre del archivo en
     * lib/ext, un nivel arriba del directorio de trabajo.
     */
    static String nombreRutaArchivo="configLogToDB.conf";
    /**
     * Counts constructor calls across all instances; it is used only in the startup message.
     */
    static int numeroLlamados=0;
    static Gson g = new Gson();
    /**
     * Format string taken from the configuration; String.format fills its placeholders with the
     * level name, the message and the record's JSON, in that order.
     */
    static String cadenaInsert=null;
    static archivoConfiguracion ac=null;
    /**
     * Time in milliseconds of the last connection attempt, successful or not; the starting 0 lets
     * the first attempt pass the throttle.
     */
    static long ultimoIntento=0l;
    /**
     * Starts true and is replaced after each successful connection by the server's
     * standard_conforming_strings value.
     */
    static boolean cadenasEstandar=true;
    public postgresqlHandler()
    {
        super();
        
        String strConfiguraciones=null;
        
        numeroLlamados++;
        
        System.out.println("Inicializando iam.gf.loggin.dataBaseHandler "+numeroLlamados+" veces");
        // The configuration path depends on the process working directory; if it cannot be made
        // canonical, the constructor stops and no connection is tried.
        File miDir = new File (".");
        try 
        {
            // Resolves to lib/ext one level above the working directory.
            nombreRutaArchivo=new File(miDir.getCanonicalFile().getParentFile(), "lib" + File.separator + "ext" + File.separator + "configLogToDB.conf").getPath();
            System.out.println("Directorio actual para iam.gf.loggin.dataBaseHandler: "+ nombreRutaArchivo);
        } catch (IOException ex) {
            Logger.getLogger(postgresqlHandler.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        
        try 
        {
        
            System.out.println("Recuperando credenciales de iam.gf.loggin.dataBaseHandler...");
            // A missing or unreadable file ends the constructor through the catch below and leaves
            // the shared ac unchanged; while ac is null, getConection returns at once and nothing
            // is written.
            LocalFileManager lfm=new LocalFileManager(nombreRutaArchivo,false);
            strConfiguraciones = lfm.getContenido();
            
            // Replaces the configuration shared by all instances.
            ac=g.fromJson(strConfiguraciones, archivoConfiguracion.class);
            System.out.println("Credenciales recuperadas de iam.gf.loggin.dataBaseHandler");
            
        
        } catch (FCArchivosException ex)
        {
            System.err.println("Error al obtener las configuraciones de iam.gf.loggin.dataBaseHandler. No se guardará el log en Base de datos. "+ex);
            return;
        }
        //Inicializamos la conexión a la base de datos
        getConection();
        
        
        
    
    }
    
    
    
    
    
    /**
     * Opens the shared connection when a configuration exists and the retry interval has passed,
     * refreshing cadenaInsert and cadenasEstandar; a failure is only printed and leaves conn
     * unchanged.
     */
    private  void getConection()
    {
        //Sin configuración no se intenta la conexión
        if ( ac == null ) return;
        
        Date d =new Date();
        long intentoActual=d.getTime();
        
        long diferencia=intentoActual-ultimoIntento;
        // With ConnectRetryMinutes set to 5, a check 5 min 59 s after the last attempt gives 5
        // through integer division and returns; at 6 minutes it proceeds.
        long diferenciaMinutos=diferencia/60000;
        
        //Solo se reintenta si han transcurrido más minutos que los configurados desde el último intento
        if ( diferenciaMinutos <= ac.getConnectRetryMinutes())
        {
            return;
        }

        try
        {
            System.out.println("Inicializando conexion de iam.gf.loggin.dataBaseHandler con PostgreSQL");

            Class.forName("org.postgresql.Driver");


            String url = "jdbc:postgresql://"+ac.getServer()+":"+ac.getPort()+"/"+ac.getDataBaseName();


            cadenaInsert=ac.getInsertQuery();

            
            // Stamping the time before connecting means a failed attempt also starts the waiting
            // period, so an unreachable server is not retried on every log record.
            ultimoIntento=intentoActual;
            
            conn = DriverManager.getConnection(url,ac.getUser(),ac.getPassword());

            // Read once per connection because escaparSql depends on it for every insert.
            cadenasEstandar=leerCadenasEstandar(conn);

            System.out.println("Conexion con PostgreSQL exitosa.");
        }
        catch (Exception e)
        {
            System.out.println("No se pudo crear la conexión a PostgreSQL de iam.gf.loggin.dataBaseHandler. No se guardará el log en Base de datos. "+e);
        }
    }

    // Indica si el servidor trata las barras invertidas de las cadenas como texto literal
    private static boolean leerCadenasEstandar(Connection c)
    {
        // Any error, or a value other than on, yields false, which makes escaparSql also double
        // backslashes.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SHOW standard_conforming_strings"))
        {
            return rs.next() && "on".equalsIgnoreCase(rs.getString(1));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    // Duplica las comillas simples (y las barras invertidas cuando el servidor las trata como escape) para que el texto no altere la sentencia SQL
    private static String escaparSql(String valor)
    {
        if ( valor == null ) return null;
        String resultado = valor;
        // Example: with cadenasEstandar false, it's a\b becomes it''s a\\b; with it true, only the
        // quote is doubled.
        if ( !cadenasEstandar ) resultado = resultado.replace("\\", "\\\\");
        return resultado.replace("'", "''");
    }

    @Override
    public void publish(LogRecord record) 
    {

       
        if ( conn != null ) 
        {   
          
            String level=record.getLevel().getName();
            String mensaje=record.getMessage();
            
            // The whole LogRecord is serialized with Gson and becomes the third value of the
            // insert.
            String registro=g.toJson(record);
            
            // isLoggable applies the handler's level and filter; records it rejects are not
            // inserted.
            if (isLoggable(record)) 
            {
            

                String consulta=null;

                Statement st = null;

                try 
                {
                    st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);

                    // The values are pasted into the SQL text instead of being bound as
                    // parameters, which is why each one goes through escaparSql first.
                    consulta=String.format(cadenaInsert,escaparSql(level),escaparSql(mensaje),escaparSql(registro));

                    st.execute(consulta);  



                }
                catch (Exception ex) 
                {    
                    // Closing the connection after any insert failure makes the next record
                    // trigger a reconnect; the record that failed is lost.
                    try
                    {
                        conn.close();
                    }
                    catch (Exception e)
                    {

                    }
                    conn=null;
                    System.out.println("No fue posible insertar el registro de log en Base de Datos."+ex);
                    // ultimoIntento still holds the time of the last successful connection, so
                    // this reconnect is skipped when the failure comes within the retry interval;
                    // later records then take the else branch until the interval passes.
                    getConection();
                }
                finally
                {
                    try
                    {
                        if (st != null) st.close();
                    }
                    catch (Exception e)
                    {

                    }
                }

            }
            
        }
        else
        {
            // Records that arrive while there is no connection are dropped; they only trigger a
            // throttled reconnect attempt.
            getConection();
        }

        
    }

    /**
     * Nothing is buffered, because each record is inserted inside publish, so flush has no work.
     */
    @Override
    public void flush() 
    {

    }

    @Override
    public void close()  
    {
        try
        {
            // Closes the connection shared by every instance and ignores errors.
            if ( conn != null ) conn.close();
        }
        catch (Exception e)
        {

        }
    }

}
