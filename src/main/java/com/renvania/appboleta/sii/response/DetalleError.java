/*
 * One error text inside a detalle_rep_rech entry of the boleta status reply.
 */
package com.renvania.appboleta.sii.response;

public class DetalleError {

    private String descripcion;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
