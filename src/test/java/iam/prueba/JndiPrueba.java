package iam.prueba;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

/** Enlaza valores en el JNDI en memoria de las pruebas (simple-jndi, ver jndi.properties). */
public class JndiPrueba {

    public static void enlazar(String nombre, Object valor) throws Exception {
        InitialContext ic = new InitialContext();
        // Only the segment before the first '/' is created. With i > 0, a name with no slash or a
        // leading slash skips it.
        int i = nombre.indexOf('/');
        if (i > 0) {
            try {
                ic.lookup(nombre.substring(0, i));
            } catch (NameNotFoundException ex) {
                ic.createSubcontext(nombre.substring(0, i));
            }
        }
        // rebind replaces an existing binding, so tests can bind the same name again.
        ic.rebind(nombre, valor);
    }
}
