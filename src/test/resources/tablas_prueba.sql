-- Tablas de las entidades que definen las pruebas.
DROP TABLE IF EXISTS clientes;
CREATE TABLE clientes (
    id SERIAL PRIMARY KEY,
    nombre VARCHAR(100),
    correo_electronico VARCHAR(100),
    saldo NUMERIC(12,2),
    fecha_alta TIMESTAMP DEFAULT now()
);
