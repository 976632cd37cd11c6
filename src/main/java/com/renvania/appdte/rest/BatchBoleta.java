/*
 * Accepts a posted batch of boletas, hands the raw UTF-8 body to BatchBoletaService to register a
 * job, and answers with the returned JobJson marked EN_COLA. Parsing, checks and storage all
 * happen inside the service. The servlet only turns what the service throws into an HTTP status
 * and a JSON ErrorResponse.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.JobJson;
import com.renvania.appdte.service.BatchBoletaService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class BatchBoleta extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            // The whole body is read into memory and decoded as UTF-8, whatever charset the
            // request declares. The request URI and the caller's address are passed to add_job
            // along with the text.
            String requestBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            BatchBoletaService serviceBatch = new BatchBoletaService();
            JobJson job_json = serviceBatch.add_job(requestBody, request.getRequestURI(), request.getRemoteAddr());
            // These fixed values overwrite the code and message on the returned object, so
            // anything add_job put in these two fields never reaches the client.
            job_json.setCodigo_estado("EN_COLA");
            job_json.setMensaje("Documento en cola de proceso");
            Gson gson = new Gson();
            response.getWriter().write(gson.toJson(job_json));
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (DTEInvalidoException ex) {
            System.getLogger(BatchBoleta.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().write(new Gson().toJson(errorResponse));
        } catch (Exception ex) {
            System.getLogger(BatchBoleta.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setContentType("application/json");
            // Remaining failures are sorted by type: TokenInvalidoException gives 401,
            // SQLException gives 500, and anything else, for example a NumberFormatException,
            // gives 400.
            response.setStatus(ex instanceof TokenInvalidoException ? HttpServletResponse.SC_UNAUTHORIZED
                    : ex instanceof SQLException ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().write(new Gson().toJson(errorResponse));
        }
    }
}
