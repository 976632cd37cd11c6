/*
 * Lists the users of the company whose empresa_id is posted, rendering /admin/listusuario with the
 * company's empresaRaz, empresaRut and the user list. It also records empresa_id in the session.
 * EditarUsuario and ConfirmarEditarUsuario later read that value, so this request has to come
 * before either of them. A SQLException is logged and shown through /admin/error.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class ListUsuario extends HttpServlet{


    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            UsuarioService usuarioService = new UsuarioService();
            Context context = new Context();
            // The parameter must be numeric. Otherwise NumberFormatException escapes doPost, since
            // only SQLException is caught.
            int empresa_id = Integer.parseInt(request.getParameter("empresa_id"));
            EmpresaService empresaService = new EmpresaService();
            Empresa empresa = empresaService.getEmpresaById(empresa_id);      
            context.setVariable("empresaSeleccionada", empresa.getEmpresaRaz());
            context.setVariable("empresaRut", empresa.getEmpresaRut());
            // The value is stored boxed, and the (int) casts in the other servlets unbox it. This
            // line runs only after getEmpresaById returns, so a lookup that throws leaves any
            // earlier session value unchanged.
            request.getSession().setAttribute("empresa_id", empresa_id);
            ArrayList<Usuario> usuarios = usuarioService.listUsuario(empresa_id);
            context.setVariable("usuarios", usuarios);

            String contenido = templateEngine.process("/admin/listusuario", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException ex) {
            Logger.getLogger(ListUsuario.class.getName()).log(Level.SEVERE, null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }
}
