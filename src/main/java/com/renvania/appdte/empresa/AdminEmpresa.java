/*
 * Renders the admin company list page. On each GET it loads companies from
 * EmpresaService.listEmpresa, puts them in a Thymeleaf context under the name empresas, and writes
 * the processed /admin/listaempresa template as the HTML response.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class AdminEmpresa extends HttpServlet {

    private TemplateEngine templateEngine;

    /**
     * The engine is built once when the servlet starts and is shared by every request.
     */
    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A fresh service is created on every request, so no service state survives between
        // requests.
        EmpresaService empresaService = new EmpresaService();
        ArrayList<Empresa> arrayEmpresa = empresaService.listEmpresa();
        Context context = new Context();
        context.setVariable("empresas", arrayEmpresa);
        String contenido = templateEngine.process("/admin/listaempresa", context);
        response.setContentType("text/html");
        response.getWriter().write(contenido);
    }

}
