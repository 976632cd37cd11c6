/*
 * Root of a DTE JSON, holding the Documento object read by Gson; there is no setter.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class DTEJson {

    @SerializedName("Documento")
    private DocumentoJSON documento;

    public DocumentoJSON getDocumento() {
        return documento;
    }
}
