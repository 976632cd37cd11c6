/*
 * Plain holder for one request-history record: id, creation date and creation time as separate
 * strings, endpoint, IP address and user. Nothing converts or validates the values, so the date
 * and time keep whatever text format the filling code uses. Sorting them as strings orders
 * correctly only if that format is fixed-width and most-significant-first.
 */
package com.renvania.appdte.dto;

public class HistorialRequestDTO {

    private int id;
    private String fecha_creacion;
    private String hora_creacion;
    private String endpoint;
    private String ip_address;
    private String usuario;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public String getHora_creacion() {
        return hora_creacion;
    }

    public void setHora_creacion(String hora_creacion) {
        this.hora_creacion = hora_creacion;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
