/*
 * Error body of two strings, estado and mensaje. There are no defaults, so an unset field stays
 * null when built or read.
 */
package com.renvania.appdte.json;

public class ErrorResponse {

    private String estado;
    private String mensaje;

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
