/*
 * Handles POST requests for a boleta status query. The raw body goes to ConsultaBoletaService
 * together with the request URI and client address, and the EstadoDTEJson it returns is sent back
 * as JSON. Any exception becomes an ERROR JSON body, with the HTTP status chosen by the exception
 * type.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.EstadoDTEJson;
import com.renvania.appdte.service.ConsultaBoletaService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class ConsultaBoletaServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Gson gson = new Gson();
        try {
            // The whole body is read and decoded as UTF-8 before the service parses it. An empty
            // body reaches the service as an empty string.
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            EstadoDTEJson estadoBoleta = new ConsultaBoletaService().consultaBoleta(requestBody, request.getRequestURI(), request.getRemoteAddr());
            response.setContentType("application/json");
            response.getWriter().write(gson.toJson(estadoBoleta));
        } catch (Exception ex) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            // TokenInvalidoException gives 401 and SQLException gives 500. Anything else, for
            // example an IllegalArgumentException from the service, gives 400 with the exception
            // message.
            response.setStatus(ex instanceof TokenInvalidoException ? HttpServletResponse.SC_UNAUTHORIZED
                    : ex instanceof SQLException ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
            // The error reply declares UTF-8 explicitly, while the success reply sets only
            // application/json.
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(gson.toJson(errorResponse));
            // Logged after the error reply is written, with no message of its own, so the log
            // entry carries only the exception.
            System.getLogger(ConsultaBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
