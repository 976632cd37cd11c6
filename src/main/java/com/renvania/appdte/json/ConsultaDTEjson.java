/*
 * Plain holder for a DTE query. All fields are text, including folio, date and amount, so any
 * parsing or checking happens in the code that reads them.
 */
package com.renvania.appdte.json;

public class ConsultaDTEjson {

    /**
     * The rut fields use underscores, unlike the camelCase DTE fields; a name-based binder expects
     * the JSON keys spelled exactly so.
     */
    private String rut_emisor;
    /**
     * Has a getter but no setter, so only field-level binding such as Gson deserialization can
     * fill it.
     */
    private String rut_consultante;
    private String rut_receptor;
    private String tipoDte;
    private String folioDte;
    private String fechaEmisionDte;
    private String montoDte;
    private String token;

    public String getRut_emisor() {
        return rut_emisor;
    }

    public void setRut_emisor(String rut_emisor) {
        this.rut_emisor = rut_emisor;
    }

    public String getRut_consultante() {
        return rut_consultante;
    }

    public String getRut_receptor() {
        return rut_receptor;
    }

    public void setRut_receptor(String rut_receptor) {
        this.rut_receptor = rut_receptor;
    }

    public String getTipoDte() {
        return tipoDte;
    }

    public void setTipoDte(String tipoDte) {
        this.tipoDte = tipoDte;
    }

    public String getFolioDte() {
        return folioDte;
    }

    public void setFolioDte(String folioDte) {
        this.folioDte = folioDte;
    }

    public String getFechaEmisionDte() {
        return fechaEmisionDte;
    }

    public void setFechaEmisionDte(String fechaEmisionDte) {
        this.fechaEmisionDte = fechaEmisionDte;
    }

    public String getMontoDte() {
        return montoDte;
    }

    public void setMontoDte(String montoDte) {
        this.montoDte = montoDte;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
