/*
 * One entry of the detalle_rep_rech list in the boleta status JSON, bound by field name. A missing
 * error list arrives as null from Gson, and GetTrackingBoleta swaps it for an empty list.
 */
package com.renvania.appboleta.sii.response;

import java.util.ArrayList;

public class DetalleRepRech {

    private String estado;
    private String descripcion;
    private ArrayList<DetalleError> error;

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ArrayList<DetalleError> getError() {
        return error;
    }

    public void setError(ArrayList<DetalleError> error) {
        this.error = error;
    }
}
