package com.renvania.appdte.sii.cl;

import com.renvania.appdte.json.EstadoEnvioJson;

import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Estado de un envío (upload) en el SII (QueryEstUp.jws, getEstUp).
 */
public class GetTrackingDTE {

    /**
     * @param rut RUT de la empresa sin dígito verificador
     * @param dv dígito verificador
     * @return estado del envío; con varios tipos de documento en el envío, los contadores se suman
     */
    public EstadoEnvioJson consultaEstadoEnvio(String rut, String dv, String trackid, String token) throws Exception {
        Document respuesta = GetSemillaDTE.leerXml(GetSemillaDTE.soap("/DTEWS/QueryEstUp.jws", "getEstUp", token,
                "RutCompania", rut, "DvCompania", dv, "TrackId", trackid, "Token", token));
        String estado = GetSemillaDTE.texto(respuesta, "ESTADO");
        // los estados del envío son siglas (EPR, RCH, RCT...); los códigos numéricos son errores de la consulta
        if (estado == null || estado.matches("-?\\d+")) {
            throw new Exception("SII rechazó la consulta del envío " + trackid + ": ESTADO " + estado + " "
                    + GetSemillaDTE.texto(respuesta, "GLOSA"));
        }
        EstadoEnvioJson estadoEnvio = new EstadoEnvioJson();
        estadoEnvio.setTrackId(trackid);
        estadoEnvio.setEstado(estado);
        estadoEnvio.setGlosa(GetSemillaDTE.texto(respuesta, "GLOSA"));
        Set<String> tipos = new LinkedHashSet<>();
        NodeList lista = respuesta.getElementsByTagNameNS("*", "TIPO_DOCTO");
        for (int i = 0; i < lista.getLength(); i++) {
            tipos.add(lista.item(i).getTextContent().trim());
        }
        estadoEnvio.setTipo_dte(String.join(",", tipos));
        estadoEnvio.setInformados(suma(respuesta, "INFORMADOS"));
        estadoEnvio.setAceptados(suma(respuesta, "ACEPTADOS"));
        estadoEnvio.setRechazados(suma(respuesta, "RECHAZADOS"));
        estadoEnvio.setReparos(suma(respuesta, "REPAROS"));
        return estadoEnvio;
    }

    private static int suma(Document respuesta, String campo) {
        NodeList lista = respuesta.getElementsByTagNameNS("*", campo);
        int total = 0;
        for (int i = 0; i < lista.getLength(); i++) {
            total += Integer.parseInt(lista.item(i).getTextContent().trim());
        }
        return total;
    }
}
