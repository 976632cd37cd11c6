/*
 * Exchanges a seed for a boleta API token. TokenDTE.firmaSemilla signs the seed with the base64
 * certificate and clave, and the signed XML is POSTed to the token path.
 * GetSemillaDTE.valorRespuesta then pulls the TOKEN value from the XML reply.
 */
package com.renvania.appboleta.sii;

import com.renvania.appdte.includes.Configuracion;
import com.renvania.appdte.sii.cl.GetSemillaDTE;
import com.renvania.appdte.sii.cl.TokenDTE;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * Token de la API de boletas del SII (POST boleta.electronica.token con la semilla firmada).
 */
public class TokenBOLETA {

    public String getToken(String semilla, String certificadoBase64, String clave) throws Exception {
        return GetSemillaDTE.valorRespuesta(GetSemillaDTE.enviar(HttpRequest.newBuilder(
                URI.create(Configuracion.get("sii.boleta.url") + "/recursos/v1/boleta.electronica.token"))
                .header("Content-Type", "application/xml").header("Accept", "application/xml")
                .POST(HttpRequest.BodyPublishers.ofString(TokenDTE.firmaSemilla(semilla, certificadoBase64, clave))).build()), "TOKEN");
    }
}
