/*
 * Returns the Base64 certificate stored on the user row whose token matches. It opens a database
 * connection and closes it in finally.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.exceptions.CertificadoException;
import com.renvania.appdte.includes.ConexionBD;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CertImpl {

    public String getCertBase64(String token_value) throws SQLException, CertificadoException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        String sql = "select certBase64 from usuarios where token_value=?";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token_value);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {

                    String certificado = rs.getString("certBase64");
                    // A matching user with a null or blank certificate throws
                    // CertificadoException. When no user matches, execution falls through and the
                    // method returns null, so callers see two different outcomes.
                    if (certificado == null || certificado.isBlank()) {
                        throw new CertificadoException("No hay certicado cargado");
                    }
                    return certificado;
                }
            }
        } finally {
            conexionBD.Desconectar();
        }
        return null;

    }

}
