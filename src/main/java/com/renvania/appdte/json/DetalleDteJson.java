/*
 * One detail line of a DTE, mapped by Gson through @SerializedName. The Java names differ from the
 * JSON keys; for example, nrolinea is NroLinDet and codimptoadicional is CodImpAdic. Quantities,
 * prices and amounts are BigDecimal so values stay exact.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DetalleDteJson {

    @SerializedName("NroLinDet")
    private int nrolinea;
    @SerializedName("CdgItem")
    private CdgItemJson cdgitem;
    @SerializedName("IndExe")
    private int indexe;
    @SerializedName("NmbItem")
    private String nmbitem;
    @SerializedName("DscItem")
    private String dscitem;
    @SerializedName("QtyItem")
    private BigDecimal qtyitem;
    @SerializedName("PrcItem")
    private BigDecimal prcitem;
    /**
     * Gson builds the object through its no-argument constructor, so these initializers run. An
     * absent DescuentoPct or DescuentoMonto therefore stays ZERO rather than null.
     */
    @SerializedName("DescuentoPct")
    private BigDecimal descuentopct = BigDecimal.ZERO;
    @SerializedName("DescuentoMonto")
    private BigDecimal descuentomonto = BigDecimal.ZERO;
    /**
     * Has a getter but no setter, so it is set only by deserialization. Like the other int fields,
     * it stays 0 when CodImpAdic is absent.
     */
    @SerializedName("CodImpAdic")
    private int codimptoadicional;
    /**
     * Read from MontoItem but replaceable through its setter, so callers can overwrite it after
     * parsing.
     */
    @SerializedName("MontoItem")
    private BigDecimal montoitem;

    public int getNrolinea() {
        return nrolinea;
    }

    public void setNrolinea(int nrolinea) {
        this.nrolinea = nrolinea;
    }

    public CdgItemJson getCdgitem() {
        return cdgitem;
    }

    public void setCdgitem(CdgItemJson cdgitem) {
        this.cdgitem = cdgitem;
    }

    public int getIndexe() {
        return indexe;
    }

    public void setIndexe(int indexe) {
        this.indexe = indexe;
    }

    public String getNmbitem() {
        return nmbitem;
    }

    public void setNmbitem(String nmbitem) {
        this.nmbitem = nmbitem;
    }

    public String getDscitem() {
        return dscitem;
    }

    public void setDscitem(String dscitem) {
        this.dscitem = dscitem;
    }

    public BigDecimal getQtyitem() {
        return qtyitem;
    }

    public void setQtyitem(BigDecimal qtyitem) {
        this.qtyitem = qtyitem;
    }

    public BigDecimal getPrcitem() {
        return prcitem;
    }

    public void setPrcitem(BigDecimal prcitem) {
        this.prcitem = prcitem;
    }

    public BigDecimal getDescuentopct() {
        return descuentopct;
    }

    public void setDescuentopct(BigDecimal descuentopct) {
        this.descuentopct = descuentopct;
    }

    public BigDecimal getDescuentomonto() {
        return descuentomonto;
    }

    public void setDescuentomonto(BigDecimal descuentomonto) {
        this.descuentomonto = descuentomonto;
    }

    public int getCodimptoadicional() {
        return codimptoadicional;
    }

    public BigDecimal getMontoitem() {
        return montoitem;
    }

    public void setMontoitem(BigDecimal montoitem) {
        this.montoitem = montoitem;
    }
}
