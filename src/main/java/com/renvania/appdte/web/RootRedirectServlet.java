package com.renvania.appdte.web;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class RootRedirectServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Request URI, including any context path
        String path = req.getRequestURI();

        System.out.print(path);

        // Static asset paths are not redirected
        if (path.startsWith("/app/scripts/") ||
                path.startsWith("/swagger/") ||
                path.startsWith("/css/") ||
                path.startsWith("/scripts/") ||
                path.startsWith("/images/") ||
                path.startsWith("/messageview/")
        ) {
            return; // nothing is written for these
        }

        // Otherwise redirect to /index
        resp.sendRedirect("/index");
    }
}
