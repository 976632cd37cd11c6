/*
 * Takes a POST body and hands it, with the request URI and client address, to
 * IntercambioService.dteIntercambio. The string it returns is written unchanged as the response.
 * Any exception becomes an ERROR JSON body.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.service.IntercambioService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IntercambioServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Set before the try, so both the success and the error reply carry application/json.
        response.setContentType("application/json");
        try {
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The service builds the complete response text, and this method neither serializes
            // nor checks it.
            response.getWriter().write(new IntercambioService().dteIntercambio(requestBody, request.getRequestURI(), request.getRemoteAddr()));
        } catch (Exception ex) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            // Only TokenInvalidoException maps to 401. Every other exception, database errors
            // included, gives 400.
            response.setStatus(ex instanceof TokenInvalidoException ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().write(new Gson().toJson(errorResponse));
            System.getLogger(IntercambioServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
