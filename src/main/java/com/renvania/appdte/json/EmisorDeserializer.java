/*
 * Builds EmisorJson by hand from the JSON object, reading each field through texto so an absent or
 * null key becomes null. It applies only where Gson is built with this adapter registered for
 * EmisorJson; otherwise only the @SerializedName names are used.
 */
package com.renvania.appdte.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Lee el emisor con los nombres del DTE (RznSoc, GiroEmis, Acteco) o de la boleta (RznSocEmisor, GiroEmisor).
 */
public class EmisorDeserializer implements JsonDeserializer<EmisorJson> {

    @Override
    public EmisorJson deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject obj = json.getAsJsonObject();
        EmisorJson emisor = new EmisorJson();
        emisor.setRutemisor(texto(obj, "RUTEmisor"));
        // RznSoc wins when both key spellings are present.
        emisor.setRsemisor(texto(obj, obj.has("RznSoc") ? "RznSoc" : "RznSocEmisor"));
        emisor.setGiroemisor(texto(obj, obj.has("GiroEmis") ? "GiroEmis" : "GiroEmisor"));
        emisor.setActecoemisor(texto(obj, "Acteco"));
        emisor.setCdgsiisucur(texto(obj, "CdgSIISucur"));
        emisor.setDiremisor(texto(obj, "DirOrigen"));
        emisor.setCmnaemisor(texto(obj, "CmnaOrigen"));
        emisor.setCiuemisor(texto(obj, "CiudadOrigen"));
        return emisor;
    }

    private static String texto(JsonObject obj, String clave) {
        JsonElement valor = obj.get(clave);
        // getAsString turns a number such as 76 into the text 76.
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }
}
