/*
 * Holds one retained-tax entry. @SerializedName maps the JSON keys TipoImp, TasaImp and MontoImp
 * onto lowercase fields, and the rate and amount are BigDecimal.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ImptoRetenJson {

    @SerializedName("TipoImp")
    private int tipoimp;
    @SerializedName("TasaImp")
    private BigDecimal tasaimp;
    @SerializedName("MontoImp")
    private BigDecimal montoimp;

    public int getTipoimp() {
        return tipoimp;
    }

    public void setTipoimp(int tipoimp) {
        this.tipoimp = tipoimp;
    }

    public BigDecimal getTasaimp() {
        return tasaimp;
    }

    public void setTasaimp(BigDecimal tasaimp) {
        this.tasaimp = tasaimp;
    }

    public BigDecimal getMontoimp() {
        return montoimp;
    }

    public void setMontoimp(BigDecimal montoimp) {
        this.montoimp = montoimp;
    }
}
