/*
 * Pairs two base64 text values, an XML document and cafBase64, with no decoding or format checks.
 */
package com.renvania.appdte.json;

public class TimbreJSON {

    private String xmlBase64;
    private String cafBase64;

    public String getXmlBase64() {
        return xmlBase64;
    }

    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

    public String getCafBase64() {
        return cafBase64;
    }

    public void setCafBase64(String cafBase64) {
        this.cafBase64 = cafBase64;
    }
}
