-- Database of the dlock app (MariaDB). Idempotent; run as: mariadb -uroot < src/main/sql/schema.sql
CREATE DATABASE IF NOT EXISTS dlock;

CREATE USER IF NOT EXISTS 'dlock'@'localhost' IDENTIFIED BY 'dlock';
CREATE USER IF NOT EXISTS 'dlock'@'127.0.0.1' IDENTIFIED BY 'dlock';
CREATE USER IF NOT EXISTS 'dlock'@'%' IDENTIFIED BY 'dlock';
GRANT ALL PRIVILEGES ON dlock.* TO 'dlock'@'localhost';
GRANT ALL PRIVILEGES ON dlock.* TO 'dlock'@'127.0.0.1';
GRANT ALL PRIVILEGES ON dlock.* TO 'dlock'@'%';

USE dlock;

CREATE TABLE IF NOT EXISTS establecimientos (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  hname VARCHAR(255),
  htelf VARCHAR(64),
  haddress VARCHAR(255),
  hweb VARCHAR(255),
  hemail VARCHAR(255),
  admin_id INT,
  masterpass TEXT,
  permite_xmaster TINYINT(1)
);

CREATE TABLE IF NOT EXISTS hoteles (
  id INT NOT NULL PRIMARY KEY,
  positivo_covid TEXT
);

-- id is text: the app compares it with a typed user name or booking reference
CREATE TABLE IF NOT EXISTS users (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  uid VARCHAR(64),
  userapi VARCHAR(255),
  app VARCHAR(64),
  email VARCHAR(255),
  phone VARCHAR(64)
);
ALTER TABLE users MODIFY id VARCHAR(64) NOT NULL;

CREATE TABLE IF NOT EXISTS log_cld (
  hotel_id INT,
  Tipo VARCHAR(32),
  usuario VARCHAR(255),
  fecha DATETIME,
  hora DATETIME,
  cadena TEXT
);
