/*
 * Applies a company edit posted from a form. doPost runs ValidaEmpresa.validaEmpresa on the
 * request, builds an Empresa from the posted fields and passes it to
 * EmpresaService.actualizaEmpresa, which updates the row whose empresa_rut equals empresaRut. On
 * success it redirects to empresaok; a validation, parse or database failure is logged and shown
 * through the /admin/error template with the exception message.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.exceptions.DatosInvalidosException;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class UpdateEmpresa extends HttpServlet {

    private TemplateEngine templateEngine;

    /**
     * The template engine is created once per servlet instance and shared by all requests.
     */
    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        //Obtener instancia de templateEngine
        templateEngine = thymeleafConfig.createTemplateEngine();
    }
    
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            //Valida parámetros desde formulario
            ValidaEmpresa.validaEmpresa(request);
            
            EmpresaService empresaService = new EmpresaService();
            Empresa empresa = new Empresa();
            // The posted empresaRut is the update's WHERE key, so it selects which row changes and
            // cannot itself be changed by this form.
            empresa.setEmpresaRut(request.getParameter("empresaRut"));
            empresa.setEmpresaRaz(request.getParameter("empresaRaz"));
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric value in
            // any of the three numeric fields, and the catch below renders that case as the error
            // page.
            empresa.setEstadoHabilitado( Integer.parseInt(request.getParameter("estadoHabilitado")));
            empresa.setLimite_dte(Integer.parseInt(request.getParameter("limite_dte")));
            empresa.setFecha_resolucion(request.getParameter("fecha_resolucion_sii"));
            empresa.setNro_resolucion(Integer.parseInt(request.getParameter("nro_resolucion_sii")));
            empresa.setRut_receptor(request.getParameter("rut_receptor_caratula"));

            empresaService.actualizaEmpresa(empresa);

            // Because the POST ends in a redirect, reloading the following page repeats a GET of
            // empresaok rather than the update.
            response.sendRedirect("empresaok"); // Redirige a la URL "empresaok"
        } catch (SQLException | DatosInvalidosException | NumberFormatException ex) {
            // A validation, number-parsing or database failure all reach this one handler, and the
            // user sees only the exception message.
            System.getLogger(UpdateEmpresa.class.getName()).log(System.Logger.Level.ERROR, (String)null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());

            // Renderizar la plantilla "error"
            String contenido = templateEngine.process("/admin/error", context);            
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }

}
