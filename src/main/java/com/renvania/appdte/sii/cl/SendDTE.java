package com.renvania.appdte.sii.cl;

import com.renvania.appdte.includes.Configuracion;
import com.renvania.appdte.json.TrackID;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.w3c.dom.Document;

/**
 * Envío (upload) de un EnvioDTE firmado al SII (cgi_dte/UPL/DTEUpload).
 */
public class SendDTE {

    /**
     * @param xmlBase64 el envío firmado (bytes ISO-8859-1) en base64
     * @param rutEmisor RUT de la empresa, "12345678-9"
     * @param rutUsuario RUT de quien envía, "12345678-9"
     * @return el track id que asignó el SII
     */
    public TrackID sendDTE(String token, String xmlBase64, String rutEmisor, String rutUsuario) throws Exception {
        Document respuesta = GetSemillaDTE.leerXml(GetSemillaDTE.enviar(
                subida(Configuracion.get("sii.dte.url") + "/cgi_dte/UPL/DTEUpload", token, xmlBase64, rutEmisor, rutUsuario)));
        String estado = GetSemillaDTE.texto(respuesta, "STATUS");
        if (!"0".equals(estado)) {
            String detalle = GetSemillaDTE.texto(respuesta, "DETAIL");
            throw new Exception("SII rechazó el envío: STATUS " + estado + (detalle == null ? "" : ": " + detalle));
        }
        TrackID trackID = new TrackID();
        trackID.setTrackid(Integer.parseInt(GetSemillaDTE.texto(respuesta, "TRACKID")));
        return trackID;
    }

    /**
     * Solicitud de upload del SII: multipart/form-data con rutSender, dvSender, rutCompany, dvCompany
     * y el archivo (campo archivo), con el token en la cookie TOKEN.
     */
    public static HttpRequest subida(String url, String token, String xmlBase64, String rutEmisor, String rutUsuario) {
        String separador = "----sii" + UUID.randomUUID().toString().replace("-", "");
        String[] emisor = rutEmisor.split("-");
        String[] usuario = rutUsuario.split("-");
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        String[][] campos = {{"rutSender", usuario[0]}, {"dvSender", usuario[1]}, {"rutCompany", emisor[0]}, {"dvCompany", emisor[1]}};
        for (String[] campo : campos) {
            cuerpo.writeBytes(("--" + separador + "\r\nContent-Disposition: form-data; name=\"" + campo[0] + "\"\r\n\r\n"
                    + campo[1] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        cuerpo.writeBytes(("--" + separador + "\r\nContent-Disposition: form-data; name=\"archivo\"; filename=\"envio.xml\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        cuerpo.writeBytes(Base64.getMimeDecoder().decode(xmlBase64));
        cuerpo.writeBytes(("\r\n--" + separador + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "multipart/form-data; boundary=" + separador)
                .header("Cookie", "TOKEN=" + token)
                .header("User-Agent", "Mozilla/4.0 (compatible; PROG 1.0; Windows NT 5.0; YComp 5.0.2.4)")
                .POST(HttpRequest.BodyPublishers.ofByteArray(cuerpo.toByteArray())).build();
    }
}
