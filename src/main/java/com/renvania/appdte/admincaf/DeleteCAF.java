/*
 * Deletes one CAF for the company chosen earlier in the session, after checking the session's
 * delete permission flag. The deletion uses both the posted idCAF and the session empresa_id, so a
 * result of nothing deleted is reported as the CAF not existing in that company. Success renders a
 * confirmation page, and any listed failure renders the error page with its message.
 */
package com.renvania.appdte.admincaf;

import com.renvania.appdte.exceptions.DeleteCafException;
import com.renvania.appdte.includes.Funciones;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.xml.sax.SAXException;

public class DeleteCAF extends HttpServlet {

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

            // A flag of 0 denies the operation and any other value allows it; a missing attribute
            // fails on unboxing before this check.
            int delete_caf = (int) request.getSession().getAttribute("delete_caf");

            if (delete_caf == 0) {
                throw new DeleteCafException("Operación no permitida para este usuario");
            }

            int idCAF = Integer.parseInt(request.getParameter("idCAF"));
            Funciones objFunciones = new Funciones();
            // A return of 0 is taken to mean that no CAF with that id exists under the session
            // company, and it is reported as an error instead of a confirmation.
            if (objFunciones.deleteCAF(idCAF, (int) request.getSession().getAttribute("empresa_id")) == 0) {
                throw new DeleteCafException("El CAF no existe en la empresa seleccionada");
            }

            Context context = new Context();

            String contenido = templateEngine.process("/admincaf/cafdeleted", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);

        } catch (SQLException | ClassNotFoundException | ParserConfigurationException | SAXException | DeleteCafException ex) {

            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());

            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
            
            // Logging happens after the error page is written, so a failure while writing the page
            // skips the log entry.
            System.getLogger(DeleteCAF.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
