/*
 * Sets a user's estado from two numeric POST parameters through UsuarioService and replies with an
 * HTML fragment: a success alert if the update succeeds, or HTTP 500 carrying the SQL error
 * message if it fails.
 */
package com.renvania.appdte.usuarios;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

public class ActualizaEstadoUsuario extends HttpServlet {
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric parameter, and
        // nothing here catches it.
        int usuario_id = Integer.parseInt(request.getParameter("usuario_id"));
        int estado = Integer.parseInt(request.getParameter("estado"));
        UsuarioService usuarioService = new UsuarioService();
        try {
            usuarioService.actualizaEstado(usuario_id, estado);
        } catch (SQLException ex) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
            // Returning keeps the success fragment from being written after the error has been
            // sent.
            return;
        }
        // Responder con un mensaje o página
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().println("<div class='alert alert-success'>Estado actualizado correctamente</div>");
    }
}
