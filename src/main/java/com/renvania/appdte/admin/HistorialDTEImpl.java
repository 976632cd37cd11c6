/*
 * Reads a company's document send history from the historial_dte table over JDBC for paged
 * display. Each method opens its own ConexionBD, runs one parameterized query and calls
 * Desconectar in a finally block, so no connection is shared between calls.
 * conteoRegistrosHistorial and listRegistros take the same company and date range, so a caller can
 * size the pages from the count and then fetch one page. conteoDTEPeriodo counts by period
 * instead.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialDTEDTO;
import com.renvania.appdte.includes.ConexionBD;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class HistorialDTEImpl implements HistorialDTEDAO {

    @Override
    public int conteoRegistrosHistorial(String fechaInicio, String fechaFin, int empresa_id) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // BETWEEN includes both ends, and the dates are bound as strings, so their text must be in
        // a form the database can compare with fecha_envio.
        String sql = "SELECT count(*) as cantidad_registros FROM historial_dte WHERE empresa_id=? and fecha_envio BETWEEN ? AND ?";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setString(2, fechaInicio);
            ps.setString(3, fechaFin);
            ResultSet rs = ps.executeQuery();
            // COUNT(*) yields one row even when nothing matches, so no matches returns 0 here; the
            // return after the block is only a fallback.
            if (rs.next()) {
                return rs.getInt("cantidad_registros");
            }
        } finally {
            // Runs after the return value is read, so the connection is released both on success
            // and when an SQLException is thrown.
            conexionBD.Desconectar();
        }
        return 0;
    }
    
    @Override
    public ArrayList<HistorialDTEDTO> listRegistros(String fechaInicio, String fechaFin, int empresa_id, int indice, int registrosPorPagina) throws SQLException {
        System.out.println("Empresa: "+empresa_id);
        System.out.println("Fecha Inicio: "+fechaInicio);
        System.out.println("Fecha Fin: "+fechaFin);
        System.out.println("Indice: "+indice);
        System.out.println("Registros: "+registrosPorPagina);
        ArrayList<HistorialDTEDTO> historialDTE = new ArrayList<>();
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // The inner joins drop history rows with no matching document type, user or company, so a
        // page can hold fewer rows than conteoRegistrosHistorial counts. Rows come newest first by
        // envio_id, and the date comes back as day/month/four-digit-year text.
        String sql = """
                     select envio_id, DATE_FORMAT(fecha_envio,'%d/%m/%Y') AS fechaEnvio,hora_envio,track_id,FolioDTE,
                     TipoDocumentos.TipoDocumentoDes as descripcionDocumento, tiempo_envio,usuarios.username,
                     empresa.empresa_rut as rut_emisor
                     from historial_dte 
                     INNER JOIN TipoDocumentos on historial_dte.TipoDocumentoId = TipoDocumentos.TipoDocumentoId
                     INNER JOIN usuarios on historial_dte.usuario_id = usuarios.usuario_id
                     INNER JOIN empresa on historial_dte.empresa_id = empresa.empresa_id
                     
                     WHERE historial_dte.empresa_id=? and historial_dte.fecha_envio BETWEEN ? AND ?
                     ORDER BY envio_id DESC LIMIT ?, ?
                     """;
        System.out.print(sql);
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setString(2, fechaInicio);
            ps.setString(3, fechaFin);
            // indice is bound directly as the LIMIT offset, not as a page number: indice 20 with
            // registrosPorPagina 10 returns the 21st to 30th newest rows.
            ps.setInt(4, indice);
            ps.setInt(5, registrosPorPagina);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    System.out.print("listando registros");
                    HistorialDTEDTO objRegistro = new HistorialDTEDTO();
                    objRegistro.setFechaEnvio(rs.getString("fechaEnvio"));
                    objRegistro.setTrack_id(rs.getString("track_id"));
                    System.out.println("Registro encontrado: "+rs.getString("track_id"));
                    objRegistro.setHora_envio(rs.getString("hora_envio"));
                    objRegistro.setDescripcion_documento(rs.getString("descripcionDocumento"));
                    objRegistro.setFolio_dte(rs.getInt("FolioDTE"));
                    // A SQL NULL here becomes 0.0 through getDouble, just as a NULL FolioDTE
                    // becomes 0 through getInt.
                    objRegistro.setTiempo_envio(rs.getDouble("tiempo_envio"));
                    objRegistro.setUsername(rs.getString("username"));
                    objRegistro.setRut_emisor(rs.getString("rut_emisor"));
                    historialDTE.add(objRegistro);
                }
            }
        } finally {
            conexionBD.Desconectar();
        }
        // The list is empty, never null, when no row matches.
        return historialDTE;
    }

    @Override
    public int conteoDTEPeriodo(int empresa_id, int periodo_id) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // Matches periodo_id exactly and applies no date filter.
        String sql = "SELECT count(*) as cantidad_registros FROM historial_dte WHERE empresa_id=? and periodo_id = ?";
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
}
