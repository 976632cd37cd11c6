/*
 * Finds the CAF row for a company whose folio range covers a given folio and type. It recomputes
 * the SHA-256 of the stored content and compares it with the stored hash, then returns the content
 * Base64-encoded. The company id comes from the RUT through EmpresaService. Once opened, the
 * connection is closed in finally on every path.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.CafException;
import com.renvania.appdte.includes.ConexionBD;
import com.renvania.appdte.utils.HashUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

public class CAFImpl implements CafService {

    @Override
    public String getBase64CAF(String empresa_rut, String folio_dte, String tipo_caf) throws SQLException, CafException {
        EmpresaService empresaService = new EmpresaService();
        int empresa_id = empresaService.getEmpresaIdByRut(empresa_rut);
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();

        // BETWEEN includes both ends: with Desde 1 and Hasta 100, folio 100 matches and 101 does
        // not. Only the first matching row is read.
        String sql = "Select * from CAF where empresa_id =? and TipoCAF=? and ? BETWEEN Desde AND Hasta";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            // A non-numeric type or folio throws NumberFormatException here. This is outside the
            // inner catch, so it is not logged, but the connection is still closed.
            ps.setInt(2, Integer.parseInt(tipo_caf));
            ps.setInt(3, Integer.parseInt(folio_dte));

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String hashDB = rs.getString("sha256");
                    String hashCalc = HashUtil.sha256(rs.getBytes("contenido_caf"));
                    // A mismatch throws RuntimeException, not the declared CafException.
                    if (!hashDB.equals(hashCalc)) {
                        throw new RuntimeException("Archivo alterado o corrupto");
                    }
                    System.out.print("hash correcto");
                    return Base64.getEncoder().encodeToString(rs.getBytes("contenido_caf"));

                } else {
                    throw new CafException("RANGO DE CAF NO VALIDO");
                }
            } catch (Exception ex) {
                System.getLogger(CAFImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
                throw ex;
            }
        } finally {
            conexionBD.Desconectar();
        }
    }
}
