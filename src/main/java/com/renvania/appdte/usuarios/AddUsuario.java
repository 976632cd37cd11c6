/*
 * Handles a form POST that creates a user for the company held in the session. It copies the
 * request fields into a Usuario and runs ValidaRut on the RUT. It then checks that the username is
 * not taken, saves the user through UsuarioService and redirects to usuarioOK. SQL and validation
 * failures instead render the admin error template with the exception message, and are then
 * logged.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.includes.ThymeleafConfig;
import com.renvania.appdte.includes.ValidaRut;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class AddUsuario extends HttpServlet {
    /**
     * Built once in init and shared by every request this servlet handles; afterwards it is only
     * read.
     */
    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
        }    
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        
        try {
            // The cast unboxes the session attribute, so the session must hold an Integer under
            // empresa_id.
            int empresa_id = (int) request.getSession().getAttribute("empresa_id");
            UsuarioService usuarioService = new UsuarioService();
            Usuario usuario = new Usuario();
            usuario.setUsername(request.getParameter("username"));
            usuario.setPassword(request.getParameter("password"));
            usuario.setApellidos(request.getParameter("apellidos"));
            usuario.setNombres(request.getParameter("nombres"));
            usuario.setRut_usuario(request.getParameter("rut_usuario"));
            ValidaRut.validarRut(request.getParameter("rut_usuario"));
            // upload_caf and delete_caf arrive as text and are parsed to int, so a value of "1" is
            // stored as 1.
            usuario.setUpload_caf(Integer.parseInt(request.getParameter("upload_caf")));
            usuario.setDelete_caf(Integer.parseInt(request.getParameter("delete_caf")));
            usuario.setEmpresaid(empresa_id);
            // The duplicate check runs before the insert, so a taken username stops here and shows
            // Usuario Existente on the error page.
            if (usuarioService.existeUsuario(usuario.getUsername())) {
                throw new UsuarioValidoException("Usuario Existente ");
            }

            usuarioService.addUsuario(usuario);
            // Redirecting instead of rendering means a reload of the result page issues a GET
            // rather than repeating the POST.
            response.sendRedirect("usuarioOK");
        } catch (SQLException | UsuarioValidoException ex) {
            Context context = new Context();
            // The exception message becomes the mensaje variable of the error template.
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
            // Logged after the page is written, with a null message, so only the exception and its
            // stack trace are recorded.
            System.getLogger(AddUsuario.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
