/*
 * Answers a POST whose JSON body carries a token, the issuer's RUT and check digit, and a track
 * id. It checks the token, validates the issuer, looks up a second token linked to the caller's
 * token, queries the send status with it, and writes that status back as JSON. Any exception in
 * these steps is logged and becomes a 500 with a fixed JSON error body.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.EstadoEnvioJson;
import com.renvania.appdte.json.TrackingDTEJson;
import com.renvania.appdte.sii.cl.GetTrackingDTE;
import com.renvania.appdte.usuarios.UsuarioService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TrackingDTEServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {
        try {
            // The whole body is read as UTF-8 before Gson parses it.
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Gson gson = new Gson();
            TrackingDTEJson objTracking = gson.fromJson(requestBody, TrackingDTEJson.class);
            String valorToken = objTracking.getToken();
            // The later steps run only if this call returns without throwing.
            AuthUtils.validarToken(valorToken, request.getRequestURI(), request.getRemoteAddr());
            EmpresaService empresaService = new EmpresaService();
            // Rutemisor 12345678 and dvemisor 9 give "12345678-9".
            empresaService.validaEmpresa(objTracking.getRutemisor() + "-" + objTracking.getDvemisor());
            UsuarioService usuarioService = new UsuarioService();
            // The request token is used to fetch the separate token that the status query needs.
            String tokenDTE = usuarioService.getTokenDTE(objTracking.getToken());
            GetTrackingDTE trackingDTE = new GetTrackingDTE();
            EstadoEnvioJson estado = trackingDTE.consultaEstadoEnvio(objTracking.getRutemisor(), objTracking.getDvemisor(), objTracking.getTrackid(), tokenDTE);
            String json = gson.toJson(estado);
            response.setContentType("application/json");
            response.getWriter().write(json);
        } catch (Exception ex) {
            System.getLogger(TrackingDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.setContentType("application/json");
            response.getWriter().write("{\"error\":\"Error consultando estado\"}");
        }
    }
}
