package iam.entidades.modulos;

import iam.entidades.administracion.AdministradorEntidadBaseDatosException;

/**
 * Excepción usada en los módulos de entidades.
 */
public class ModeloModuloEntidadesException extends Exception {

  /**
   * Cadena de seguimiento CAJA NEGRA.
   */
  protected StringBuilder cadenaSeguimiento = new StringBuilder();

  /**
   * Obtiene la cadena de seguimiento con todas las excepciones.
   *
   * @return Cadena de seguimiento.
   */
  public String getCadenaSeguimiento() {
    // The class name comes first, so a chained trace shows which exception type added each
    // segment.
    return this.getClass().getCanonicalName() + ": " + cadenaSeguimiento.toString();
  }

  /**
   * Código de error que identifica la categoría del error.
   */
  protected String codigoError;

  public String getCodigoError() {
    return codigoError;
  }

  public void setCodigoError(String codigoError) {
    this.codigoError = codigoError;
  }
  /**
   * Mensaje.
   */
  protected String mensaje;

  /**
   * Indica si es el mensaje final para el usuario.
   */
  protected boolean mensajeFinal = false;

  public boolean isMensajeFinal() {
    return mensajeFinal;
  }

  public void setMensajeFinal(boolean mensajeFinal) {
    this.mensajeFinal = mensajeFinal;
  }

  /**
   * Constructor vacío.
   */
  public ModeloModuloEntidadesException() {
    super();

  }

  /**
   * Constructor con parámetros.
   *
   * @param msg Mensaje de la excepción.
   * @param excepcion Excepción anterior.
   */
  public ModeloModuloEntidadesException(String msg, Exception excepcion) {
    super();

    // The message always starts the trace, even when no cause is given.
    cadenaSeguimiento.append(msg);

    if (excepcion != null) {
      // Default for unknown causes: the message plus the cause's class.
      this.mensaje = msg + " (" + excepcion.getClass() + ")";
      //Caso controlado
      if (excepcion instanceof ModeloModuloEntidadesException ) {
        // A nested module exception passes on its error code and trace, and a final user message
        // is appended to this one.
        this.setCodigoError(((ModeloModuloEntidadesException) excepcion).getCodigoError());
        cadenaSeguimiento.append(" -> ");
        cadenaSeguimiento.append(((ModeloModuloEntidadesException) excepcion).getCadenaSeguimiento());
        this.mensaje = msg;
        // Only a final message is carried forward; otherwise the nested text stays only in the
        // trace.
        if (((ModeloModuloEntidadesException) excepcion).isMensajeFinal()) {
          this.mensaje = msg + " " + ((ModeloModuloEntidadesException) excepcion).getMessage();
          this.mensajeFinal = true;
        }

      } else if (excepcion instanceof AdministradorConexionesBaseDatosException) {
        this.setCodigoError(((ModeloModuloEntidadesException) excepcion).getCodigoError());
        this.mensaje = excepcion.getMessage();

        cadenaSeguimiento.append(" -> ");
        cadenaSeguimiento.append(((ModeloModuloEntidadesException) excepcion).getCadenaSeguimiento());

        if (((ModeloModuloEntidadesException) excepcion).isMensajeFinal()) {
          this.mensaje = ((ModeloModuloEntidadesException) excepcion).getMessage();
          this.mensajeFinal = true;
        }

      } else if (excepcion instanceof AdministradorEntidadBaseDatosException) {
        this.setCodigoError(((ModeloModuloEntidadesException) excepcion).getCodigoError());
        this.mensaje = excepcion.getMessage();

        cadenaSeguimiento.append(" -> ");
        cadenaSeguimiento.append(((ModeloModuloEntidadesException) excepcion).getCadenaSeguimiento());

        if (((ModeloModuloEntidadesException) excepcion).isMensajeFinal()) {
          this.mensaje = ((ModeloModuloEntidadesException) excepcion).getMessage();
          this.mensajeFinal = true;
        }

      } else {
        // Causes from other exception types are added only to the trace, and no error code is set.
        cadenaSeguimiento.append(excepcion);
      }
    } else if (this.getClass().equals(ModeloModuloEntidadesException.class)) {
      //Si la excepción real es de la clase actual y no puede super usar el mensaje.
      this.mensaje = msg;
    } //Si el mensaje es de tipo sql o llamada a otra excepcion no controlada
    else if (excepcion instanceof AdministradorConexionesBaseDatosException
        || excepcion instanceof AdministradorEntidadBaseDatosException ) {
      // Sin mensaje propio.
    } else {
      // This branch only runs for subclasses created without a cause.
      this.mensaje = msg;
    }

  }

  /**
   * Constructor de excepción con mensaje final.
   *
   * @param msgFinal Mensaje final.
   */
  public ModeloModuloEntidadesException(String msgFinal) {
    // Meant for text shown directly to the user: mensajeFinal lets wrapping exceptions carry it
    // forward.
    super();

    cadenaSeguimiento.append(msgFinal);
    this.mensaje = msgFinal;
    this.mensajeFinal = true;

  }

  /**
   * Cambia el método toString de la excepción.
   *
   * @return El toString modificado.
   */
  @Override
  public String toString() {
    // Uses mensaje, not the superclass message, so it can print null when no message was set.
    return this.getClass().getCanonicalName() + ": " + mensaje;
  }

  /**
   * Obtiene el mensaje de la excepción.
   *
   * @return Mensaje de la excepción.
   */
  @Override
  public String getMessage() {
    return mensaje;
  }

  /**
   * Agrega una cadena al inicio de la pila de seguimiento.
   *
   * @param cadena Cadena a almacenar.
   */
  public void agregarACadenaSeguimiento(String cadena) {
    // Puts the new text before the existing trace: for trace "B" and cadena "A" the result is "A
    // -> B".
    String cadenaSeg = "";

    if (cadenaSeguimiento != null) {
      cadenaSeg = cadenaSeguimiento.toString();
    }

    cadenaSeguimiento = new StringBuilder(cadena);
    cadenaSeguimiento.append(" -> ");
    cadenaSeguimiento.append(cadenaSeg);
  }
}
