/*
 * Header of a DTE document: IdDoc, Emisor, Receptor and Totales objects bound by @SerializedName.
 * There are getters only, and an absent part stays null, so callers must check before reading
 * inside it.
 */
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

    public EmisorJson getEmisor() {
        return emisor;
    }

    public ReceptorJson getReceptor() {
        return receptor;
    }

    public TotalesJson getTotales() {
        return totales;
    }
}
