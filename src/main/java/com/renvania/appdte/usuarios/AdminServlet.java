/*
 * Renders the admin home page for GET requests by passing the session's username into the
 * /admin/index Thymeleaf template and writing the result as HTML.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class AdminServlet extends HttpServlet {
  
    /**
     * Created once in init and reused for every GET.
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
        // The attribute is passed as it is, so the template receives null when the session holds
        // no username.
        context.setVariable("username", request.getSession().getAttribute("username"));
        
        String contenido = templateEngine.process("/admin/index", context);
        response.setContentType("text/html");
        response.getWriter().write(contenido);
    }
    
}
