-- Esquema de appdte (MariaDB). Los nombres siguen exactamente el SQL del código.
CREATE TABLE IF NOT EXISTS empresa (
    empresa_id INT AUTO_INCREMENT PRIMARY KEY,
    empresa_rut VARCHAR(12) NOT NULL UNIQUE,
    empresa_raz VARCHAR(200) NOT NULL,
    estado_habilitado INT NOT NULL DEFAULT 1,
    limite_dte INT NOT NULL DEFAULT 0,
    fecha_resolucion_sii VARCHAR(10),
    nro_resolucion_sii INT,
    rut_receptor_caratula VARCHAR(12)
);

CREATE TABLE IF NOT EXISTS usuarios (
    usuario_id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(100) NOT NULL UNIQUE,
    password VARCHAR(100) NOT NULL,
    usuario_rut VARCHAR(12),
    usuario_nombres VARCHAR(100),
    usuario_apellidos VARCHAR(100),
    estado INT NOT NULL DEFAULT 1,
    empresa_id INT,
    upload_caf INT NOT NULL DEFAULT 0,
    delete_caf INT NOT NULL DEFAULT 0,
    jwt_secret_b64 VARCHAR(100),
    token_expires VARCHAR(20),
    token_value VARCHAR(1000),
    certBase64 MEDIUMBLOB,
    sha256 VARCHAR(64),
    claveFirma VARCHAR(200),
    token_boleta VARCHAR(200),
    token_dte VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS periodo (
    periodo_id INT AUTO_INCREMENT PRIMARY KEY,
    empresa_id INT NOT NULL,
    periodo CHAR(7) NOT NULL,
    cantidad_dte INT NOT NULL DEFAULT 0,
    cantidad_request INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS TipoDocumentos (
    TipoDocumentoId INT PRIMARY KEY,
    TipoDocumentoDes VARCHAR(100) NOT NULL,
    CodigoSii INT NOT NULL UNIQUE
);

INSERT IGNORE INTO TipoDocumentos (TipoDocumentoId, TipoDocumentoDes, CodigoSii) VALUES
    (1, 'Factura Electrónica', 33),
    (2, 'Factura No Afecta o Exenta Electrónica', 34),
    (3, 'Boleta Electrónica', 39),
    (4, 'Boleta Exenta Electrónica', 41),
    (5, 'Factura de Compra Electrónica', 46),
    (6, 'Guía de Despacho Electrónica', 52),
    (7, 'Nota de Débito Electrónica', 56),
    (8, 'Nota de Crédito Electrónica', 61);

CREATE TABLE IF NOT EXISTS historial_dte (
    envio_id INT AUTO_INCREMENT PRIMARY KEY,
    empresa_id INT NOT NULL,
    periodo_id INT NOT NULL,
    fecha_envio DATE NOT NULL,
    hora_envio TIME NOT NULL,
    usuario_id INT NOT NULL,
    track_id INT,
    envdteBase64 MEDIUMBLOB,
    tiempo_envio DOUBLE,
    FolioDTE INT,
    TipoDocumentoId INT,
    sha256 VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS historial_endpoint (
    id INT AUTO_INCREMENT PRIMARY KEY,
    empresa_id INT NOT NULL,
    periodo_id INT NOT NULL,
    fecha_creacion DATE NOT NULL,
    hora_creacion TIME NOT NULL,
    usuario_id INT NOT NULL,
    endpoint VARCHAR(200),
    ip_address VARCHAR(45)
);

CREATE TABLE IF NOT EXISTS CAF (
    idCAF INT AUTO_INCREMENT PRIMARY KEY,
    empresa_id INT NOT NULL,
    TipoDocumentoId INT NOT NULL,
    TipoCAF INT NOT NULL,
    Desde INT NOT NULL,
    Hasta INT NOT NULL,
    contenido_caf MEDIUMBLOB NOT NULL,
    sha256 VARCHAR(64) NOT NULL
);

-- Cola de trabajos de envío (dto.JobDTE); estado_proceso: 0 en cola, 1 procesando, 2 enviado, 3 error
CREATE TABLE IF NOT EXISTS cola_dte (
    job_id INT AUTO_INCREMENT PRIMARY KEY,
    empresa_id INT NOT NULL,
    tipo_documentoid INT NOT NULL,
    folio_dte INT NOT NULL,
    dte_json MEDIUMTEXT NOT NULL,
    fecha_envio DATE NOT NULL,
    hora_envio TIME NOT NULL,
    estado_proceso INT NOT NULL DEFAULT 0,
    track_id INT,
    usuario_id INT NOT NULL
);
