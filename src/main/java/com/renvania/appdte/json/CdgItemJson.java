package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class CdgItemJson {

    @SerializedName("TpoCodigo")
    private String tpocodigo;
    @SerializedName("VlrCodigo")
    private String vlrcodigo;

    public String getTpocodigo() {
        return tpocodigo;
    }

    public void setTpocodigo(String tpocodigo) {
        this.tpocodigo = tpocodigo;
    }

    public String getVlrcodigo() {
        return vlrcodigo;
    }

    public void setVlrcodigo(String vlrcodigo) {
        this.vlrcodigo = vlrcodigo;
    }
}
