/*
 * Serves the HistorialDTE.js script from the classpath as the JavaScript response to GET requests.
 */
package com.renvania.appdte.admin;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HistorialDTEJs extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {

        // Configurar salida como JavaScript
        resp.setContentType("application/javascript; charset=UTF-8");

        // Cargar JS desde /static/scripts/ en resources
        InputStream in = getServletContext()
                .getClassLoader()
                .getResourceAsStream("/static/scripts/HistorialDTE.js");

        // A missing resource gets a bare 404 with no body.
        if (in == null) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Try-with-resources closes both the resource stream and the response stream after
        // transferTo has copied every byte.
        try (in; OutputStream out = resp.getOutputStream()) {
            in.transferTo(out);
        }
    }
}
