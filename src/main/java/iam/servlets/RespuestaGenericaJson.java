/*
 * Mutable holder for a response: success and redirect flags, redirect URL, user message, payload
 * object, error code and technical detail, each exposed through a getter and a setter.
 */
package iam.servlets;

public class RespuestaGenericaJson {

    /**
     * Defaults describe an unsuccessful, non-redirecting response with empty texts and error code
     * 0.
     */
    private boolean operacionExitosa = false;
    private boolean redirigir = false;
    private String mensaje = "";
    /**
     * The payload starts as an empty string rather than null.
     */
    private Object objeto = "";
    private String urlRedireccion = "";
    private int codigoError = 0;
    /**
     * The only field without an initial value, so it stays null until set.
     */
    private String detalleTecnico;

    public String getUrlRedireccion() {
        return urlRedireccion;
    }

    public void setUrlRedireccion(String urlRedireccion) {
        this.urlRedireccion = urlRedireccion;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Object getObjeto() {
        return objeto;
    }

    public void setObjeto(Object objeto) {
        this.objeto = objeto;
    }

    public boolean isOperacionExitosa() {
        return operacionExitosa;
    }

    public void setOperacionExitosa(boolean operacionExitosa) {
        this.operacionExitosa = operacionExitosa;
    }

    public boolean isRedirigir() {
        return redirigir;
    }

    public void setRedirigir(boolean redirigir) {
        this.redirigir = redirigir;
    }

    public int getCodigoError() {
        return codigoError;
    }

    public void setCodigoError(int codigoError) {
        this.codigoError = codigoError;
    }

    public String getDetalleTecnico() {
        return detalleTecnico;
    }

    public void setDetalleTecnico(String detalleTecnico) {
        this.detalleTecnico = detalleTecnico;
    }
    
}
