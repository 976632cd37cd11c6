/*
 * Serves the admin dashboard in two steps. A GET lists the companies linked to the logged-in user
 * on the shared company-selection page. A POST with the chosen empresa_id checks that the user may
 * access it, makes sure a period row exists for the current month, and renders that period's DTE
 * and request counts with the company's name and RUT. Both handlers read usuario_id and username
 * from the session filled at login, and on failure they log the exception and render the generic
 * error page with its message.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class DashBoard extends HttpServlet {

    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }


    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            Context context = new Context();
            // Marks this selection as the dashboard flow; the other admin servlets render the same
            // seleccionempresa template with their own action value.
            context.setVariable("action", "dashboard");
            EmpresaService empresaService = new EmpresaService();
            // The cast unboxes the Integer stored at login, so this handler expects an
            // authenticated session.
            int usuario_id = (int) request.getSession().getAttribute("usuario_id");
            ArrayList<Empresa> empresas = empresaService.listEmpresaUsuario(usuario_id);
            context.setVariable("username", request.getSession().getAttribute("username"));
            context.setVariable("empresas", empresas);
            String contenido = templateEngine.process("/admin/seleccionempresa", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException ex) {
            System.getLogger(DashBoard.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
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
            int empresa_id = Integer.parseInt(request.getParameter("empresa_id"));
            EmpresaService empresaService = new EmpresaService();
            // If this check throws, control jumps to the catch before any period is created, any
            // count is read or empresa_id reaches the session.
            empresaService.validaEmpresaUsuario((int) request.getSession().getAttribute("usuario_id"), empresa_id);
            YearMonth periodo = YearMonth.now();
            // The period key is a four-digit year, a hyphen and a two-digit month, so the third
            // month of a year ends in -03; existePeriodo and obtienePeriodo both look periods up
            // by this text.
            String periodoTexto = periodo.format(DateTimeFormatter.ofPattern("yyyy-MM"));
            int periodo_id = 0;
            // When no period matches this key, creaPeriodo runs first; both branches then fetch
            // the id with the same key.
            if (!empresaService.existePeriodo(empresa_id, periodoTexto)) {
                empresaService.creaPeriodo(empresa_id);
                periodo_id = empresaService.obtienePeriodo(empresa_id, periodoTexto);
            }else{
                periodo_id = empresaService.obtienePeriodo(empresa_id, periodoTexto);
            }
            HistorialDTEService historialDTE  = new HistorialDTEService();
            HistorialRequestService historialRequest = new HistorialRequestService();
            // Both counts are filtered by company and period id, not by a date range.
            int cantidadDTE = historialDTE.conteoDTEPeriodo(empresa_id, periodo_id);
            int cantidadRequest = historialRequest.conteoRegistrosPeriodo(empresa_id, periodo_id);
            context.setVariable("cantidadDTE", cantidadDTE);
            context.setVariable("cantidadRequest", cantidadRequest);
            LocalDate fecha = LocalDate.now();
            // Label for the period: the full Spanish month name in lowercase, such as marzo,
            // followed by the year.
            String mes = fecha.getMonth().getDisplayName(TextStyle.FULL, new Locale("es", "ES"));
            int año = fecha.getYear();
            context.setVariable("periodo", mes+" "+año);
            // Replaces the empresa_id set at login with the company that has just been validated.
            request.getSession().setAttribute("empresa_id", empresa_id);
            context.setVariable("username", request.getSession().getAttribute("username"));
            Empresa empresa = empresaService.getEmpresaById(empresa_id);
            context.setVariable("empresaSeleccionada", empresa.getEmpresaRaz());
            context.setVariable("empresaRut", empresa.getEmpresaRut());
            String contenido = templateEngine.process("/admin/dashboard_metricas",context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException | EmpresaAutorizadaException ex) {
            System.getLogger(DashBoard.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }
}
