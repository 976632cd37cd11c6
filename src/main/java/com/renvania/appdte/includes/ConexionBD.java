/*
 * Holds one MariaDB JDBC connection per instance. Conectar opens it from the db.url, db.user and
 * db.password settings, getConexion returns it, and Desconectar closes it. getConexion is null
 * until Conectar has run.
 */
package com.renvania.appdte.includes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConexionBD {

    private Connection conexion;

    static {
        try {
            // A missing driver fails class initialization, so any later use of ConexionBD throws
            // NoClassDefFoundError.
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public void Conectar() {
        try {
            // An open connection is reused; only a null or closed one is replaced.
            if (conexion == null || conexion.isClosed()) {
                conexion = DriverManager.getConnection(Configuracion.get("db.url"),
                        Configuracion.get("db.user"), Configuracion.get("db.password"));
            }
        } catch (SQLException ex) {
            System.getLogger(ConexionBD.class.getName()).log(System.Logger.Level.ERROR, "No se pudo conectar a la base de datos", ex);
            throw new IllegalStateException("No se pudo conectar a la base de datos", ex);
        }
    }

    public Connection getConexion() {
        return conexion;
    }

    public void Desconectar() {
        try {
            if (conexion != null) {
                conexion.close();
            }
        } catch (SQLException ex) {
            // Close failures are only logged, never rethrown.
            System.getLogger(ConexionBD.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
