/*
 * Handles a form post that registers a company: the request is validated, its parameters are
 * copied into an Empresa and handed to EmpresaService, and the browser is redirected to empresaok
 * on success. On any caught failure the admin error template is rendered with the exception
 * message instead, using the Thymeleaf engine built once in init.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.exceptions.DatosInvalidosException;
import com.renvania.appdte.exceptions.EmpresaExistenteException;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class AddEmpresa extends HttpServlet {

    /**
     * Built once in init and shared by every request this servlet instance handles; doPost relies
     * on the container having called init first.
     */
    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // Runs before any parameter is read, so a failure here skips building and saving the
            // company.
            ValidaEmpresa.validaEmpresa(request);
            EmpresaService empresaService = new EmpresaService();
            Empresa empresa = new Empresa();
            empresa.setEmpresaRut(request.getParameter("empresaRut"));
            empresa.setEmpresaRaz(request.getParameter("empresaRaz"));
            // Integer.parseInt throws NumberFormatException both for a missing parameter and for
            // text like "abc"; the second catch turns that into the error page and nothing is
            // saved.
            empresa.setEstadoHabilitado(Integer.parseInt(request.getParameter("estadoHabilitado")));
            empresa.setLimite_dte(Integer.parseInt(request.getParameter("limite_dte")));
            empresa.setFecha_resolucion(request.getParameter("fecha_resolucion_sii"));
            empresa.setNro_resolucion(Integer.parseInt(request.getParameter("nro_resolucion_sii")));
            empresa.setRut_receptor(request.getParameter("rut_receptor_caratula"));
            empresaService.addEmpresa(empresa);
            // Reached only when addEmpresa returns without throwing.
            response.sendRedirect("empresaok");
        } catch (EmpresaExistenteException|SQLException ex) {
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
            // Logged after the page is written, whereas the block below logs first.
            Logger.getLogger(AddEmpresa.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DatosInvalidosException | NumberFormatException ex) {
            System.getLogger(AddEmpresa.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } 
    }

}
