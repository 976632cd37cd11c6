/*
 * Loads one user by usuario_id and renders the /admin/usuario template prefilled with that user's
 * fields plus the session company's empresaRaz and empresaRut. A lookup failure renders
 * /admin/error with the exception message instead. The TemplateEngine is built once in init and
 * reused by every request this servlet instance serves.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class EditarUsuario extends HttpServlet {

    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        try {
            int usuario_id = Integer.parseInt(request.getParameter("usuario_id"));
            UsuarioService usuarioService = new UsuarioService();
            Usuario usuario = usuarioService.showUsuario(usuario_id);
            Context context = new Context();
            context.setVariable("username", usuario.getUsername());
            // The password field starts blank, so the stored value is never written into the page.
            context.setVariable("password", "");
            context.setVariable("nombres", usuario.getNombres());
            context.setVariable("apellidos", usuario.getApellidos());
            context.setVariable("rut_usuario", usuario.getRut_usuario());
            // This is the form's action. The variable names set here match the request parameters
            // ConfirmarEditarUsuario reads: username, password, nombres, apellidos, rut_usuario,
            // upload_caf and delete_caf.
            context.setVariable("action", "confirmarEditarUsuario");
            context.setVariable("upload_caf", usuario.getUpload_caf());
            context.setVariable("delete_caf", usuario.getDelete_caf());

            // empresa_id comes from the session, where ListUsuario stored it. The company shown is
            // therefore the one last listed, not one sent with this request.
            int empresa_id = (int) request.getSession().getAttribute("empresa_id");
            EmpresaService empresaService = new EmpresaService();
            Empresa empresa = empresaService.getEmpresaById(empresa_id);
            context.setVariable("empresaSeleccionada", empresa.getEmpresaRaz());
            context.setVariable("empresaRut", empresa.getEmpresaRut());

            String contenido = templateEngine.process("/admin/usuario", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (UsuarioValidoException | SQLException ex) {
            System.getLogger(EditarUsuario.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }
}
