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

    public void setFechaemision(String fechaemision) {
        this.fechaemision = fechaemision;
    }

    public String getTipodespacho() {
        return tipodespacho;
    }

    public void setTipodespacho(String tipodespacho) {
        this.tipodespacho = tipodespacho;
    }

    public String getTipotraslado() {
        return tipotraslado;
    }

    public void setTipotraslado(String tipotraslado) {
        this.tipotraslado = tipotraslado;
    }

    public String getFrmapago() {
        return frmapago;
    }

    public void setFrmapago(String frmapago) {
        this.frmapago = frmapago;
    }

    public String getIndservicio() {
        return indservicio;
    }

    public void setIndservicio(String indservicio) {
        this.indservicio = indservicio;
    }
}
