/*
 * Lets the logged-in user change their password. doGet renders the /admin/setpassuser form with
 * the session username. doPost checks the three form fields, verifies the current password through
 * UsuarioService, stores the new one and redirects to setPassOk. Each failure ends in a rendered
 * page: a UsuarioValidoException shows /admin/passwordError, while field and database errors show
 * /admin/error with the exception message.
 */
package com.renvania.appdte.admin;

import com.renvania.appdte.exceptions.PasswordException;
import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.includes.ThymeleafConfig;
import com.renvania.appdte.usuarios.UsuarioService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

public class SetPasswordAdmin extends HttpServlet {
    private TemplateEngine templateEngine;

    @Override
    public void init(){
        // The engine is created once per servlet instance and shared by doGet and by every error
        // branch of doPost.
        ThymeleafConfig thymeleafConfig = new ThymeleafConfig();
        templateEngine = thymeleafConfig.createTemplateEngine();
    }

    @Override
    protected void doGet(HttpServletRequest request, 
            HttpServletResponse response) throws IOException, ServletException{
        
        Context context = new Context();
        // The username comes from the session, not from the form, so the page shows the account of
        // whoever is logged in.
        String username = (String) request.getSession().getAttribute("username");
        context.setVariable("username", username);        
        String contenido = templateEngine.process("/admin/setpassuser", context);
        response.setContentType("text/html");
        response.getWriter().write(contenido);
    } 

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    
        try {
            UsuarioService usuarioService = new UsuarioService();
            String username = (String) request.getSession().getAttribute("username");
            String passwordActual = request.getParameter("passwordActual");
            String passwordNueva = request.getParameter("passwordNueva");
            String passwordConfirmacion = request.getParameter("passwordConfirmacion");
            //Validacion campos ingresados
            validaPassword(passwordActual, passwordNueva, passwordConfirmacion);
            //Verifica que el usuario sea valido
            usuarioService.validaUsuario(username, passwordActual);
            // After validaPassword succeeds, the confirmation equals the new password, so passing
            // passwordConfirmacion stores the same value. Both the field validation and the user
            // check run first, and if either throws, the update and the redirect are skipped.
            usuarioService.updatePassword(passwordConfirmacion, username);
    
            // Redirecting instead of rendering means a browser refresh reloads the success page
            // rather than resending the POST.
            response.sendRedirect("setPassOk");
            
        } catch (UsuarioValidoException ex) {
            System.getLogger(SetPasswordAdmin.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            String contenido = templateEngine.process("/admin/passwordError", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch(SQLException ex){
            System.getLogger(SetPasswordAdmin.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
        } catch (PasswordException ex) {
            Context context = new Context();
            context.setVariable("mensaje", ex.getMessage());
            String contenido = templateEngine.process("/admin/error", context);
            response.setContentType("text/html");
            response.getWriter().write(contenido);
            System.getLogger(SetPasswordAdmin.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        
        }              
    }
    /**
     * Checks the fields in the order current, new, confirmation, and throws on the first one that
     * is null or blank, so only one message is shown at a time. When all three are present, it
     * only requires the new password and the confirmation to match exactly (case-sensitive). It
     * does not compare them with the current password.
     */
    private void validaPassword(String passwordActual, String passwordNueva, String passwordConfirmacion) throws PasswordException{
        if (passwordActual != null && !passwordActual.isBlank()){
            if (passwordNueva != null && !passwordNueva.isBlank()) {
                if (passwordConfirmacion != null && !passwordConfirmacion.isBlank()) {
                    if (!passwordNueva.equals(passwordConfirmacion)) {
                        throw new PasswordException("Password actual no coincide con la password a confirmar."); 
                    }
                } else {
                    throw new PasswordException("Debe ingresar confirmar password nueva.");
                }
            } else {
                throw new PasswordException("Debe ingresar password nueva.");
            }
            
        } else {
            throw new PasswordException("Debe ingresar password actual.");
        }
    }
}
