/*
 * Request values for an upload status query: issuer RUT and check digit as separate strings, the
 * track id as text, and a token. These match the rut, dv, trackid and token parameters of
 * GetTrackingDTE.consultaEstadoEnvio.
 */
package com.renvania.appdte.json;

public class TrackingDTEJson {

    private String rutemisor;
    private String dvemisor;
    private String trackid;
    private String token;

    public String getRutemisor() {
        return rutemisor;
    }

    public void setRutemisor(String rutemisor) {
        this.rutemisor = rutemisor;
    }

    public String getDvemisor() {
        return dvemisor;
    }

    public String getTrackid() {
        return trackid;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
