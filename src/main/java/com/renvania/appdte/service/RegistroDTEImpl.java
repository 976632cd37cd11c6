package com.renvania.appdte.service;

import com.renvania.appdte.includes.ConexionBD;
import com.renvania.appdte.utils.HashUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes one historial_dte row for each DTE that has been sent.
 */
public class RegistroDTEImpl implements RegistroDTEDAO {

    /**
     * Almacena un xml DTE al sistema.
     *
     * @param empresa_id   Identifica la empresa
     * @param periodo_id   Identifica el periodo de registro
     * @param usuario_id id usuario asociado a la empresa de DTE
     * @param track_id El track_id del envío
     * @param string_envDTE xml dte en base64
     * @param tiempo_envio Tiempo que demoró el envío
     * @param FolioDTE El folio del documento
     * @param tipo_documentoid id interno del tipo de documento
     */
    
    @Override
    public void addDTE(int empresa_id, int periodo_id, int usuario_id, int track_id, String string_envDTE, double tiempo_envio, int FolioDTE, int tipo_documentoid) throws SQLException {
        try {
            System.setProperty("file.encoding", "ISO-8859-1");
            
            // If string_envDTE is not valid Base64, this throws IllegalArgumentException, which
            // the outer catch logs and rethrows. The column receives the decoded bytes, not the
            // Base64 text.
            byte[] xml = Base64.getDecoder().decode(string_envDTE);
            // The hash is taken over the same decoded bytes stored in parameter 7, so it matches
            // the stored content.
            String sha256 = HashUtil.sha256(xml);
            Date fechaEnvio = new Date(System.currentTimeMillis());
            Time horaEnvio = new Time(System.currentTimeMillis());
            // SENTENCIA SQL
            String sql = "INSERT INTO historial_dte(empresa_id,periodo_id,fecha_envio,hora_envio,usuario_id, track_id, envdteBase64, tiempo_envio,FolioDTE, TipoDocumentoId, sha256)\n"
                    + "values(?,?,?,?,?,?,?,?,?,?,?)";
            ConexionBD conexionBD = new ConexionBD();
            conexionBD.Conectar();
            // The statement is closed by try-with-resources, and the finally block disconnects
            // even when executeUpdate fails.
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setInt(1, empresa_id);
                ps.setInt(2, periodo_id);
                ps.setDate(3, fechaEnvio);
                ps.setTime(4, horaEnvio);
                ps.setInt(5, usuario_id);
                ps.setInt(6, track_id);
                ps.setBytes(7, xml);
                ps.setDouble(8, tiempo_envio);
                ps.setInt(9, FolioDTE);
                ps.setInt(10, tipo_documentoid);
                ps.setString(11, sha256);                
                ps.executeUpdate();
            } catch (SQLException ex) {
                Logger.getLogger(RegistroDTEImpl.class.getName()).log(Level.SEVERE, null, ex);
                // The exception is rethrown so callers see the failure. The outer catch logs it a
                // second time before it propagates.
                throw ex;
            } finally {
                conexionBD.Desconectar();
            }
        } catch (Exception ex) {
            System.getLogger(RegistroDTEImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            throw ex;
        }
        
    }
}
