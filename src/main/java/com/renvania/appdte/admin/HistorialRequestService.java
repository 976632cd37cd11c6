/*
 * Service wrapper for HistorialRequestDAO. The constructor gets the implementation from
 * ServiceFactory, and each method forwards its arguments unchanged and returns the DAO's result.
 * DashBoard uses conteoRegistrosPeriodo for its per-period request count.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialRequestDTO;
import com.renvania.appdte.service.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;

public class HistorialRequestService {
    private final HistorialRequestDAO historialRequest;
    
    public HistorialRequestService(){
        this.historialRequest = ServiceFactory.createHistorialRequestService();
    }
    /**
     * indice passes through unchanged; in HistorialRequestImpl it is a row offset with 20 rows per
     * page.
     */
    public ArrayList<HistorialRequestDTO> listRegistrosFecha(String fechaInicio, String fechaFin, int empresa_id, int indice) throws SQLException{
        return this.historialRequest.listRegistrosFecha(fechaInicio, fechaFin, empresa_id, indice);
    }
    
    public int conteoRegistrosHistorial(String fechaInicio, String fechaFin, int empresa_id) throws SQLException{
        return historialRequest.conteoRegistrosHistorial(fechaInicio, fechaFin, empresa_id);
    }
    
    public int conteoRegistrosPeriodo(int empresa_id, int periodo_id) throws SQLException{
        return historialRequest.conteoRegistrosPeriodo(empresa_id, periodo_id);
    }
}
