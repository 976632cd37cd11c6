package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class IdDteJson {

    @SerializedName("TipoDTE")
    private String tipodte;
    @SerializedName("Folio")
    private String numdte;
    @SerializedName("FchEmis")
    private String fechaemision;
    @SerializedName("TipoDespacho")
    private String tipodespacho;
    @SerializedName("IndTraslado")
    private String tipotraslado;
    @SerializedName("FmaPago")
    private String frmapago;
    @SerializedName("IndServicio")
    private String indservicio;

    public String getTipodte() {
        return tipodte;
    }

    public void setTipodte(String tipodte) {
        this.tipodte = tipodte;
    }

    public String getNumdte() {
        return numdte;
    }

    public void setNumdte(String numdte) {
        this.numdte = numdte;
    }

    public String getFechaemision() {
        return fechaemision;
    }

    public String getTipodespacho() {
        return tipodespacho;
    }

    public String getTipotraslado() {
        return tipotraslado;
    }

    public String getFrmapago() {
        return frmapago;
    }

    public String getIndservicio() {
        return indservicio;
    }
}
