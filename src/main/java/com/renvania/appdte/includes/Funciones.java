/*
 * Deletes a CAF row through a fresh ConexionBD that is opened and closed inside each call.
 */
package com.renvania.appdte.includes;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Funciones {

    /** Borra el CAF si es de la empresa dada; devuelve la cantidad de CAF borrados. */
    public int deleteCAF(int idCAF, int empresa_id) throws SQLException, ClassNotFoundException, ParserConfigurationException, SAXException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // Matching both ids leaves another company's CAF untouched and returns 0 for it. finally
        // closes the connection even when the delete throws.
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement("DELETE FROM CAF WHERE idCAF=? AND empresa_id=?")) {
            ps.setInt(1, idCAF);
            ps.setInt(2, empresa_id);
            return ps.executeUpdate();
        } finally {
            conexionBD.Desconectar();
        }
    }
}
