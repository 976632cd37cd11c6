/*
 * Obtains an SII token for boleta submission by fetching a fresh seed and having it signed with
 * the calling user's certificate. The user's API token is the only input; it selects which
 * certificate and password are loaded from the user records.
 */
package com.renvania.appdte.service;

import com.renvania.appboleta.sii.GetSemillaBoleta;
import com.renvania.appboleta.sii.TokenBOLETA;
import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.usuarios.UsuarioService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class TokenBoletaService {
    
    public TokenBoletaService(){

    }

    /**
     * A new GetSemillaBoleta and seed are obtained on every call; no token is cached here.
     */
    public String generaToken(String tokenUsuario) throws IOException, MalformedURLException, ParserConfigurationException, SAXException, XPathExpressionException, SQLException,UsuarioValidoException,TransformerException, TransformerConfigurationException, Exception {
        GetSemillaBoleta objSemilla = new GetSemillaBoleta();
        String valorSemilla = objSemilla.getSeed();
        TokenBOLETA objTokenBoleta = new TokenBOLETA();
        UsuarioService usuarioService = new UsuarioService();
        // Both lookups use the same API token, pairing the certificate with its signing password.
        String certificadoBase64 = usuarioService.getCertificadoByToken(tokenUsuario);
        String claveFirma = usuarioService.getClaveFirmaByToken(tokenUsuario);

        // Generar token
        return objTokenBoleta.getToken(valorSemilla, certificadoBase64, claveFirma);
      
    }

}
