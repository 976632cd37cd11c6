/*
 * Holds a document's monetary totals as BigDecimal values that Gson maps to and from the JSON keys
 * MntNeto, MntExe, IVA, MntTotal and TasaIVA. The getters and setters only read and replace fields
 * and never derive one total from another.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class TotalesJson {

    /**
     * Each field starts at BigDecimal.ZERO, so a key missing from the JSON leaves zero when Gson
     * builds the object through its no-argument constructor; a setter given null still stores
     * null.
     */
    @SerializedName("MntNeto")
    private BigDecimal montoneto = BigDecimal.ZERO;
    @SerializedName("MntExe")
    private BigDecimal montoexento = BigDecimal.ZERO;
    @SerializedName("IVA")
    private BigDecimal montoiva = BigDecimal.ZERO;
    @SerializedName("MntTotal")
    private BigDecimal montototal = BigDecimal.ZERO;
    @SerializedName("TasaIVA")
    private BigDecimal tasaiva = BigDecimal.ZERO;

    public BigDecimal getMontoexento() {
        return montoexento;
    }

    public void setMontoexento(BigDecimal montoexento) {
        this.montoexento = montoexento;
    }

    public BigDecimal getMontoiva() {
        return montoiva;
    }

    public void setMontoiva(BigDecimal montoiva) {
        this.montoiva = montoiva;
    }

    public BigDecimal getMontototal() {
        return montototal;
    }

    public void setMontototal(BigDecimal montototal) {
        this.montototal = montototal;
    }

    public BigDecimal getTasaiva() {
        return tasaiva;
    }

    public void setTasaiva(BigDecimal tasaiva) {
        this.tasaiva = tasaiva;
    }

    public BigDecimal getMontoneto() {
        return montoneto;
    }

    public void setMontoneto(BigDecimal montoneto) {
        this.montoneto = montoneto;
    }

}
