/*
 * Entry point to the DTE history view. GET lists the user's companies on the shared selection
 * page, tagged with action historialDTE. POST checks the chosen company against the session's
 * usuario_id, stores it in the session and renders the history template with the company's name
 * and RUT and a date range that defaults to today. Database or company-check failures are logged
 * and shown on the generic error page with the exception message.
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
import java.time.LocalDate;
import java.util.ArrayList;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class HistorialDTEServlet extends HttpServlet {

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
            context.setVariable("action", "historialDTE");
            EmpresaService empresaService = new EmpresaService();
            // Unboxes the usuario_id stored at login, so the request needs a logged-in session.
            int usuario_id = (int) request.getSession().getAttribute("usuario_id");
            ArrayList<Empresa> empresas = empresaService.listEmpresaUsuario(usuario_id);
            context.setVariable("empresas", empresas);
            context.setVariable("username", request.getSession().getAttribute("username"));
            String contenido = templateEngine.process("/admin/seleccionempresa", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException ex) {
            System.getLogger(HistorialDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        try {
            Context context = new Context();
            // Start and end are both today, so the initial range is a single day; toString gives
            // the ISO form, with year, month and day separated by hyphens.
            LocalDate fechaInicio = LocalDate.now();
            LocalDate fechaFin = LocalDate.now();
            // These variables go into a context that is discarded if validation below throws; the
            // catch block builds a fresh context holding only the message.
            context.setVariable("username", request.getSession().getAttribute("username"));
            context.setVariable("fechaInicio", fechaInicio.toString());
            context.setVariable("fechaFin", fechaFin.toString());
            int empresa_id = Integer.parseInt(request.getParameter("empresa_id"));
            EmpresaService empresaService = new EmpresaService();
            empresaService.validaEmpresaUsuario((int) request.getSession().getAttribute("usuario_id"), empresa_id);
            Empresa empresa = empresaService.getEmpresaById(empresa_id);
            context.setVariable("empresaSeleccionada", empresa.getEmpresaRaz());
            context.setVariable("empresaRut", empresa.getEmpresaRut());
            // Written only after validaEmpresaUsuario and getEmpresaById succeed, replacing the
            // company id chosen at login.
            request.getSession().setAttribute("empresa_id", empresa_id);
            String contenido = templateEngine.process("/admin/historico", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException | EmpresaAutorizadaException ex) {
            // The exception message is passed to the error template as mensaje.
            System.getLogger(HistorialDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }
}
