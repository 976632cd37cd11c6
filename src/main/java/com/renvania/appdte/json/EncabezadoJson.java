package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class EncabezadoJson {

    @SerializedName("IdDoc")
    private IdDteJson iddoc;
    @SerializedName("Emisor")
    private EmisorJson emisor;
    @SerializedName("Receptor")
    private ReceptorJson receptor;
    @SerializedName("Totales")
    private TotalesJson totales;

    public IdDteJson getIddoc() {
        return iddoc;
    }

    public void setIddoc(IdDteJson iddoc) {
        this.iddoc = iddoc;
    }

    public EmisorJson getEmisor() {
        return emisor;
    }

    public void setEmisor(EmisorJson emisor) {
        this.emisor = emisor;
    }

    public ReceptorJson getReceptor() {
        return receptor;
    }

    public void setReceptor(ReceptorJson receptor) {
        this.receptor = receptor;
    }

    public TotalesJson getTotales() {
        return totales;
    }

    public void setTotales(TotalesJson totales) {
        this.totales = totales;
    }
}
