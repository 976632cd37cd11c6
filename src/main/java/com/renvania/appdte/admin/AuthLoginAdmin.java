/*
 * Handles the admin login form post. It checks the submitted username and password through
 * UsuarioService, then puts the user's id, CAF upload and delete flags, username and company id
 * into the HTTP session and redirects to the admin index. A UsuarioValidoException or SQLException
 * from any of those lookups instead renders the login error template and logs the exception.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.includes.ThymeleafConfig;
import com.renvania.appdte.usuarios.Usuario;
import com.renvania.appdte.usuarios.UsuarioService;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class AuthLoginAdmin extends HttpServlet {

    private TemplateEngine templateEngine;

    /**
     * Builds the Thymeleaf engine once per servlet instance; doPost only needs it to render the
     * error page.
     */
    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        UsuarioService usuarioService = new UsuarioService();
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        try {
            usuarioService.validaUsuario(username, password);
            int usuario_id = usuarioService.getUsuarioIdByName(username);
            Usuario usuario = usuarioService.showUsuario(usuario_id);
            int upload_caf = usuario.getUpload_caf();
            int delete_caf = usuario.getDelete_caf();
            request.getSession().setAttribute("upload_caf", upload_caf);
            request.getSession().setAttribute("delete_caf", delete_caf);
            request.getSession().setAttribute("username", username);
            request.getSession().setAttribute("usuario_id", usuario_id);
            int empresa_id = usuarioService.getEmpresaIdByLogin(username);
            request.getSession().setAttribute("empresa_id", empresa_id);
            // Rotates the session id after the attributes are set; changeSessionId keeps existing
            // attributes under the new id, and the getSession() calls above guarantee the session
            // it requires already exists.
            request.changeSessionId();
            // Written last, so loginauth is only set once every lookup above has succeeded without
            // throwing.
            request.getSession().setAttribute("loginauth", "yes");
            response.sendRedirect("/admin/index");
        } catch (UsuarioValidoException | SQLException ex) {
            Context context = new Context();
            String contenido = templateEngine.process("/admin/loginerror", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);

            System.getLogger(AuthLoginAdmin.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
    
}
