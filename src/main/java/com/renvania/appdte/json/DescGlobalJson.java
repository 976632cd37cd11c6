package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DescGlobalJson {

    @SerializedName("NroLinDR")
    private int nrolindr;
    @SerializedName("TpoMov")
    private String tpomov;
    @SerializedName("GlosaDR")
    private String glosadr;
    @SerializedName("TpoValor")
    private String tpovalor;
    @SerializedName("ValorDR")
    private BigDecimal valordr;
    @SerializedName("IndExeDR")
    private int indexedr;

    public int getNrolindr() {
        return nrolindr;
    }

    public void setNrolindr(int nrolindr) {
        this.nrolindr = nrolindr;
    }

    public String getTpomov() {
        return tpomov;
    }

    public void setTpomov(String tpomov) {
        this.tpomov = tpomov;
    }

    public String getGlosadr() {
        return glosadr;
    }

    public void setGlosadr(String glosadr) {
        this.glosadr = glosadr;
    }

    public String getTpovalor() {
        return tpovalor;
    }

    public void setTpovalor(String tpovalor) {
        this.tpovalor = tpovalor;
    }

    public BigDecimal getValordr() {
        return valordr;
    }

    public void setValordr(BigDecimal valordr) {
        this.valordr = valordr;
    }

    public int getIndexedr() {
        return indexedr;
    }

    public void setIndexedr(int indexedr) {
        this.indexedr = indexedr;
    }
}
