/*
 * One entry of the estadistica list in the boleta status JSON, bound by field name. tipo has a
 * getter but no setter, so only deserialization fills it; absent counts stay 0.
 */
package com.renvania.appboleta.sii.response;

public class Estadistica {

    private String tipo;
    private int informados;
    private int aceptados;
    private int rechazados;

    public String getTipo() {
        return tipo;
    }

    public int getInformados() {
        return informados;
    }

    public void setInformados(int informados) {
        this.informados = informados;
    }

    public int getAceptados() {
        return aceptados;
    }

    public void setAceptados(int aceptados) {
        this.aceptados = aceptados;
    }

    public int getRechazados() {
        return rechazados;
    }

    public void setRechazados(int rechazados) {
        this.rechazados = rechazados;
    }
}
