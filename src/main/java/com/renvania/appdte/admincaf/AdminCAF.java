/*
 * Serves the CAF administration entry pages. A GET lists the companies linked to the session user
 * so one can be chosen. A POST takes the chosen company, checks that the user may act for it,
 * records it in the session and shows its CAF ranges. The empresa_id session attribute written by
 * the POST is what the delete and upload servlets later read, so a company must be chosen here
 * first. Both handlers render Thymeleaf templates with one engine built in init, and on a caught
 * failure they render the shared error template with the exception message.
 */
package com.renvania.appdte.admincaf;

import com.renvania.appdte.dto.CafDTO;
import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.includes.ThymeleafConfig;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.xml.sax.SAXException;

public class AdminCAF extends HttpServlet {

    /**
     * Built once in init and reused by every request this servlet instance handles.
     */
    private TemplateEngine templateEngine;

    @Override
    public void init() {
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {

            Context context = new Context();
            context.setVariable("action", "adminCAF");

            EmpresaService empresaService = new EmpresaService();
            // The session must already hold usuario_id; if it is absent, unboxing the null fails
            // with an exception that the catch below does not handle.
            int usuario_id = (Integer) request.getSession().getAttribute("usuario_id");
            ArrayList<Empresa> empresas = empresaService.listEmpresaUsuario(usuario_id);
            context.setVariable("empresas", empresas);
            context.setVariable("username", request.getSession().getAttribute("username"));

            String contenido = templateEngine.process("/admin/seleccionempresa", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException ex) {
            System.getLogger(AdminCAF.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        try {
            System.out.print("carga de caf");
            // A missing or non-numeric empresa_id parameter makes parseInt throw
            // NumberFormatException, which is outside the catch list and propagates.
            int empresa_id = Integer.parseInt(request.getParameter("empresa_id"));
            new EmpresaService().validaEmpresaUsuario((int) request.getSession().getAttribute("usuario_id"), empresa_id);
            // Stored only after validaEmpresaUsuario returns without throwing, so the session
            // never receives a company id that failed that check.
            request.getSession().setAttribute("empresa_id", empresa_id);
            ListCAF objlistCAF = new ListCAF();
            List<CafDTO> arraycaf = objlistCAF.listCAF(empresa_id);

            Context context = new Context();
            context.setVariable("arraycaf", arraycaf);
            EmpresaService empresaService = new EmpresaService();
            // The company is read again here only to show its name and RUT next to the CAF list.
            Empresa empresa = empresaService.getEmpresaById(empresa_id);

            context.setVariable("empresaSeleccionada", empresa.getEmpresaRaz());
            context.setVariable("empresaRut", empresa.getEmpresaRut());
            String contenido = templateEngine.process("/admincaf/admincaf", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (SQLException | ClassNotFoundException | ParserConfigurationException | SAXException | EmpresaAutorizadaException ex) {
            Logger.getLogger(AdminCAF.class.getName()).log(Level.SEVERE, null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        }
    }
}
