package com.renvania.appdte.empresa;

import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.EmpresaExistenteException;
import com.renvania.appdte.service.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Servicio para gestionar empresas en la base de datos.
 * Contiene la lógica de negocio y utiliza el DAO para interactuar con la base de datos.
 */
public class EmpresaService {
    
    /**
     * Each service instance holds its own DAO, obtained from the factory.
     */
    private final EmpresaDAO empresaDAO = ServiceFactory.createEmpresaService();

    /**
     * Agrega una nueva empresa a la base de datos.
     * 
     * @param empresa el objeto Empresa a agregar
     * @throws EmpresaExistenteException si la empresa ya existe en la base de datos
     * @throws SQLException si ocurre un error al interactuar con la base de datos
     */
    public void addEmpresa(Empresa empresa) throws EmpresaExistenteException, SQLException {
        
        // Validar que la empresa no exista antes de agregarla
        if (empresaDAO.empresaExiste(empresa.getEmpresaRut())) {
            // The check runs before the insert, so a duplicate RUT never reaches the DAO's insert
            // from this method.
            throw new EmpresaExistenteException("La empresa con RUT " + empresa.getEmpresaRut() + " ya existe.");
        }
        
        // Agregar la empresa a la base de datos
        empresaDAO.addEmpresa(empresa);       
    }
    
    /**
     * Throws both when the RUT is unknown and when the company is disabled. The message covers
     * either case.
     */
    public void validaEmpresa(String rut_empresa) throws SQLException, EmpresaAutorizadaException {
        if (!empresaDAO.empresaAutorizada(rut_empresa)) {
            throw new EmpresaAutorizadaException("La empresa con RUT " + rut_empresa + " no existe o no autorizada.");
        }
    }

    /**
     * Passes only if empresa_id is among the user's companies. A user with no company always
     * throws.
     */
    public void validaEmpresaUsuario(int usuario_id, int empresa_id) throws SQLException, EmpresaAutorizadaException {
        for (Empresa empresa : empresaDAO.listEmpresaUsuario(usuario_id)) {
            if (empresa.getIdEmpresa() == empresa_id) {
                return;
            }
        }
        throw new EmpresaAutorizadaException("La empresa seleccionada no está asignada al usuario.");
    }

    public void actualizaEmpresa(Empresa empresa) throws SQLException {
        empresaDAO.actualizaEmpresa(empresa);
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check for null.
     */
    public ArrayList<Empresa> listEmpresa(){
        ArrayList<Empresa> lista_empresa = null;
        try {
            lista_empresa = empresaDAO.listEmpresa();
        } catch (SQLException ex) {
            Logger.getLogger(EmpresaService.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return lista_empresa;
    }

    public boolean existePeriodo(int empresa_id, String periodo) throws SQLException{
        return empresaDAO.existePeriodo(empresa_id, periodo);
    }

    public void creaPeriodo(int empresa_id){
        empresaDAO.creaPeriodo(empresa_id);
    }

    public int obtienePeriodo(int empresa_id, String periodo) throws SQLException{
        return empresaDAO.obtienePeriodo(empresa_id, periodo);
    }

    public void actualiza_cantidad_Request(int empresa_id, int periodo_id){
        empresaDAO.actualiza_cantidad_Request(empresa_id, periodo_id);
    }

    public void actualiza_cantidad_DTE(int empresa_id, int periodo_id){
        empresaDAO.actualiza_cantidad_DTE(empresa_id, periodo_id);
    }

    public ArrayList<Empresa> listEmpresaUsuario(int usuario_id) throws SQLException{
        return empresaDAO.listEmpresaUsuario(usuario_id);
    }

    public int getEmpresaIdByRut(String empresa_rut){
        return empresaDAO.getEmpresaIdByRut(empresa_rut);
    }

    public Empresa getEmpresaById(int empresa_id) throws SQLException{
        return empresaDAO.getEmpresaById(empresa_id);
    }
}
