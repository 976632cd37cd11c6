/*
 * Mutable holder for one entry of a document sending history, exposing each field through a plain
 * getter and setter with no validation or derived values.
 */
package com.renvania.appdte.dto;

public class HistorialDTEDTO {
    /**
     * Date and hour of sending are kept as separate strings, so their format is set by whoever
     * fills this object.
     */
    private String fechaEnvio;
    private String hora_envio;
    /**
     * Track id is a String here, while JobDTE stores its track_id as an int.
     */
    private String track_id;
    private String username;
    private int id;
    /**
     * Sending time is a double, allowing fractional values.
     */
    private double tiempo_envio;
    private String descripcion_documento;
    /**
     * Folio is an int, so it cannot hold values beyond the int range.
     */
    private int folio_dte;
    private String rut_emisor;

    public String getFechaEnvio() {
        return fechaEnvio;
    }

    public void setFechaEnvio(String fechaEnvio) {
        this.fechaEnvio = fechaEnvio;
    }

    public String getHora_envio() {
        return hora_envio;
    }

    public void setHora_envio(String hora_envio) {
        this.hora_envio = hora_envio;
    }

    public String getTrack_id() {
        return track_id;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTiempo_envio() {
        return tiempo_envio;
    }

    public void setTiempo_envio(double tiempo_envio) {
        this.tiempo_envio = tiempo_envio;
    }

    public String getDescripcion_documento() {
        return descripcion_documento;
    }

    public void setDescripcion_documento(String descripcion_documento) {
        this.descripcion_documento = descripcion_documento;
    }

    public int getFolio_dte() {
        return folio_dte;
    }

    public void setFolio_dte(int folio_dte) {
        this.folio_dte = folio_dte;
    }

    public String getRut_emisor() {
        return rut_emisor;
    }

    public void setRut_emisor(String rut_emisor) {
        this.rut_emisor = rut_emisor;
    }

}
