/*
 * Returns the delivery state of a boleta submission. The posted JSON is parsed into
 * TrackingDTEJson and the token it carries is checked with AuthUtils. The shared
 * TrackingBoletaService then looks up the state, which is sent back as EstadoEnvioJson. Unlike the
 * header-based job status endpoint, the token travels inside the request body.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.EstadoEnvioJson;
import com.renvania.appdte.json.TrackingDTEJson;
import com.renvania.appdte.logs.LogHelper;
import com.renvania.appdte.service.ServiceFactory;
import com.renvania.appdte.service.TrackingBoletaService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class TrackingBoletaServlet extends HttpServlet {

    /**
     * Built once per servlet instance by ServiceFactory. The container normally routes all
     * requests through one instance, so concurrent requests use this object at the same time.
     */
    private final TrackingBoletaService trackingService = ServiceFactory.createTrackingBoletaService();

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        try {
            // Leer el cuerpo de la solicitud como String
            String requestBody = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

            Gson gson = new Gson();
            // Malformed JSON makes Gson throw, and an empty body makes it return null, so the
            // getToken call below fails. Either way the request ends in the 400 branch.
            TrackingDTEJson objTracking = gson.fromJson(requestBody, TrackingDTEJson.class);
            String valorToken = objTracking.getToken();
            // The lookup below runs only if validarToken returns without throwing.
            AuthUtils.validarToken(valorToken, req.getRequestURI(), req.getRemoteAddr());
            EstadoEnvioJson estadoEnvio = trackingService.consultaEstadoEnvio(objTracking);
            String strJson = gson.toJson(estadoEnvio);
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType("application/json");
            resp.getWriter().write(strJson);
        } catch (UsuarioValidoException ex) {
            Gson gson = new Gson();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("CREDENCIALES ERRONEAS");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write(gson.toJson(errorResponse));
            LogHelper.logError(ex, ex.getMessage());
        } catch (Exception ex) {
            Gson gson = new Gson();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje("ERROR DE PETICION");
            // SQLException gives 500, and every other failure gives 400. Both share one fixed
            // message, so the client cannot tell them apart except by status.
            resp.setStatus(ex instanceof SQLException ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write(gson.toJson(errorResponse));
            System.getLogger(TrackingBoletaServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // GET requests are redirected to docs relative to the request path, with no tracking
        // lookup.
        resp.sendRedirect("docs");
    }
}
