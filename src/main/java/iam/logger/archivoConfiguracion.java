package iam.logger;

/**
 * Configuración en JSON que lee postgresqlHandler del archivo configLogToDB.conf: datos de conexión
 * a PostgreSQL, la cadena de inserción y los minutos de espera entre reintentos de conexión.
 */
public class archivoConfiguracion
{
    private String server;
    /**
     * Like connectRetryMinutes, this stays 0 if the key is missing from the file.
     */
    private int port;
    private String dataBaseName;
    private String user;
    private String password;
    /**
     * Cadena de inserción con tres %s: nivel, mensaje y registro en JSON.
     */
    private String insertQuery;
    /**
     * Minutes to wait before retrying a failed connection to PostgreSQL; 0 when the key is absent.
     */
    private int connectRetryMinutes;

    public String getServer()
    {
        return server;
    }

    public int getPort()
    {
        return port;
    }

    public String getDataBaseName()
    {
        return dataBaseName;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    public String getInsertQuery()
    {
        return insertQuery;
    }

    public int getConnectRetryMinutes()
    {
        return connectRetryMinutes;
    }
}
