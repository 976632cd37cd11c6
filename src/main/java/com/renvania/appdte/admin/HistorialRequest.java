/*
 * Entry point to the endpoint request history view. GET shows the user's companies on the shared
 * selection page with action historialRequest. POST validates the chosen empresa_id against the
 * session's usuario_id, saves it in the session and renders the historial_request template with
 * the company's name and RUT. No history rows are loaded here; only the company details are
 * prepared.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class HistorialRequest extends HttpServlet {

    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            Context context = new Context();
            context.setVariable("action", "historialRequest");
            EmpresaService empresaService = new EmpresaService();
            int usuario_id = (int) request.getSession().getAttribute("usuario_id");
            ArrayList<Empresa> empresas = empresaService.listEmpresaUsuario(usuario_id);
            context.setVariable("username", request.getSession().getAttribute("username"));
            context.setVariable("empresas", empresas);
            String contenido = templateEngine.process("/admin/seleccionempresa", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (IOException | SQLException ex) {
            System.getLogger(HistorialRequest.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            int empresa_id = Integer.parseInt(request.getParameter("empresa_id"));
            // Validation runs first, so when it throws, nothing is stored in the session and the
            // error page is rendered instead.
            new EmpresaService().validaEmpresaUsuario((int) request.getSession().getAttribute("usuario_id"), empresa_id);
            // Replaces the empresa_id put in the session at login with the validated one.
            request.getSession().setAttribute("empresa_id",empresa_id);
            Context context = new Context();
            context.setVariable("username", request.getSession().getAttribute("username"));
            // A second EmpresaService instance loads the company whose name and RUT are passed to
            // the template.
            EmpresaService empresaService = new EmpresaService();
            Empresa empresa = empresaService.getEmpresaById(empresa_id);
            context.setVariable("empresaSeleccionada", empresa.getEmpresaRaz());
            context.setVariable("empresaRut", empresa.getEmpresaRut());
            String contenido = templateEngine.process("/admin/historial_request", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException | EmpresaAutorizadaException ex) {
            // Both database and authorization failures end here, logging the exception and showing
            // its message through the error template.
            System.getLogger(HistorialRequest.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }

    }

}
