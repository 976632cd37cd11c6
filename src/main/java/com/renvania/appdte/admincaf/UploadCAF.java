/*
 * Accepts a multipart CAF upload for the company selected in the session and first checks the
 * session's upload permission flag. It reads the file part named archivo into memory and hands it
 * to SaveCAF as base64. On success the browser is redirected to cafOK. The listed failures render
 * the error page with their message, while other exceptions, including IOException, propagate from
 * doPost.
 */
package com.renvania.appdte.admincaf;

import com.renvania.appdte.exceptions.CafException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.UploadCafException;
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

import javax.xml.parsers.ParserConfigurationException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.xml.sax.SAXException;

public class UploadCAF extends HttpServlet {

    private TemplateEngine templateEngine;
    
    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            
            // A flag of 0 denies the upload and any other value allows it; a missing attribute
            // fails on unboxing.
            int upload_caf = (int) request.getSession().getAttribute("upload_caf");
            
            if (upload_caf == 0) {
                throw new UploadCafException("Operación no permitida para este usuario");
            }
            
            // Obtén el archivo subido
            Part filePart = request.getPart("archivo");

            // Obtén el contenido del archivo como un arreglo de bytes
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream inputStream = filePart.getInputStream()) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies chunks of up to 1024 bytes until read returns -1, so a 2500-byte file
                // takes at least three reads, such as 1024, 1024 and 452.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
            }

            // Set by the company selection POST; SaveCAF rejects the file unless its RE value
            // resolves to this id.
            int empresa_id = (int) request.getSession().getAttribute("empresa_id");

            // SaveCAF decodes this base64 text back to the same bytes before hashing and storing
            // them.
            String base64Archivo = Base64.getEncoder().encodeToString(baos.toByteArray());
            SaveCAF saveCAF = new SaveCAF();
            saveCAF.guardarCAF(base64Archivo, empresa_id);
            response.sendRedirect("cafOK");
            
        } catch (SAXException | ParserConfigurationException | EmpresaAutorizadaException | SQLException | CafException | UploadCafException ex) {
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());

            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
            System.getLogger(UploadCAF.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } 
    }
}
