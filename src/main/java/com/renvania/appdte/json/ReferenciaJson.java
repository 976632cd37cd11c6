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
    @SerializedName("CodRef")
    private String codref = "0";
    @SerializedName("RazonRef")
    private String razonref;

    public int getNumref() {
        return numref;
    }

    public void setNumref(int numref) {
        this.numref = numref;
    }

    public String getTpoDocRef() {
        return tpoDocRef;
    }

    public void setTpoDocRef(String tpoDocRef) {
        this.tpoDocRef = tpoDocRef;
    }

    public String getFolioref() {
        return folioref;
    }

    public void setFolioref(String folioref) {
        this.folioref = folioref;
    }

    public String getFecharef() {
        return fecharef;
    }

    public void setFecharef(String fecharef) {
        this.fecharef = fecharef;
    }

    public String getCodref() {
        return codref;
    }

    public void setCodref(String codref) {
        this.codref = codref;
    }

    public String getRazonref() {
        return razonref;
    }

    public void setRazonref(String razonref) {
        this.razonref = razonref;
    }
}
