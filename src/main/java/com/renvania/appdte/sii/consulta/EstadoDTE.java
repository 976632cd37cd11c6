package com.renvania.appdte.sii.consulta;

import com.renvania.appdte.json.EstadoDTEJson;
import com.renvania.appdte.sii.cl.GetSemillaDTE;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;

/**
 * Interpreta la respuesta del SII a una consulta de estado: la RESPUESTA de getEstDte (DTE) o el JSON
 * de la API de boletas. Estados como DOK, DNK, FAU son respuestas; un código numérico es un error de la consulta.
 */
public class EstadoDTE {

    public static EstadoDTEJson getEstadoDTE(String respuesta) throws Exception {
        EstadoDTEJson estadoDTE = new EstadoDTEJson();
        if (respuesta.trim().startsWith("{")) {
            JsonObject json = JsonParser.parseString(respuesta).getAsJsonObject();
            estadoDTE.setEstado(texto(json.get("estado")));
            estadoDTE.setGlosa(texto(json.get("descripcion")));
        } else {
            Document doc = GetSemillaDTE.leerXml(respuesta);
            estadoDTE.setEstado(GetSemillaDTE.texto(doc, "ESTADO"));
            String glosa = GetSemillaDTE.texto(doc, "GLOSA_ESTADO");
            String error = GetSemillaDTE.texto(doc, "GLOSA_ERR");
            glosa = glosa == null ? GetSemillaDTE.texto(doc, "GLOSA") : glosa;
            estadoDTE.setGlosa(error == null || error.isEmpty() || error.equals(glosa) ? glosa : glosa == null ? error : glosa + ". " + error);
        }
        if (estadoDTE.getEstado() == null || estadoDTE.getEstado().matches("-?\\d+")) {
            throw new Exception("SII rechazó la consulta de estado: ESTADO " + estadoDTE.getEstado() + " " + estadoDTE.getGlosa());
        }
        return estadoDTE;
    }

    private static String texto(JsonElement valor) {
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }
}
