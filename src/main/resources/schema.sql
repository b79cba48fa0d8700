-- Tablas que usa la librería (PostgreSQL).

-- FuncionesComunesBaseDatos: parámetros del sistema (texto o JSON).
CREATE TABLE IF NOT EXISTS parametros_sistema (
    nombre_parametro VARCHAR(100) PRIMARY KEY,
    valor TEXT
);

-- IpValidator: intentos de acceso por IP e IPs autorizadas por cliente.
CREATE TABLE IF NOT EXISTS intentosip (
    ip VARCHAR(50) NOT NULL,
    intentos INTEGER NOT NULL DEFAULT 0,
    expira INTEGER,
    usuario VARCHAR(100),
    ultimo_intento TIMESTAMP
);

CREATE TABLE IF NOT EXISTS ips_autorizadas (
    id_cliente VARCHAR(50) NOT NULL,
    ip_autorizada VARCHAR(50) NOT NULL
);

-- LoggerBD: bitácora de peticiones a servlets.
CREATE TABLE IF NOT EXISTS log_servlets (
    id BIGSERIAL PRIMARY KEY,
    proyecto VARCHAR(100),
    operador VARCHAR(100),
    session_id VARCHAR(200),
    ip VARCHAR(50),
    operacion VARCHAR(200),
    parametros TEXT,
    fecha_respuesta TIMESTAMP,
    operacion_exitosa BOOLEAN,
    mensaje_error TEXT,
    json_respuesta TEXT
);

-- postgresqlHandler: registros de java.util.logging (insertQuery de configLogToDB.conf).
CREATE TABLE IF NOT EXISTS log_aplicacion (
    id BIGSERIAL PRIMARY KEY,
    nivel VARCHAR(20),
    mensaje TEXT,
    registro TEXT
);

-- WebServiceProcess: folios de las solicitudes al proveedor (WebServiceProcessFolioRechargeEntity)
-- y bitácora del driver (WebServiceProcessLogDriverEntity), ligada al folio por id_tabla_folios.
CREATE TABLE IF NOT EXISTS ws_folios_recarga (
    id SERIAL PRIMARY KEY,
    fecha_inicial TIMESTAMP,
    fecha_final TIMESTAMP,
    beneficiario VARCHAR(100),
    id_producto_local VARCHAR(50),
    aut_proveedor VARCHAR(100),
    status VARCHAR(30),
    id_cliente VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS ws_log_driver (
    id SERIAL PRIMARY KEY,
    id_tabla_folios INTEGER,
    nombre_driver VARCHAR(100),
    fecha TIMESTAMP,
    operacion VARCHAR(50),
    descripcion TEXT
);
