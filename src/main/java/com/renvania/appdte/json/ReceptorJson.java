package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

public class ReceptorJson {

    @SerializedName("RUTRecep")
    private String rutreceptor;
    @SerializedName("RznSocRecep")
    private String rsreceptor;
    @SerializedName("GiroRecep")
    private String giroreceptor;
    @SerializedName("DirRecep")
    private String dirreceptor;
    @SerializedName("CmnaRecep")
    private String cmnareceptor;
    @SerializedName("CiudadRecep")
    private String ciureceptor;

    public String getRutreceptor() {
        return rutreceptor;
    }

    public String getRsreceptor() {
        return rsreceptor;
    }

    public void setRsreceptor(String rsreceptor) {
        this.rsreceptor = rsreceptor;
    }

    public String getGiroreceptor() {
        return giroreceptor;
    }

    public String getDirreceptor() {
        return dirreceptor;
    }

    public String getCmnareceptor() {
        return cmnareceptor;
    }

    public String getCiureceptor() {
        return ciureceptor;
    }
}
