/*
 * Reads the state of one boleta upload. getSTATE sends a GET with the token as the TOKEN cookie,
 * and Gson maps the JSON onto MainResponse. Each missing list is then replaced by an empty one, so
 * callers can loop without null checks.
 */
package com.renvania.appboleta.sii;

import com.renvania.appboleta.sii.response.DetalleRepRech;
import com.renvania.appboleta.sii.response.MainResponse;
import com.renvania.appdte.includes.Configuracion;
import com.renvania.appdte.sii.cl.GetSemillaDTE;
import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.ArrayList;

/**
 * Estado de un envío de boletas en el SII (GET boleta.electronica.envio/{rut}-{dv}-{trackid}).
 */
public class GetTrackingBoleta {

    /** @return el estado del envío; las listas vienen vacías, nunca null */
    public MainResponse getSTATE(String token, String rut, String dv, String trackid) throws Exception {
        // The path joins rut, dv and trackid with hyphens, so 76543210, K and 1234 give
        // .../boleta.electronica.envio/76543210-K-1234.
        String json = GetSemillaDTE.enviar(HttpRequest.newBuilder(URI.create(Configuracion.get("sii.boleta.url")
                + "/recursos/v1/boleta.electronica.envio/" + rut + "-" + dv + "-" + trackid))
                .header("Accept", "application/json").header("Cookie", "TOKEN=" + token).GET().build());
        MainResponse respuesta = new Gson().fromJson(json, MainResponse.class);
        // Gson yields null for an empty body, and that case becomes an exception naming the track
        // id.
        if (respuesta == null) {
            throw new Exception("SII no respondió el estado del envío " + trackid);
        }
        if (respuesta.getEstadistica() == null) {
            respuesta.setEstadistica(new ArrayList<>());
        }
        if (respuesta.getDetalle_rep_rech() == null) {
            respuesta.setDetalle_rep_rech(new ArrayList<>());
        }
        // Runs after the detalle_rep_rech fill-in above, so it never iterates a null list.
        for (DetalleRepRech detalle : respuesta.getDetalle_rep_rech()) {
            if (detalle.getError() == null) {
                detalle.setError(new ArrayList<>());
            }
        }
        return respuesta;
    }
}
