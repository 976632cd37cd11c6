package com.renvania.appdte.sii.cl;

import com.renvania.appdte.utils.SignXML;

import org.w3c.dom.Document;

/**
 * Token de los servicios web DTE del SII (GetTokenFromSeed.jws) a partir de la semilla firmada.
 */
public class TokenDTE {

    public String getToken(String semilla, String certificadoBase64, String clave) throws Exception {
        String semillaFirmada = firmaSemilla(semilla, certificadoBase64, clave);
        return GetSemillaDTE.valorRespuesta(
                GetSemillaDTE.soap("/DTEWS/GetTokenFromSeed.jws", "getToken", null, "pszXml", semillaFirmada), "TOKEN");
    }

    /**
     * Documento getToken con la semilla, firmado como pide el SII: firma envuelta de todo el documento
     * (Reference URI ""), RSA-SHA1, C14N inclusiva, KeyInfo con KeyValue y el certificado X509.
     * @param certificadoBase64 certificado PKCS#12 del usuario en base64
     * @param clave contraseña del certificado
     */
    public static String firmaSemilla(String semilla, String certificadoBase64, String clave) throws Exception {
        Document doc = GetSemillaDTE.leerXml("<getToken><item><Semilla>" + semilla + "</Semilla></item></getToken>");
        SignXML.firma("", true, doc.getDocumentElement(), null, certificadoBase64, clave);
        return SignXML.escribeXml(doc, false);
    }
}
