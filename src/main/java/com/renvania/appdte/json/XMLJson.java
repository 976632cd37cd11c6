/*
 * Bundles six String inputs: the XML and a PFX certificate as Base64 text, plus pass_cert,
 * nodo_xml, id_referencia and a token. Fields are only stored and returned, with no check for null
 * or empty values.
 */
package com.renvania.appdte.json;

public class XMLJson {

    /**
     * The Base64 fields stay as encoded text, so whoever reads them must decode xmlBase64 and
     * pfxBase64 to bytes.
     */
    private String xmlBase64;

    private String pfxBase64;

    private String pass_cert;

    private String nodo_xml;

    private String id_referencia;

    private String token;

    public String getPass_cert() {
        return pass_cert;
    }

    public void setPass_cert(String pass_cert) {
        this.pass_cert = pass_cert;
    }

    public String getNodo_xml() {
        return nodo_xml;
    }

    public void setNodo_xml(String nodo_xml) {
        this.nodo_xml = nodo_xml;
    }

    public String getId_referencia() {
        return id_referencia;
    }

    public void setId_referencia(String id_referencia) {
        this.id_referencia = id_referencia;
    }

    public String getPfxBase64() {
        return pfxBase64;
    }

    public void setPfxBase64(String pfxBase64) {
        this.pfxBase64 = pfxBase64;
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
