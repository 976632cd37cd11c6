/*
 * Plain holder for an upload request: the document as base64 text, the emitter and user RUTs,
 * rut_receptor_caratula, the resolution date and number, and a DTE type. All are strings with
 * getters and setters.
 */
package com.renvania.appdte.json;

public class EnvioJson {

    /**
     * Held encoded; decoding and any charset choice happen in the code that consumes it.
     */
    private String xmlBase64;
    /**
     * No RUT check here; ValidaRut.validarRut is the shown test, and 12345678-5 passes it.
     */
    private String rut_emisor;
    private String rut_usuario;
    private String rut_receptor_caratula;
    private String fecha_resol;
    private String num_resol;
    private String tipoDTE;

    public String getXmlBase64() {
        return xmlBase64;
    }

    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

    public String getRut_emisor() {
        return rut_emisor;
    }

    public void setRut_emisor(String rut_emisor) {
        this.rut_emisor = rut_emisor;
    }

    public String getRut_usuario() {
        return rut_usuario;
    }

    public void setRut_usuario(String rut_usuario) {
        this.rut_usuario = rut_usuario;
    }

    public String getRut_receptor_caratula() {
        return rut_receptor_caratula;
    }

    public void setRut_receptor_caratula(String rut_receptor_caratula) {
        this.rut_receptor_caratula = rut_receptor_caratula;
    }

    public String getFecha_resol() {
        return fecha_resol;
    }

    public void setFecha_resol(String fecha_resol) {
        this.fecha_resol = fecha_resol;
    }

    public String getNum_resol() {
        return num_resol;
    }

    public void setNum_resol(String num_resol) {
        this.num_resol = num_resol;
    }

    public String getTipoDTE() {
        return tipoDTE;
    }

    public void setTipoDTE(String tipoDTE) {
        this.tipoDTE = tipoDTE;
    }
}
