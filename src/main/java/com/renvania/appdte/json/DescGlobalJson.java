/*
 * One entry of DscRcgGlobal, bound by Gson through @SerializedName to keys such as NroLinDR and
 * ValorDR. There are getters only, so values come solely from deserialization.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DescGlobalJson {

    /**
     * Int fields stay 0 when their key is absent, so an absent key and an explicit 0 look alike.
     */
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

    public String getTpomov() {
        return tpomov;
    }

    public String getGlosadr() {
        return glosadr;
    }

    public String getTpovalor() {
        return tpovalor;
    }

    public BigDecimal getValordr() {
        return valordr;
    }

    public int getIndexedr() {
        return indexedr;
    }
}
