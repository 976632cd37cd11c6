/*
 * Obtains a seed from the SII boleta API: getSeed sends a GET asking for XML to the sii.boleta.url
 * base plus the semilla path, then extracts the SEMILLA value through
 * GetSemillaDTE.valorRespuesta.
 */
package com.renvania.appboleta.sii;

import com.renvania.appdte.includes.Configuracion;
import com.renvania.appdte.sii.cl.GetSemillaDTE;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * Semilla de la API de boletas del SII (GET boleta.electronica.semilla).
 */
public class GetSemillaBoleta {

    public String getSeed() throws Exception {
        return GetSemillaDTE.valorRespuesta(GetSemillaDTE.enviar(HttpRequest.newBuilder(
                URI.create(Configuracion.get("sii.boleta.url") + "/recursos/v1/boleta.electronica.semilla"))
                .header("Accept", "application/xml").GET().build()), "SEMILLA");
    }
}
