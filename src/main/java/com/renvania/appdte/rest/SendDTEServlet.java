/*
 * Sends a single DTE. The posted body goes to SendDTEService.sendDTE, and the returned TrackID is
 * written as JSON with status 200. Failures are split across separate catch blocks, each writing
 * an ErrorResponse with its own status. Unlike the boleta endpoint, the catch-all here answers
 * 500, not 400. The specific exceptions are logged through LogHelper, the catch-all through
 * System.Logger. GET requests redirect to docs.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.LimiteDTEException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.logs.LogHelper;
import com.renvania.appdte.service.SendDTEService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SendDTEServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        Gson gson = new Gson();
        try {
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            SendDTEService sendDTEService = new SendDTEService();
            // Status and content type are set only after sendDTE returns, so after an exception
            // the catch block is free to choose them.
            TrackID objTrackId = sendDTEService.sendDTE(requestBody, request.getRequestURI(), request.getRemoteAddr());
            String json = gson.toJson(objTrackId);
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(json);
        } catch (TokenInvalidoException e) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            // The token failure reaches the client only as fixed text with 401, and the real
            // message is logged.
            errorResponse.setMensaje("TOKEN INVALIDO");
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.getWriter().write(gson.toJson(errorResponse));
            LogHelper.logError(e, e.getMessage());
        } catch (DTEInvalidoException e) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("TIPO DTE INVALIDO");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(gson.toJson(errorResponse));
            LogHelper.logError(e, e.getMessage());
        } catch (EmpresaAutorizadaException e) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("EMPRESA NO AUTORIZADA");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(gson.toJson(errorResponse));
            LogHelper.logError(e, e.getMessage());
        } catch (JsonSyntaxException | MalformedJsonException e) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(e.getMessage());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().write(gson.toJson(errorResponse));
            LogHelper.logError(e, e.getMessage());
        } catch (LimiteDTEException ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(gson.toJson(errorResponse));
            LogHelper.logError(ex, ex.getMessage());
        } catch (Exception ex) {
            response.setContentType("application/json");
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(SendDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }

    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // Relative redirect to docs, resolved against the request path in the same way as the
        // boleta endpoint.
        response.sendRedirect("docs");
    }

}
