/*
 * Declares the history queries for one company: a count and a page of entries within a send-date
 * range, plus a count for one period.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialDTEDTO;

import java.sql.SQLException;
import java.util.ArrayList;

public interface HistorialDTEDAO {
    public int conteoRegistrosHistorial(String fechaInicio, String fechaFin, int empresa_id) throws SQLException;
    public ArrayList<HistorialDTEDTO> listRegistros(String fechaInicio, String fechaFin, int empresa_id, int indice, int registrosPorPagina) throws SQLException;
    public int conteoDTEPeriodo(int empresa_id,int periodo_id) throws SQLException;
}
