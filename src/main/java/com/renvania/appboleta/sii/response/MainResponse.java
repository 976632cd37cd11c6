/*
 * Top level of the boleta status JSON, bound by field name. trackid is text here, while SendBoleta
 * reads the upload reply's trackid as an int. After GetTrackingBoleta, neither list is null.
 */
package com.renvania.appboleta.sii.response;

import java.util.ArrayList;

public class MainResponse {

    private String trackid;
    private ArrayList<Estadistica> estadistica;
    private ArrayList<DetalleRepRech> detalle_rep_rech;

    public String getTrackid() {
        return trackid;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public ArrayList<Estadistica> getEstadistica() {
        return estadistica;
    }

    public void setEstadistica(ArrayList<Estadistica> estadistica) {
        this.estadistica = estadistica;
    }

    public ArrayList<DetalleRepRech> getDetalle_rep_rech() {
        return detalle_rep_rech;
    }

    public void setDetalle_rep_rech(ArrayList<DetalleRepRech> detalle_rep_rech) {
        this.detalle_rep_rech = detalle_rep_rech;
    }
}
