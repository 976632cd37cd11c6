/*
 * Carries the five values that DocumentoService.getDTE takes besides URL and client address: the
 * SII document type code, issuer RUT, folio, track id and token. rutEmisor and folioDTE have
 * getters but no setters.
 */
package com.renvania.appdte.json;

public class GetDTEJson {

    private int tipoDTE;
    private String rutEmisor;
    private int folioDTE;
    private int track_id;
    private String token;

    public int getTipoDTE() {
        return tipoDTE;
    }

    public void setTipoDTE(int tipoDTE) {
        this.tipoDTE = tipoDTE;
    }

    public String getRutEmisor() {
        return rutEmisor;
    }

    public int getFolioDTE() {
        return folioDTE;
    }

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
