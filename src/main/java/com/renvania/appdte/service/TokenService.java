package com.renvania.appdte.service;

import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.usuarios.UsuarioService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.security.Key;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Servicio para creación de Token JWT
 */
public class TokenService {
    /**
     * Método para generación del token para usar en la API
     * @param usuario
     * @return Token JWT
     * @throws SQLException
     */
    public String generaToken(String usuario) throws SQLException {        
        Key key = Keys.secretKeyFor(SignatureAlgorithm.HS256);

        String secretBase64 = Base64.getEncoder().encodeToString(key.getEncoded());

        UsuarioService usuarioService = new UsuarioService();

        //duración del Token en milisegundos
        long expirationTime = 7200000L;
        
        Date now = new Date();
        Date exp = new Date(now.getTime() + expirationTime);
    
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        String expString = sdf.format(exp);

        String jws = Jwts.builder()
                .setSubject(usuario)
                .setIssuedAt(now)
                .setExpiration(exp)
                .claim("role", "ADMIN")
                .signWith(key)
                .compact();
        usuarioService.guardarClaveJwt(usuario, secretBase64 , expString, jws);
        return jws;
    }
    /**
     * Método para validación del token para usar en la API
     * @param token token dado
     * @param request_uri API solicitada
     * @param ip_address dirección IPV4 de la solicitud
     * @throws SQLException
     * @throws TokenInvalidoException
     */
    public boolean validaToken(String token, String request_uri, String ip_address) throws SQLException, TokenInvalidoException {
        UsuarioService usuarioService = new UsuarioService();

        // Recuperamos la clave de la base de datos (en Base64)
        String secretBase64 = usuarioService.getJwtSecretBase64(token);

        if(secretBase64 == null) {
            throw new TokenInvalidoException("Token no encontrado o clave nula"); 
        }
        // Convertir a bytes
        byte[] keyBytes = Base64.getDecoder().decode(secretBase64);
        Key key = Keys.hmacShaKeyFor(keyBytes);

        try {
            // Parsear y verificar
            Claims claims = Jwts.parserBuilder()
                                .setSigningKey(key)
                                .build()
                                .parseClaimsJws(token)
                                .getBody();
            System.out.println("Usuario: " + claims.getSubject());
            System.out.println("Role: " + claims.get("role"));

            try {
                usuarioService.registroRequest(claims.getSubject(), request_uri, ip_address);    
            } catch (SQLException e) {
                // No propagar error, solo logear el fallo
                System.err.println(" Error registrando request en BD");
            }
            
            return true;
        } catch (ExpiredJwtException e) {
            throw new TokenInvalidoException("TOKEN EXPIRADO");

        } catch (JwtException | IllegalArgumentException e) {
            throw new TokenInvalidoException("TOKEN INVALIDO");

        }

    }
}
