package iam.entidades.modulos;

import iam.entidades.Entidad;
import iam.entidades.utilerias.ConsolaDebug;

/**
 * Holds the single argument passed to a Procedimiento; the entity and object accessors read and
 * write the same field.
 */
public class ParametrosProcedimiento {
  private Object objetoParametro;
  
  /**
   * Obejeto para realizar impresiones en consola.
   */
  protected ConsolaDebug consola = new ConsolaDebug();
  
  public ParametrosProcedimiento(Object objetoParametro) {
        this.objetoParametro = objetoParametro;
    }
  
  /**
   * This overload is chosen over the Object one when the static type is Entidad; both store the
   * same value.
   */
  public ParametrosProcedimiento(Entidad entidad) {
        this.objetoParametro = entidad;
    }  
  
  public ParametrosProcedimiento() {
    }
 
  public Entidad getEntidad() {
        // Throws ClassCastException if the stored object is not an Entidad.
        return (Entidad)objetoParametro;
    }

    public void setEntidad(Entidad entidad) {
        this.objetoParametro = entidad;
    }
    
    public Object getObjeto() {
        return objetoParametro;
    }

    public void setObjeto(Object objeto) {
        this.objetoParametro = objeto;
    }

    /**
   * Obtencion de modo depuración.
   * 
   * @return Modo depuración.
   */
  public boolean getModoDebug() {
    return consola.getModoDebug();
  }

  /**
   * Establece si se mostraran impresiones en consola.
   * 
   * @param modoDebug Modo depuración.
   */
  public void setModoDebug(boolean modoDebug) {
    consola.setModoDebug(modoDebug);
  }  
  
  /**
   * Obtiene el objeto de consola.
   * 
   * @return Consola.
   */
  public ConsolaDebug getConsola() {
    return consola;
  }

  /**
   * Establece el objeto de consola.
   * 
   * @param consola Consola.
   */
  public void setConsola(ConsolaDebug consola) {
    this.consola = consola;
  }
  
}
