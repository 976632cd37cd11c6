/*
 * Summary of an upload's state: track id, estado and glosa, DTE type, and the informados,
 * aceptados, rechazados and reparos counts, which default to 0.
 */
package com.renvania.appdte.json;

public class EstadoEnvioJson {

    /**
     * Setter only, with no getter. It is text here while SendBoleta's TrackID holds an int, so an
     * int track id must become text before it is stored.
     */
    private String trackId;
    private String estado;
    private String glosa;
    private String tipo_dte;
    private int informados;
    private int aceptados;
    private int rechazados;
    /**
     * Also setter only. A field-based serializer such as Gson still writes it and trackId, since
     * it reads fields, not getters.
     */
    private int reparos;

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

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

    public String getTipo_dte() {
        return tipo_dte;
    }

    public void setTipo_dte(String tipo_dte) {
        this.tipo_dte = tipo_dte;
    }

    public int getInformados() {
        return informados;
    }

    public void setInformados(int informados) {
        this.informados = informados;
    }

    public int getAceptados() {
        return aceptados;
    }

    public void setAceptados(int aceptados) {
        this.aceptados = aceptados;
    }

    public int getRechazados() {
        return rechazados;
    }

    public void setRechazados(int rechazados) {
        this.rechazados = rechazados;
    }

    public void setReparos(int reparos) {
        this.reparos = reparos;
    }
}
