/*
 * Builds a Usuario from the edit form's fields, ties it to the empresa_id held in the session, and
 * saves it with UsuarioService.updateUsuario. On success it redirects to usuarioOK; on failure it
 * sends HTTP 500 with the SQL message.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.includes.ValidaRut;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

public class ConfirmarEditarUsuario extends HttpServlet {
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        
        // Unboxing this session attribute needs an earlier request to have stored empresa_id, as
        // ListUsuario does. If the attribute is absent, the cast throws NullPointerException.
        int empresa_id = (int) request.getSession().getAttribute("empresa_id");
        UsuarioService usuarioService = new UsuarioService();
        Usuario usuario = new Usuario();
        usuario.setUsername(request.getParameter("username"));
        usuario.setPassword(request.getParameter("password"));
        usuario.setApellidos(request.getParameter("apellidos"));
        usuario.setNombres(request.getParameter("nombres"));
        usuario.setRut_usuario(request.getParameter("rut_usuario"));
        ValidaRut.validarRut(request.getParameter("rut_usuario"));
        // Both flags must arrive as integers. A missing or non-numeric value makes parseInt throw
        // before anything is saved.
        usuario.setUpload_caf(Integer.parseInt(request.getParameter("upload_caf")));
        usuario.setDelete_caf(Integer.parseInt(request.getParameter("delete_caf")));
        usuario.setEmpresaid(empresa_id);
        try {
            usuarioService.updateUsuario(usuario);
        } catch (SQLException ex) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
            return;
        }
        response.sendRedirect("usuarioOK");
    }
}
