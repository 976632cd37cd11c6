/*
 * Serves the bundled ajax.js script on GET, answering 404 when the classpath resource is absent
 * and otherwise streaming its bytes with a JavaScript content type.
 */
package com.renvania.appdte.ajax;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Ajax extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("application/javascript; charset=UTF-8");
        InputStream in = getServletContext().getClassLoader().getResourceAsStream("/static/scripts/ajax.js");
        if (in == null) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Try-with-resources closes both streams, even when the copy fails.
        try (InputStream stream = in;
             OutputStream out = resp.getOutputStream()) {
            stream.transferTo(out);
        }
    }
}
