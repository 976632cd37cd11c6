/*
 * Returns one page of the session company's DTE history between two dates as an HTML fragment for
 * each POST. It counts the matching records, turns that count into a page total, moves the page
 * number by the requested action, and then fetches twenty rows at the matching offset for
 * TablaHistorialDTE to render. An empty range or an SQL error returns a short message instead of a
 * table.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialDTEDTO;
import com.renvania.appdte.exceptions.HistorialDTEException;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ResultadoHistorialDTE extends HttpServlet {
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws IOException{
        try {
            String fechaInicio = request.getParameter("fechaInicio");
            String fechaFin = request.getParameter("fechaFin");
            int paginaActual = Integer.parseInt(request.getParameter("paginaActual"));
            String acc = request.getParameter("ACC");
            // The session must already hold an Integer under empresa_id, which scopes both the
            // count and the listing to one company.
            int empresa_id = (int) request.getSession().getAttribute("empresa_id");
            HistorialDTEService historialDTEService = new HistorialDTEService();
            int cantidadRegistros = historialDTEService.conteoRegistros(fechaInicio, fechaFin, empresa_id);
            int totalPaginas = calculoPaginas(cantidadRegistros, 20); 
            if (cantidadRegistros < 1) {
                throw new HistorialDTEException("No existen registros en el rango solicitado");
            }
            // The page number comes from the client and is moved relative to it. BUSCAR starts a
            // new search on page 1, and any other action keeps the page as sent.
            switch (acc) {
                case "ANT" -> paginaActual -= 1;
                case "SIG" -> paginaActual += 1;
                case "BUSCAR" -> paginaActual = 1;
                default -> {
                }
            }
            // This turns a one-based page into a row offset: page 3 gives (3 - 1) * 20 = 40.
            int indice = (paginaActual - 1) * 20;
            ArrayList<HistorialDTEDTO> historialDTE = historialDTEService.listRegistros(fechaInicio, fechaFin, empresa_id, indice, 20);
            response.setContentType("text/html");
            response.getWriter().write(TablaHistorialDTE.generarTabla(historialDTE, paginaActual, totalPaginas));
        } catch (SQLException ex) {
            response.setContentType("text/html");
            response.getWriter().write("ERROR DE BUSQUEDA");
            System.getLogger(ResultadoHistorialDTE.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (HistorialDTEException ex) {
            // The hidden field resets paginaActual to 1 alongside the warning.
            String mensajeError = "<div class=\"alert alert-warning text-center\" role=\"alert\">\n" +
                                " No existen registros para las fechas seleccionadas.\n" +
                                "</div>" +
                                "<input type=\"hidden\"  id=\"paginaActual\" name=\"paginaActual\" value=\"1\">";
            response.setContentType("text/html");
            response.getWriter().write(mensajeError);
            System.getLogger(ResultadoHistorialDTE.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
    private int calculoPaginas(int totalRegistros, int registrosPorPagina) {
        // This is ceiling division, so a partial last page still counts: 45 records at 20 per page
        // give (45 + 19) / 20 = 3.
        int totalPaginas = (totalRegistros + registrosPorPagina - 1) / registrosPorPagina;
        System.out.println("Total de páginas: " + totalPaginas);
        return totalPaginas;
    }
}
