/*
 * Renders the admin company template as a blank form for adding a company. init builds the
 * Thymeleaf engine once, and each GET fills a fresh context with empty field values and the
 * "addEmpresa" action. It then processes "/admin/empresa" and writes the resulting HTML to the
 * response.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class EmpresaServlet extends HttpServlet {

    /**
     * Shared by all requests; it is null until the container calls init, which it does before any
     * request reaches doGet.
     */
    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        //Obtener instancia de templateEngine
        templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Context context = new Context();
        // Empty strings rather than missing variables give the template defined values for a new,
        // unfilled company.
        context.setVariable("rut","");
        context.setVariable("razon_social", "");
        context.setVariable("empresaHabilitada", "");
        context.setVariable("action", "addEmpresa" );

        String contenido = templateEngine.process("/admin/empresa", context);

        // The content type is set before getWriter so the writer is opened for HTML.
        response.setContentType("text/html");
        response.getWriter().write(contenido);

    }
}
