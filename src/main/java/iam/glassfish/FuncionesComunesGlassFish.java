/*
 * Looks up resources in the application server's JNDI naming service and turns lookup failures
 * into an FCGlassFishException. Each lookup creates its own InitialContext through
 * getInitialContext and closes it in a finally block through cerrarContexto, so no context is kept
 * between calls. getDataSource casts the found object to a DataSource. Both getJNDI overloads
 * expect the bound value to be a String, and the second one also parses that string as JSON into
 * the requested class with Gson.
 */
package iam.glassfish;

import com.google.gson.Gson;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public  class FuncionesComunesGlassFish 
{
        
    
    public InitialContext getInitialContext() throws FCGlassFishException
    {
        InitialContext cxt = null;
        try 
        {
            cxt = new InitialContext();
        } catch (NamingException ex) 
        {   
            throw new FCGlassFishException("Error al obtener el Contexto Inicial: "+ ex);        
        }
        if ( cxt == null ) 
        {
            throw new FCGlassFishException("Error al obtener el DataSource: InitialContext NULO.");
        }
        
        return cxt;
    }
    
    
    
    /** Libera el contexto de una búsqueda; un error al cerrarlo no afecta lo ya obtenido. */
    private void cerrarContexto(InitialContext cxt)
    {
        try
        {
            if ( cxt != null ) cxt.close();
        } catch (NamingException ex)
        {
        }
    }
    
    public  DataSource getDataSource(String nombrePool) throws FCGlassFishException
    {
        
        DataSource ds = null;
        
        InitialContext cxt = getInitialContext();
        
        try 
        {
            // A name bound to something that is not a DataSource makes this cast throw
            // ClassCastException, which this catch does not wrap.
            ds = (DataSource) cxt.lookup( nombrePool );
        } catch (NamingException ex) 
        {   
            throw new FCGlassFishException("Error al obtener el DataSource. No existe el recurso "+nombrePool+". "+ ex);        
        }
        finally
        {
            cerrarContexto(cxt);
        }
        // A null result is reported as an error instead of being handed to the caller.
        if ( ds == null ) 
        {
            throw new FCGlassFishException("Error al obtener el DataSource "+nombrePool+". DataSource NULO.");
        }
        
        return ds;
    }
  

    public String getJNDI(String nombreJNDI) throws FCGlassFishException
    {
        InitialContext ic=null;
        String valor=null;
        try
        {
            ic= getInitialContext();
            // Catching Exception here also wraps a ClassCastException when the bound object is not
            // a String, so callers only see FCGlassFishException.
            valor = (String) ic.lookup(nombreJNDI);   
            return valor;

        }
        catch (Exception e)
        {
            throw new FCGlassFishException("Error al obtener el JNDI "+nombreJNDI+"."+e);
        }
        finally
        {
            cerrarContexto(ic);
        }
    }

    public Object getJNDI(String nombreJNDI, Class target) throws FCGlassFishException
    {
        InitialContext ic=null;
        String valor=null;
        Gson g = new Gson();
        try
        {
            ic= getInitialContext();
            valor = (String) ic.lookup(nombreJNDI);   
            // Gson builds an instance of target from the JSON text; a null value gives null, and
            // malformed JSON is wrapped by the catch below.
            Object objeto=g.fromJson(valor, target);
            return objeto;

        }
        catch (Exception e)
        {
            throw new FCGlassFishException("Error al obtener el JNDI "+nombreJNDI+"."+e);
        }
        finally
        {
            cerrarContexto(ic);
        }
    }

}
