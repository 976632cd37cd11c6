/*
 * Contract for reading a company's endpoint request history: one page of rows in a date range, a
 * count over a date range, and a count per period id.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialRequestDTO;

import java.sql.SQLException;
import java.util.ArrayList;

public interface HistorialRequestDAO {

    public ArrayList<HistorialRequestDTO> listRegistrosFecha(String fechaInicio, String fechaFin, int empresa_id, int indice) throws SQLException;

    public int conteoRegistrosHistorial(String fechaInicio, String fechaFin, int empresa_id) throws SQLException;
    
    public int conteoRegistrosPeriodo(int empresa_id, int periodo_id) throws SQLException;
}
