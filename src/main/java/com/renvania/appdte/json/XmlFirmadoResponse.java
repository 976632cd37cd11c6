/*
 * Response holding a signed XML string and a result text. Both are filled through setters.
 */
package com.renvania.appdte.json;

public class XmlFirmadoResponse {

    private String xmlFirmado;
    private String resultado;

    public String getXmlFirmado() {
        return xmlFirmado;
    }

    public void setXmlFirmado(String xmlFirmado) {
        this.xmlFirmado = xmlFirmado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
}
