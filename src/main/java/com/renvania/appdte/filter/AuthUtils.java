package com.renvania.appdte.filter;

import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.service.TokenService;

import java.sql.SQLException;

public class AuthUtils {

    /**
     * Valida el token JWT de la API y registra la petición.
     */
    public static void validarToken(String token, String request_uri, String ip_address) throws SQLException, TokenInvalidoException {
        new TokenService().validaToken(token, request_uri, ip_address);
    }
}
