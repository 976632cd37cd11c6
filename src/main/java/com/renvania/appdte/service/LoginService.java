package com.renvania.appdte.service;

import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.json.AuthJson;
import com.renvania.appdte.usuarios.UsuarioService;

import java.sql.SQLException;

public class LoginService {
    
    /**
     * Autentica un usuario en el sistema DTE.
     * <p>
     * Este método realiza el proceso completo de autenticación y registro de un usuario:
     * <ol>
     *   <li>Valida el usuario contra la base de datos</li>
     *   <li>Registra la solicitud en el histórico</li>
     *   <li>Genera un token de acceso general para la aplicación</li>
     *   <li>Genera tokens específicos para DTE y Boletas</li>
     *   <li>Actualiza los tokens del usuario en la base de datos</li>
     * </ol>
     * </p>
     * @param auth objeto AuthJson con el username y password para validar
     * @param uri URI desde donde se realiza la petición (usado en registroRequest)
     * @param remote_address dirección IP remota del request (usado en registroRequest)
     * @return token de acceso generado para el usuario, o null si falla la autenticación
     */
    public String autLogin(AuthJson auth, String uri, String remote_address) throws UsuarioValidoException, SQLException {
        try {
            //SERVICIOS NECESARIOS PARA LOGIN
            UsuarioService usuarioService = new UsuarioService();
            //VALIDA USUARIO EN BASE DE DATOS
            usuarioService.validaUsuario(auth.getUsername(), auth.getPassword());
            //PREPARA SERVICIOS
            TokenService tokenService = new TokenService();
            //AGREGA REQUEST AL HISTORICO
            usuarioService.registroRequest(auth.getUsername(), uri, remote_address );
            //SERVICIO PARA GENERAR TOKEN DE ACCESO
            TokenDTEService tokenDTE = new TokenDTEService();
            //GENERA TOKEN DE USUARIO
            String valorTokenUsuario = tokenService.generaToken(auth.getUsername());
            //OBTIENE CERTIFICADO DEL USUARIO
            String certificadoBase64 = usuarioService.getCertificadoByToken(valorTokenUsuario);
            //OBTIENE CLAVE FIRMA
            String claveFirma = usuarioService.getClaveFirmaByToken(valorTokenUsuario);
            //GENERA TOKEN DE DOCUMENTOS TRIBUTARIOS ELECTRONICOS
            String valorTokenDTE = tokenDTE.generaToken(valorTokenUsuario,certificadoBase64, claveFirma);
            //SERVICIO PARA BOLETA
            TokenBoletaService tokenBoleta = new TokenBoletaService();
            //GENERA TOKEN BOLETA
            String valorTokenBOLETA = tokenBoleta.generaToken(valorTokenUsuario);
            //ACTUALIZA EL TOKEN EN LA BASE DE DATOS
            usuarioService.updateTokenBOLETA(valorTokenUsuario, valorTokenBOLETA);
            //ACTUALIZA EL TOKEN DTE EN BBDD
            usuarioService.updateTokenDTE(valorTokenUsuario, valorTokenDTE);
            //RETORNO TOKEN DE LA API            
            return valorTokenUsuario;
        } catch (Exception ex) {
            //EXCEPCIONES
            System.getLogger(LoginService.class.getName()).log(System.Logger.Level.ERROR, "ERROR DE AUTENTICACION", ex);
            return null;
        }
    }
    
}
