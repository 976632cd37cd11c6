/*
 * Declares the data-access operations for companies: inserting, updating and finding them by RUT
 * or id, listing all or those linked to a user, and tracking per-period counts.
 */
package com.renvania.appdte.empresa;

import java.sql.SQLException;
import java.util.ArrayList;

public interface EmpresaDAO {
    void addEmpresa(Empresa empresa) throws SQLException;
    boolean empresaExiste(String rut) throws SQLException;
    ArrayList<Empresa> listEmpresa() throws SQLException;
    boolean empresaAutorizada(String rut) throws SQLException;
    int obtienePeriodo(int idEmpresa, String periodo) throws SQLException;
    /**
     * These two counters and creaPeriodo declare no SQLException, so implementations must handle
     * database errors themselves.
     */
    void actualiza_cantidad_DTE(int idEmpresa, int idPeriodo);
    void actualiza_cantidad_Request(int idEmpresa, int idPeriodo);
    boolean existePeriodo(int idEmpresa, String periodo) throws SQLException;
    void creaPeriodo(int idEmpresa);
    ArrayList<Empresa> listEmpresaUsuario(int idUsuario) throws SQLException;
    int getEmpresaIdByRut(String rut);
    Empresa getEmpresaById(int idEmpresa) throws SQLException;
    void actualizaEmpresa(Empresa empresa) throws SQLException;
}
