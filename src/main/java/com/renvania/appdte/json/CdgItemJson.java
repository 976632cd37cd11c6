/*
 * Item code pair read by Gson from TpoCodigo and VlrCodigo; with getters only, the values come
 * solely from deserialization.
 */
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

    public String getVlrcodigo() {
        return vlrcodigo;
    }
}
