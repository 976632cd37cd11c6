/*
 * Renders the /admin/mensajeadmin Thymeleaf template for GET requests and writes it out as HTML.
 * The template engine is built once in init and reused for every request, and the context passed
 * to it carries no variables.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class MensajeAdmin extends HttpServlet{
    private TemplateEngine templateEngine;

    @Override
    public void init(){
        // The servlet container calls init before any doGet, so templateEngine is already set when
        // requests arrive.
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doGet(HttpServletRequest request, 
            HttpServletResponse response) throws IOException{
                
        Context context = new Context();
        String contenido = templateEngine.process("/admin/mensajeadmin", context);
        response.setContentType("text/html");
        response.getWriter().write(contenido);
    }
}
