/*
 * Gets an SII token for DTE submission: a fresh seed is fetched and signed with the certificate
 * and password the caller passes in, with no lookup or caching here.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.sii.cl.GetSemillaDTE;
import com.renvania.appdte.sii.cl.TokenDTE;

/**
 * Clase que genera el token para DTE
 */
public class TokenDTEService {

    public TokenDTEService(){

    }

    public String generaToken(String valorToken,String certificadoBase64, String claveFirma) throws Exception {
        // Obtener semilla

        GetSemillaDTE objSemilla = new GetSemillaDTE();
        String valorSemilla = objSemilla.getSeed();
        TokenDTE objToken = new TokenDTE();
        return objToken.getToken(valorSemilla, certificadoBase64, claveFirma);

    }

}
