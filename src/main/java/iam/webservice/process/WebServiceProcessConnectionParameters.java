/*
 * Holds what is needed to reach a provider web service: endpoint, connect and read timeouts,
 * credentials, folio table name, and debug and disabled flags.
 * WebServiceProcess.setConnectionParameters loads a concrete subclass from a system parameter and
 * copies debugMode into its database module. insertarSolicitudProveedor refuses to register a
 * request while disabled is true.
 */
package iam.webservice.process;

import com.google.gson.Gson;

public abstract class WebServiceProcessConnectionParameters {

    private String endPointUrl;
    private int connectTimeOut;
    private int readTimeOut;
    private String user;
    private String password;
    private String foliosTableName;
    /**
     * Neither flag is taken by the constructor; both start false unless a setter changes them.
     */
    private boolean debugMode = false;
    private boolean disabled = false;

    public WebServiceProcessConnectionParameters(String endPointUrl, int connectTimeOut, int readTimeOut, String user, String password, String foliosTableName) {
        this.endPointUrl = endPointUrl;
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
        this.user = user;
        this.password = password;
        this.foliosTableName = foliosTableName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getEndPointUrl() {
        return endPointUrl;
    }

    public void setEndPointUrl(String endPointUrl) {
        this.endPointUrl = endPointUrl;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFoliosTableName() {
        return foliosTableName;
    }

    public void setFoliosTableName(String foliosTableName) {
        this.foliosTableName = foliosTableName;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Gson serializes the runtime class of this, so fields declared by the concrete subclass
     * appear in the JSON next to these ones; a new Gson instance is built on every call.
     */
    public String getJson() {
        Gson g = new Gson();
        String s = g.toJson(this);
        return s;
    }
}
