/*
 * Exchanges credentials for a token. The POST body is parsed into AuthJson and passed to
 * LoginService with the request URI and client address, and a non-null token is returned as
 * {"token": ...}. A null token or any exception ends in the same fixed 401 reply.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.json.AuthJson;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.service.LoginService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LoginServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        Gson gson = new Gson();
        response.setContentType("application/json");
        try {
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            AuthJson auth = gson.fromJson(requestBody, AuthJson.class);
            String token = new LoginService().autLogin(auth, request.getRequestURI(), request.getRemoteAddr());
            // Map.of rejects null values, so this check also guards the reply. The return skips
            // the error reply below.
            if (token != null) {
                response.getWriter().write(gson.toJson(Map.of("token", token)));
                return;
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and control falls through to the same reply as a null
            // token. A malformed body and wrong credentials therefore look alike to the client.
            System.getLogger(LoginServlet.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setEstado("ERROR");
        errorResponse.setMensaje("CREDENCIALES ERRONEAS");
        // Every failure path reaches this point with the same status and the message CREDENCIALES
        // ERRONEAS.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.getWriter().write(gson.toJson(errorResponse));
    }
}
