/*
 * Serves the user administration entry page on GET. It fetches the company list from
 * EmpresaService and renders /admin/seleccionempresa. The template receives that list, the session
 * username and an action value of listUsuarios.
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
import java.util.ArrayList;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class AdminUsuario extends HttpServlet {

    /**
     * Built in init and shared across requests.
     */
    private TemplateEngine templateEngine;
    
    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Context context = new Context();
        // Fixed to listUsuarios on every request, so the template always receives the same action.
        context.setVariable("action", "listUsuarios");
        EmpresaService empresaService = new EmpresaService();
        // A new EmpresaService is created for each request, and the whole list is fetched before
        // rendering begins.
        ArrayList<Empresa> empresas = empresaService.listEmpresa();
            
        context.setVariable("username",request.getSession().getAttribute("username"));
        context.setVariable("empresas", empresas);
        
        String contenido = templateEngine.process("/admin/seleccionempresa", context);
        // The content type is set before getWriter is called.
        response.setContentType("text/html");
        response.getWriter().write(contenido);
        
    }
  
}
