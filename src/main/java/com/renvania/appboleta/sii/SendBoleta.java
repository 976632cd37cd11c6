package com.renvania.appboleta.sii;

import com.renvania.appdte.includes.Configuracion;
import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.sii.cl.GetSemillaDTE;
import com.renvania.appdte.sii.cl.SendDTE;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Envío (upload) de un EnvioBOLETA firmado a la API de boletas del SII (POST boleta.electronica.envio).
 */
public class SendBoleta {

    /**
     * @param xmlBase64 el envío firmado (bytes ISO-8859-1) en base64
     * @param rutEmisor RUT de la empresa, "12345678-9"
     * @param rutUsuario RUT de quien envía, "12345678-9"
     * @return el track id que asignó el SII
     */
    public TrackID sendBOLETA(String token, String xmlBase64, String rutEmisor, String rutUsuario) throws Exception {
        JsonObject respuesta = JsonParser.parseString(GetSemillaDTE.enviar(SendDTE.subida(
                Configuracion.get("sii.boleta.upload.url") + "/recursos/v1/boleta.electronica.envio",
                token, xmlBase64, rutEmisor, rutUsuario))).getAsJsonObject();
        if (!respuesta.has("trackid") || respuesta.get("trackid").isJsonNull()) {
            throw new Exception("SII no asignó track id al envío: " + respuesta);
        }
        TrackID trackID = new TrackID();
        trackID.setTrackid(respuesta.get("trackid").getAsInt());
        return trackID;
    }
}
