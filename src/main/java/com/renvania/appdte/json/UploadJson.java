/*
 * Carries Base64-encoded XML text with rut_emisor, rut_usuario and a token as plain Strings.
 * Without SerializedName annotations, a reflective mapper such as Gson uses the field names,
 * underscores included, as the JSON keys.
 */
package com.renvania.appdte.json;

public class UploadJson {

    private String xmlBase64;
    private String rut_emisor;
    private String rut_usuario;
    private String token;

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

    public String getXmlBase64() {
        return xmlBase64;
    }

    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
