/*
 * Builds a table of DTE send history as one HTML string, with eight columns and optional paging
 * buttons. Each DTO becomes a row whose cell values pass through escaparHtml. The buttons call a
 * client-side cambiarPagina function with ANT or SIG. A hidden paginaActual input carries the page
 * shown, so the next request can step from it.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialDTEDTO;

import java.util.ArrayList;

public class TablaHistorialDTE {
    public static String generarTabla(ArrayList<HistorialDTEDTO> historialDTE, int paginaActual, int totalPaginas){
        StringBuilder html = new StringBuilder();
        // Encabezado de la tabla
        html.append("<table class=\"table table-striped table-hover align-middle\" id=\"tablaDocumentos\">");
        html.append("<thead class=\"table-primary\">");
        html.append("<tr>");
        html.append("<th>FECHA ENVIO</th>");
        html.append("<th>HORA ENVIO</th>");
        html.append("<th>RUT EMISOR</th>");
        html.append("<th>TIPO DOCUMENTO</th>");
        html.append("<th>FOLIO</th>");
        html.append("<th>TRACK ID</th>");
        html.append("<th>USUARIO</th>");
        html.append("<th>TIEMPO ENVIO (segundos)</th>");
        html.append("</tr>");
        html.append("</thead>");
        html.append("<tbody>");
        // Filas de la tabla
        for(HistorialDTEDTO i : historialDTE){
            html.append("<tr>");
            html.append("<td>").append(escaparHtml(i.getFechaEnvio())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getHora_envio())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getRut_emisor())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getDescripcion_documento())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getFolio_dte())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getTrack_id())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getUsername())).append("</td>");
            html.append("<td>").append(escaparHtml(i.getTiempo_envio())).append("</td>");
            html.append("</tr>");
        }
        html.append("</tbody>");
        html.append("</table>");
        // Controles de paginación
        if (totalPaginas > 1) {
            html.append("<div class='text-center my-3'>");
            html.append("<button class='btn btn-primary' onclick=\"cambiarPagina('ANT');\" ")
                .append(paginaActual == 1 ? "disabled" : "")
                .append(">Anterior</button>");

            html.append("<span class='mx-3'>Página ").append(paginaActual).append(" de ").append(totalPaginas).append("</span>");

            html.append("<button class='btn btn-primary' onclick=\"cambiarPagina('SIG');\" ")
                .append(paginaActual == totalPaginas ? "disabled" : "")
                .append(">Siguiente</button>");

            html.append("</div>");
        }

        // This is written even when there are no paging controls, so the fragment always carries
        // the page number.
        html.append("<input type=\"hidden\" name=\"paginaActual\" id=\"paginaActual\"")
            .append(" value=\"").append(paginaActual).append("\">");
        return html.toString();
    }

    // Escapa los caracteres especiales de HTML en los valores de las celdas
    private static String escaparHtml(Object valor) {
        // String.valueOf turns null into "null" and numbers into their text, so getters of any
        // type can be passed. The ampersand is replaced first, because replacing it later would
        // turn the &lt; already produced into &amp;lt;.
        String texto = String.valueOf(valor);
        return texto.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;");
    }
}
