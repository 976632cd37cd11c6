/*
 * Generic XML result with a status and a message. DocumentoService.getDTE fills it with the base64
 * of the stored envelope, the status "OK" and a fixed success message.
 */
package com.renvania.appdte.json;

public class XmlResponse {

    private String xmlResultado;
    private String estado;
    private String mensaje;

    public String getXmlResultado() {
        return xmlResultado;
    }

    public void setXmlResultado(String xmlResultado) {
        this.xmlResultado = xmlResultado;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
