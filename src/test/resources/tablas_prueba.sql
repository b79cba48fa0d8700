-- Tablas de las entidades que definen las pruebas.
DROP TABLE IF EXISTS clientes;
CREATE TABLE clientes (
    id SERIAL PRIMARY KEY,
    nombre VARCHAR(100),
    correo_electronico VARCHAR(100),
    saldo NUMERIC(12,2),
    fecha_alta TIMESTAMP DEFAULT now(),
    activo BOOLEAN DEFAULT true
);
DROP TABLE IF EXISTS productos;
CREATE TABLE productos (
    id SERIAL PRIMARY KEY,
    nombre VARCHAR(100),
    precio NUMERIC(12,2)
);
DROP TABLE IF EXISTS clientes_productos;
CREATE TABLE clientes_productos (
    id_cliente INTEGER NOT NULL,
    id_producto INTEGER NOT NULL
);
