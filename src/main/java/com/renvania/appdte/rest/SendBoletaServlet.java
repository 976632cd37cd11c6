/*
 * Sends a single boleta. The posted body is handed to SendBOLETAService.sendBOLETA, and the
 * TrackID it returns is written back as JSON. Each failure type has its own catch block. Token,
 * database, company and generic errors get fixed messages, while invalid-document and limit errors
 * pass their own exception message through. GET requests are redirected to the docs page.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.LimiteDTEException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.service.SendBOLETAService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class SendBoletaServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws
            IOException, ServletException {
        Gson gson = new Gson();
        try {
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            SendBOLETAService sendBoletaService = new SendBOLETAService();
            // Content type and 200 are set before the service runs. Because the body is only
            // written after sendBOLETA returns, each catch block can still replace the status with
            // its own error code.
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_OK);
            TrackID trackid = sendBoletaService.sendBOLETA(requestBody, request.getRequestURI(), request.getRemoteAddr());
            response.getWriter().write(gson.toJson(trackid));

        } catch (TokenInvalidoException ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            // The exception message is replaced by fixed text and appears only in the log.
            errorResponse.setMensaje("TOKEN INVALIDO");
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(SendBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (SQLException ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("ERROR DE BASE DE DATOS");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(SendBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (EmpresaAutorizadaException ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("EMPRESA NO EXISTENTE O AUTORIZADA");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(SendBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (DTEInvalidoException | LimiteDTEException ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(SendBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (Exception ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("ERROR DE DATOS");
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(SendBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }

    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // This is a relative redirect, and the container resolves "docs" against the current
        // request path, so /app/sendboleta leads to /app/docs.
        response.sendRedirect("docs");
    }

}
