/*
 * Renders the edit form for one company chosen by id. doPost parses empresa_id, loads the row
 * through EmpresaService.getEmpresaById, copies its fields into a Thymeleaf context and writes the
 * processed /admin/empresa template as HTML. A SQLException renders /admin/error with the
 * exception message instead.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class SelectEmpresa extends HttpServlet {

    private TemplateEngine templateEngine;

    /**
     * The template engine is built once here and reused by every request this servlet instance
     * handles.
     */
    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        //Obtener instancia de templateEngine
        templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        //Obtiene parámetros desde formulario

        try {

            // A missing or non-numeric empresa_id throws NumberFormatException. The catch below
            // handles only SQLException, so that exception propagates out of doPost.
            int empresa_id = Integer.parseInt(request.getParameter("empresa_id"));
        
            EmpresaService empresaService = new EmpresaService();
            // An id with no matching row yields an Empresa with no fields set, so the form renders
            // with Empresa's defaults rather than the error page.
            Empresa empresa = empresaService.getEmpresaById(empresa_id);
        
            Context context = new Context();
            context.setVariable("action", "updateEmpresa");
            context.setVariable("rut", empresa.getEmpresaRut());
            context.setVariable("razon_social", empresa.getEmpresaRaz());
            context.setVariable("nro_resolucion_sii", empresa.getNro_resolucion());
            context.setVariable("fecha_resolucion_sii", empresa.getFecha_resolucion());
            context.setVariable("limite_dte", empresa.getLimite_dte());
            context.setVariable("estadoHabilitado", empresa.getEstadoHabilitado());
            context.setVariable("rut_receptor_caratula", empresa.getRut_receptor());

            String contenido = templateEngine.process("/admin/empresa", context);

            response.setContentType("text/html");
            response.getWriter().write(contenido);
        
        } catch (SQLException ex) {
            // The error is logged, and the page then shows the SQLException message through the
            // /admin/error template.
            System.getLogger(SelectEmpresa.class.getName()).log(System.Logger.Level.ERROR, (String)null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }

    }
}
