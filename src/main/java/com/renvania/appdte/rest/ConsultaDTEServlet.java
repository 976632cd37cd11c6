/*
 * Looks up the state of a DTE. The posted body goes as-is to ConsultaDTEService.consultaDTE, and
 * the resulting EstadoDTEJson is returned as JSON. A SAXException, raised while XML is handled
 * somewhere in that call, is reported as 500. Other failures are sorted into 401, 500 or 400 by
 * type.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.EstadoDTEJson;
import com.renvania.appdte.service.ConsultaDTEService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.xml.sax.SAXException;

public class ConsultaDTEServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            ConsultaDTEService consultaDTE = new ConsultaDTEService();
            Gson gson = new Gson();
            // No status is set on success, so the servlet default of 200 applies.
            EstadoDTEJson estadoDTE = consultaDTE.consultaDTE(requestBody, request.getRequestURI(), request.getRemoteAddr());
            response.setContentType("application/json");
            response.getWriter().write(gson.toJson(estadoDTE));
        } catch (SAXException ex) {
            Gson gson = new Gson();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // Error responses declare the UTF-8 charset explicitly, while the success path sets
            // only application/json.
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(ConsultaDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (Exception ex) {
            Gson gson = new Gson();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            // For example, an SQLException gives 500 and a TokenInvalidoException gives 401.
            // Anything else, including unexpected runtime errors, falls to 400.
            response.setStatus(ex instanceof TokenInvalidoException ? HttpServletResponse.SC_UNAUTHORIZED
                    : ex instanceof SQLException ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(ConsultaDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }

}
