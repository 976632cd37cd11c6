/*
 * Servlet filter that either passes the request down the chain or redirects it, deciding only from
 * one attribute of an existing session.
 */
package com.renvania.appdte.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * Las páginas /admin/* exigen la sesión iniciada por AuthLoginAdmin (loginauth = "yes").
 */
public class AuthFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // getSession(false) creates no session, so a visitor without one is redirected. Any
        // loginauth other than the string yes, null included, is redirected too.
        HttpSession session = ((HttpServletRequest) request).getSession(false);
        if (session != null && "yes".equals(session.getAttribute("loginauth"))) {
            chain.doFilter(request, response);
        } else {
            ((HttpServletResponse) response).sendRedirect("/index");
        }
    }
}
