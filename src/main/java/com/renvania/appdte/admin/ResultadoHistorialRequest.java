/*
 * Answers a paged search of the request history for the company stored in the session and returns
 * an HTML fragment. doPost reads the date range, the current page and an action, and moves the
 * page. It then counts matching rows through HistorialRequestService, fetches one page of 20 rows
 * from an offset, and hands them to TablaHistorialRequest.generarTabla. Database errors and an
 * empty result are written as plain text in the response body instead of a table.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialRequestDTO;
import com.renvania.appdte.exceptions.HistorialRequestException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ResultadoHistorialRequest extends HttpServlet{
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws IOException, ServletException {
        try {
            // The session must hold empresa_id as an Integer, and the cast unboxes it. That
            // company id scopes both the count and the listing.
            int empresa_id = (int) request.getSession().getAttribute("empresa_id");
            HistorialRequestService historialRequest = new HistorialRequestService();
            
            String fechaInicio = request.getParameter("fechaInicio");
            String fechaFin = request.getParameter("fechaFin");
            int paginaActual = Integer.parseInt(request.getParameter("paginaActual"));
            String acc = request.getParameter("ACC");
            // ANT and SIG step one page from the page the client sent back. BUSCAR restarts at
            // page 1 for a new search, and any other value keeps the page as sent.
            switch (acc) {
                case "ANT":
                    paginaActual -= 1;
                    break;
                case "SIG":
                    paginaActual += 1;
                    break;
                case "BUSCAR":
                    paginaActual = 1;   
                    break;
                default:
                    break;
            }
            int cantidadRegistros = historialRequest.conteoRegistrosHistorial(fechaInicio, fechaFin, empresa_id);
            if (cantidadRegistros < 1) {
                throw new HistorialRequestException("No existen regsitros");
            }
            int totalPaginas = calculoPaginas(cantidadRegistros, 20);
            // Converts the 1-based page into a row offset; for example, page 3 gives (3-1)*20 =
            // 40.
            int indice = (paginaActual -1) * 20;
            ArrayList<HistorialRequestDTO> historial = historialRequest.listRegistrosFecha(fechaInicio, fechaFin, empresa_id, indice);

            String resultado = TablaHistorialRequest.generarTabla(historial, paginaActual, totalPaginas);

            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().write(resultado);
        } catch (SQLException ex) {
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().write("ERROR DE BUSQUEDA");
            System.getLogger(ResultadoHistorialRequest.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (HistorialRequestException ex) {
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().write(ex.getMessage());
            System.getLogger(ResultadoHistorialRequest.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    
    }
    private int calculoPaginas(int totalRegistros, int registrosPorPagina) {
        // Ceiling division in integers; for example, 41 rows at 20 per page give (41+19)/20 = 3
        // pages.
        int totalPaginas = (totalRegistros + registrosPorPagina - 1) / registrosPorPagina;
        System.out.println("Total de páginas: " + totalPaginas);
        return totalPaginas;
    }
}
