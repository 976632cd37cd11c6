package com.renvania.appdte.sii.consulta;

import com.renvania.appdte.includes.Configuracion;
import com.renvania.appdte.sii.cl.GetSemillaDTE;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

/**
 * Estado de una boleta recibida por el SII (API de boletas, GET boleta.electronica/{rut}-{dv}-{tipo}-{folio}/estado).
 * RUTs sin dígito verificador, que va aparte.
 */
public class ConsultaBOLETA {

    private String rutCompania;
    private String dvCompania;
    private String rutReceptor;
    private String dvReceptor;
    private String tipoDte;
    private String folioDte;
    private String fechaEmisionDte;
    private String montoDte;

    /** @return el JSON del SII tal cual, {"estado","descripcion"} (EstadoDTE.getEstadoDTE lo interpreta) */
    public String getEstadoEnvio(String token) throws Exception {
        String url = Configuracion.get("sii.boleta.url") + "/recursos/v1/boleta.electronica/"
                + rutCompania + "-" + dvCompania + "-" + tipoDte + "-" + folioDte + "/estado"
                + "?rut_receptor=" + parametro(rutReceptor) + "&dv_receptor=" + parametro(dvReceptor)
                + "&monto=" + parametro(montoDte) + "&fechaEmision=" + parametro(fechaEmisionDte);
        return GetSemillaDTE.enviar(HttpRequest.newBuilder(URI.create(url))
                .header("Accept", "application/json").header("Cookie", "TOKEN=" + token).GET().build());
    }

    private static String parametro(String valor) {
        return URLEncoder.encode(String.valueOf(valor), StandardCharsets.UTF_8);
    }

    public void setFolioDte(String v) {
        folioDte = v;
    }

    public void setRutCompania(String v) {
        rutCompania = v;
    }

    public void setDvCompania(String v) {
        dvCompania = v;
    }

    /** La API de boletas conoce al consultante por su token: el RUT no viaja. */
    public void setRutConsultante(String v) {
    }

    /** La API de boletas conoce al consultante por su token: el RUT no viaja. */
    public void setDvConsultante(String v) {
    }

    /** @param v fecha de emisión; yyyy-MM-dd se pasa al dd-MM-yyyy que pide la API */
    public void setFechaEmisionDte(String v) {
        fechaEmisionDte = v != null && v.matches("\\d{4}-\\d{2}-\\d{2}")
                ? v.substring(8) + "-" + v.substring(5, 7) + "-" + v.substring(0, 4) : v;
    }

    public void setMontoDte(String v) {
        montoDte = v;
    }

    public void setTipoDte(String v) {
        tipoDte = v;
    }

    public void setRutReceptor(String v) {
        rutReceptor = v;
    }

    public void setDvReceptor(String v) {
        dvReceptor = v;
    }
}
