package com.renvania.appdte.includes;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Funciones {

    public void deleteCAF(int idCAF) throws SQLException, ClassNotFoundException, ParserConfigurationException, SAXException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement("DELETE FROM CAF WHERE idCAF=?")) {
            ps.setInt(1, idCAF);
            ps.executeUpdate();
        } finally {
            conexionBD.Desconectar();
        }
    }
}
