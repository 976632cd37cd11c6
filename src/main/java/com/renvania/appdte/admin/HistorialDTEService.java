/*
 * Thin service over HistorialDTEDAO. The constructor takes the DAO implementation from
 * ServiceFactory, and each method forwards its arguments unchanged, returns the DAO's result and
 * lets its SQLException or HistorialDTEException propagate.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialDTEDTO;
import com.renvania.appdte.exceptions.HistorialDTEException;
import com.renvania.appdte.service.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;

public class HistorialDTEService {

    private final HistorialDTEDAO historialDTEDAO;

    public HistorialDTEService() {
        this.historialDTEDAO = ServiceFactory.createHistorialDTEService();
    }

    public int conteoRegistros(String fechaInicio, String fechaFin, int empresa_id) throws SQLException {
        return historialDTEDAO.conteoRegistrosHistorial(fechaInicio, fechaFin, empresa_id);
    }

    /**
     * indice and tamanoPagina pass through as they are; the DAO decides how they map to rows.
     */
    public ArrayList<HistorialDTEDTO> listRegistros(String fechaInicio, String fechaFin, int empresa_id, int indice, int tamanoPagina) throws HistorialDTEException, SQLException {
        return this.historialDTEDAO.listRegistros(fechaInicio, fechaFin, empresa_id, indice, tamanoPagina);
    }
    
    public int conteoDTEPeriodo(int empresa_id, int periodo_id) throws SQLException {
        return historialDTEDAO.conteoDTEPeriodo(empresa_id, periodo_id);
    }
    
}
