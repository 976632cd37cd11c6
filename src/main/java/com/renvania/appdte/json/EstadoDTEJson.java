/*
 * DTE status as two strings, estado and glosa; both stay null until set or read from input.
 */
package com.renvania.appdte.json;

public class EstadoDTEJson {

    private String estado;
    private String glosa;

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getGlosa() {
        return glosa;
    }

    public void setGlosa(String glosa) {
        this.glosa = glosa;
    }
}
