/*
 * Reports the progress of a queued job. A GET request must carry a Bearer token in the
 * Authorization header and a job_id query parameter. The token is checked through AuthUtils, then
 * DocumentoService.consultaProceso loads the job detail, which is returned as JSON.
 */
package com.renvania.appdte.rest;

import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.ErrorResponse;
import com.renvania.appdte.json.JobDTEDetail;
import com.renvania.appdte.sii.documentos.DocumentoService;
import com.google.gson.Gson;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

public class JobStatus extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            String authHeader = request.getHeader("Authorization");
            // A missing header, or one without the exact case-sensitive prefix "Bearer ", is
            // rejected with 401 before any lookup.
            if (authHeader == null || !authHeader.startsWith("Bearer ")) {
                throw new TokenInvalidoException("Token requerido");
            }
            // 7 is the length of "Bearer ", so "Bearer abc" yields the token "abc".
            String token = authHeader.substring(7);
            AuthUtils.validarToken(token, request.getRequestURI(), request.getRemoteAddr());
            DocumentoService documentoService = new DocumentoService();
            // A missing or non-numeric job_id makes parseInt throw NumberFormatException, which
            // the catch block maps to 400.
            int job_id = Integer.parseInt(request.getParameter("job_id"));
            JobDTEDetail job_detail = documentoService.consultaProceso(job_id);
            Gson gson = new Gson();
            response.getWriter().write(gson.toJson(job_detail));
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception ex) {
            System.getLogger(JobStatus.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setEstado("ERROR");
            errorResponse.setMensaje(ex.getMessage());
            response.setContentType("application/json");
            // TokenInvalidoException gives 401, SQLException gives 500, and any other failure
            // gives 400.
            response.setStatus(ex instanceof TokenInvalidoException ? HttpServletResponse.SC_UNAUTHORIZED
                    : ex instanceof SQLException ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().write(new Gson().toJson(errorResponse));
        }
    }

}
