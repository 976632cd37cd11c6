/*
 * Serves the admin login page. init builds one Thymeleaf engine for the servlet through
 * ThymeleafConfig. Each GET renders /admin/login with an empty context, which the resolver maps to
 * templates/admin/login.html, and writes it as text/html.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class LoginAdmin extends HttpServlet {

    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String contenido = templateEngine.process("/admin/login", new Context());
        response.setContentType("text/html");
        response.getWriter().write(contenido);
    }
}
