/*
 * Builds an HTML fragment that lists request history rows (id, date, time, endpoint, client IP,
 * user) followed by paging controls, which ResultadoHistorialRequest returns to the client. Cell
 * values are escaped with escaparHtml. The buttons and the hidden paginaActual input follow the
 * same scheme as TablaHistorialDTE, so the page sent back is the one shown.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.dto.HistorialRequestDTO;

import java.util.ArrayList;

public class TablaHistorialRequest {
  public static String generarTabla(ArrayList<HistorialRequestDTO> arrayrequest, int paginaActual, int totalPaginas) {
    StringBuilder html = new StringBuilder();

    // Inicio de la tabla
    html.append("<table class=\"table table-striped table-hover align-midle\" id=\"tablaRequest\">");

    // Encabezados de la tabla
    html.append("<thead class=\"table-primary\">");
    html.append("<tr>");
    html.append("<th>ID</th>");
    html.append("<th>Fecha</th>");
    html.append("<th>Hora</th>");
    html.append("<th>EndPoint</th>");
    html.append("<th>IP Cliente</th>");
    html.append("<th>Usuario</th>");
    html.append("</tr>");
    html.append("</thead>");

    // Cuerpo de la tabla
    html.append("<tbody id=\"tablaProductos\">");
    for (HistorialRequestDTO i : arrayrequest) {
      html.append("<tr>");
      html.append("<td>").append(escaparHtml(i.getId())).append("</td>");
      html.append("<td>").append(escaparHtml(i.getFecha_creacion())).append("</td>");
      // The time is turned into text first; escaparHtml applies String.valueOf anyway, so the
      // output is the same either way.
      html.append("<td>").append(escaparHtml(String.valueOf(i.getHora_creacion()))).append("</td>");
      html.append("<td>").append(escaparHtml(i.getEndpoint())).append("</td>");
      html.append("<td>").append(escaparHtml(i.getIp_address())).append("</td>");
      html.append("<td>").append(escaparHtml(i.getUsuario())).append("</td>");
      html.append("</tr>");
    }
    html.append("</tbody>");

    // Cierre de la tabla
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

    html.append("<input type=\"hidden\" name=\"paginaActual\" id=\"paginaActual\"")
      .append(" value=\"").append(paginaActual).append("\">");

    return html.toString();
  }

  // Escapa los caracteres especiales de HTML en los valores de las celdas
  private static String escaparHtml(Object valor) {
    // Replacing & before the other characters keeps the entities added afterwards from being
    // escaped twice. Null values print as the text "null".
    String texto = String.valueOf(valor);
    return texto.replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;")
      .replace("'", "&#39;");
  }
}
