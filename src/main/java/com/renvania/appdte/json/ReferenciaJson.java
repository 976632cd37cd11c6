/*
 * One DTE reference line, mapped from the JSON keys NroLinRef, TpoDocRef, FolioRef, FchRef, CodRef
 * and RazonRef. Only getters exist, so values come in through deserialization.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class ReferenciaJson {

    @SerializedName("NroLinRef")
    private int numref;
    @SerializedName("TpoDocRef")
    private String tpoDocRef;
    @SerializedName("FolioRef")
    private String folioref;
    @SerializedName("FchRef")
    private String fecharef;
    /**
     * When the CodRef key is absent, the field keeps its initial "0", because the object is
     * created through the default constructor.
     */
    @SerializedName("CodRef")
    private String codref = "0";
    @SerializedName("RazonRef")
    private String razonref;

    public int getNumref() {
        return numref;
    }

    public String getTpoDocRef() {
        return tpoDocRef;
    }

    public String getFolioref() {
        return folioref;
    }

    public String getFecharef() {
        return fecharef;
    }

    public String getCodref() {
        return codref;
    }

    public String getRazonref() {
        return razonref;
    }
}
