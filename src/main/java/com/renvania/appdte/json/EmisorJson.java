/*
 * Issuer data of a DTE header, all kept as text. Plain Gson reads only the DTE key names given
 * below. The boleta spellings RznSocEmisor and GiroEmisor are filled only through
 * EmisorDeserializer, and the setters let it fill every field.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class EmisorJson {

    /**
     * Stored as given; no format or check-digit test runs here, since ValidaRut.validarRut is a
     * separate call.
     */
    @SerializedName("RUTEmisor")
    private String rutemisor;
    /**
     * Gson serialization writes RznSoc here even for an emisor read from boleta JSON under
     * RznSocEmisor.
     */
    @SerializedName("RznSoc")
    private String rsemisor;
    @SerializedName("GiroEmis")
    private String giroemisor;
    @SerializedName("Acteco")
    private String actecoemisor;
    @SerializedName("CdgSIISucur")
    private String cdgsiisucur;
    /**
     * DirOrigen, CmnaOrigen and CiudadOrigen use the same keys in both read paths, unlike RznSoc
     * and GiroEmis.
     */
    @SerializedName("DirOrigen")
    private String diremisor;
    @SerializedName("CmnaOrigen")
    private String cmnaemisor;
    @SerializedName("CiudadOrigen")
    private String ciuemisor;

    public String getRutemisor() {
        return rutemisor;
    }

    public void setRutemisor(String rutemisor) {
        this.rutemisor = rutemisor;
    }

    public String getRsemisor() {
        return rsemisor;
    }

    public void setRsemisor(String rsemisor) {
        this.rsemisor = rsemisor;
    }

    public String getGiroemisor() {
        return giroemisor;
    }

    public void setGiroemisor(String giroemisor) {
        this.giroemisor = giroemisor;
    }

    public String getActecoemisor() {
        return actecoemisor;
    }

    public void setActecoemisor(String actecoemisor) {
        this.actecoemisor = actecoemisor;
    }

    public String getCdgsiisucur() {
        return cdgsiisucur;
    }

    public void setCdgsiisucur(String cdgsiisucur) {
        this.cdgsiisucur = cdgsiisucur;
    }

    public String getDiremisor() {
        return diremisor;
    }

    public void setDiremisor(String diremisor) {
        this.diremisor = diremisor;
    }

    public String getCmnaemisor() {
        return cmnaemisor;
    }

    public void setCmnaemisor(String cmnaemisor) {
        this.cmnaemisor = cmnaemisor;
    }

    public String getCiuemisor() {
        return ciuemisor;
    }

    public void setCiuemisor(String ciuemisor) {
        this.ciuemisor = ciuemisor;
    }
}
