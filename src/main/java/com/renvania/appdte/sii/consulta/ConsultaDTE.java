/*
 * Collects ten query values through setters and sends them in one getEstDte SOAP call through
 * GetSemillaDTE.soap. The raw reply text is returned for EstadoDTE.getEstadoDTE to read. Values
 * are kept as the strings given, and a field never set is passed as null.
 */
package com.renvania.appdte.sii.consulta;

import com.renvania.appdte.sii.cl.GetSemillaDTE;

/**
 * Estado de un DTE recibido por el SII (QueryEstDte.jws, getEstDte). RUTs sin dígito verificador,
 * que va aparte; fecha de emisión ddMMyyyy.
 */
public class ConsultaDTE {

    private String rutConsultante;
    private String dvConsultante;
    private String rutCompania;
    private String dvCompania;
    private String rutReceptor;
    private String dvReceptor;
    private String tipoDte;
    private String folioDte;
    private String fechaEmisionDte;
    private String montoDte;

    /** @return la RESPUESTA del SII tal cual (EstadoDTE.getEstadoDTE la interpreta) */
    public String getEstDte(String token) throws Exception {
        // The token is passed twice: as soap's third argument and again as the trailing Token
        // parameter. The arguments after the method name alternate parameter name and value, in
        // the order shown.
        return GetSemillaDTE.soap("/DTEWS/QueryEstDte.jws", "getEstDte", token,
                "RutConsultante", rutConsultante, "DvConsultante", dvConsultante,
                "RutCompania", rutCompania, "DvCompania", dvCompania,
                "RutReceptor", rutReceptor, "DvReceptor", dvReceptor,
                "TipoDte", tipoDte, "FolioDte", folioDte,
                "FechaEmisionDte", fechaEmisionDte, "MontoDte", montoDte, "Token", token);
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

    public void setRutConsultante(String v) {
        rutConsultante = v;
    }

    public void setDvConsultante(String v) {
        dvConsultante = v;
    }

    /**
     * Stored as given with no reformatting, unlike the boleta query class, so callers must supply
     * the date in the service's expected format.
     */
    public void setFechaEmisionDte(String v) {
        fechaEmisionDte = v;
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
