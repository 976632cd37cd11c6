/*
 * Takes the file in the multipart part "archivo", reads it fully into memory and Base64-encodes
 * it. It then stores the encoded file with the claveFirma parameter for the user whose usuario_id
 * is in the session, and renders /usuarios/certificadoOK. A SQLException from the save is logged
 * and shown through /admin/error; any other failure propagates.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Base64;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class UploadCert extends HttpServlet {

    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        this.templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {
            Part filePart = request.getPart("archivo"); // recibe el archivo
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream inputStream = filePart.getInputStream()) {
                // The file is copied in 1024-byte chunks until read returns -1. A 2500-byte file
                // arrives as 1024, 1024 and 452 bytes. Only bytesRead bytes of each chunk are
                // written, so leftover bytes from an earlier chunk never reach baos.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);

                }
            }

            // This is read after the file is buffered. If the attribute is absent, the unboxing
            // cast throws and nothing is saved.
            int usuario_id = (int) request.getSession().getAttribute("usuario_id");
            // Base64 turns every 3 input bytes into 4 characters, padded at the end. A 2500-byte
            // file becomes 3336 characters.
            String base64Archivo = Base64.getEncoder().encodeToString(baos.toByteArray());
            UsuarioService usuarioService = new UsuarioService();
            usuarioService.guardaCertificado(base64Archivo, request.getParameter("claveFirma"), usuario_id);
            Context context = new Context();
            String contenido = templateEngine.process("/usuarios/certificadoOK", context);

            response.setContentType("text/html");
            response.getWriter().write(contenido);

        } catch (SQLException ex) {
            System.getLogger(UploadCert.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }
}
