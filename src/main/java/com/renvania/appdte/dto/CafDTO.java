/*
 * Plain holder for one CAF record: id, the desde and hasta bounds, and a description. All are set
 * through setters with no checks, so nothing here keeps desde at or below hasta.
 */
package com.renvania.appdte.dto;

public class CafDTO {

    private int id;
    private int desde;
    private int hasta;
    private String descripcion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDesde() {
        return desde;
    }

    public void setDesde(int desde) {
        this.desde = desde;
    }

    public int getHasta() {
        return hasta;
    }

    public void setHasta(int hasta) {
        this.hasta = hasta;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
