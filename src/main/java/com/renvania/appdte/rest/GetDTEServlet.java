/*
 * Fetches a stored DTE as XML through DocumentoService.getDTE. It takes document type, issuer RUT,
 * folio, track id and token from the posted JSON and returns the resulting XmlResponse as JSON.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.json.GetDTEJson;
import com.renvania.appdte.json.XmlResponse;
import com.renvania.appdte.sii.documentos.DocumentoService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GetDTEServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            Gson gson = new Gson();
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // An empty body makes Gson return null, so the getters below throw and the request
            // ends in the catch block.
            GetDTEJson requestJSON = gson.fromJson(requestBody, GetDTEJson.class);
            DocumentoService documentoService = new DocumentoService();
            // The token is read from the JSON body, not from a header, and goes to getDTE along
            // with the request URI and remote address.
            XmlResponse respuesta = documentoService.getDTE(requestJSON.getTipoDTE(), requestJSON.getRutEmisor(), requestJSON.getFolioDTE(),
                    requestJSON.getTrack_id(), requestJSON.getToken(), request.getRequestURI(), request.getRemoteAddr());
            String json = gson.toJson(respuesta);
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(json);
        } catch (Exception ex) {
            XmlResponse xmlResponse = new XmlResponse();
            xmlResponse.setEstado("ERROR");
            xmlResponse.setMensaje(ex.getMessage());
            response.setContentType("application/json");
            response.getWriter().write(new Gson().toJson(xmlResponse));
            System.getLogger(GetDTEServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
