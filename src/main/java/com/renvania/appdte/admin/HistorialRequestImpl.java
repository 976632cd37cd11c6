/*
 * JDBC implementation of HistorialRequestDAO over the historial_endpoint table. Each method opens
 * its own ConexionBD, runs one parameterized query and closes the connection in a finally block.
 * Nothing is shared between calls, and the connection is released even when the query throws.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialRequestDTO;
import com.renvania.appdte.includes.ConexionBD;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class HistorialRequestImpl implements HistorialRequestDAO {

    @Override
    public int conteoRegistrosHistorial(String fechaInicio, String fechaFin, int empresa_id) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // BETWEEN includes both bounds; the dates are bound as strings and the database does the
        // comparison.
        String sql = "SELECT count(*) as cantidad_registros FROM historial_endpoint WHERE empresa_id=? and fecha_creacion BETWEEN ? AND ?";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setString(2, fechaInicio);
            ps.setString(3, fechaFin);
            // The ResultSet is not in the try-with-resources; JDBC closes it when the statement
            // closes.
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("cantidad_registros");
            }
        } finally {
            conexionBD.Desconectar();
        }
        // Reached only if the query returns no row at all.
        return 0;

    }

    @Override
    public int conteoRegistrosPeriodo(int empresa_id, int periodo_id) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // Counts by period id instead of by date; this is the per-period request count that
        // DashBoard shows.
        String sql = "SELECT count(*) as cantidad_registros FROM historial_endpoint WHERE empresa_id=? and periodo_id=?";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setInt(2, periodo_id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("cantidad_registros");
            }
        } finally {
            conexionBD.Desconectar();
        }
        return 0;
    }

    @Override
    public ArrayList<HistorialRequestDTO> listRegistrosFecha(String fechaInicio, String fechaFin, int empresa_id, int indice) throws SQLException {
        ArrayList<HistorialRequestDTO> historialRequest = new ArrayList<>();
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // The inner join with usuarios supplies each row's username and drops rows whose
        // usuario_id has no matching user. The date comes back preformatted as day/month/year
        // text, while ordering uses the raw column, newest first.
        String sql = " select id, DATE_FORMAT(historial_endpoint.fecha_creacion,'%d/%m/%Y') AS fechaCreacion,ip_address,endpoint,hora_creacion,usuarios.username from historial_endpoint\n"
                + " inner join usuarios on historial_endpoint.usuario_id = usuarios.usuario_id  WHERE historial_endpoint.empresa_id=?\n"
                + "and historial_endpoint.fecha_creacion BETWEEN ? AND ?\n"
                + "  ORDER BY historial_endpoint.fecha_creacion DESC\n"
                + "         LIMIT ?, 20\n";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setString(2, fechaInicio);
            ps.setString(3, fechaFin);
            // indice is a row offset, not a page number: with LIMIT ?, 20, an indice of 40 returns
            // at most rows 41 to 60 of the ordered result.
            ps.setInt(4, indice);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    HistorialRequestDTO objRegistro = new HistorialRequestDTO();
                    objRegistro.setFecha_creacion(rs.getString("fechaCreacion"));
                    objRegistro.setHora_creacion(rs.getString("hora_creacion"));
                    objRegistro.setEndpoint(rs.getString("endpoint"));
                    objRegistro.setUsuario(rs.getString("username"));
                    objRegistro.setIp_address(rs.getString("ip_address"));
                    objRegistro.setId(rs.getInt("id"));
                    historialRequest.add(objRegistro);
                }
            }
        } finally {
            conexionBD.Desconectar();
        }
        // Empty when no rows match, never null.
        return historialRequest;
    }

  

}
