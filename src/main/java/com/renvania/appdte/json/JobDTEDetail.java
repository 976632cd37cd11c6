/*
 * Reports one queued job as DocumentoService.consultaProceso builds it. tipo_dte holds the SII
 * CodigoSii taken from the TipoDocumentos join, not the internal tipo_documentoid. estado_proceso
 * and estado describe the same state, once as a number and once as a name.
 */
package com.renvania.appdte.json;

public class JobDTEDetail {

    private int job_id;
    private int tipo_dte;
    private int folio_dte;
    /**
     * estado is derived from this value through DocumentoService.ESTADOS, so 2 pairs with ENVIADO
     * and 3 with ERROR.
     */
    private int estado_proceso;
    private String estado;
    private int track_id;

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public int getTipo_dte() {
        return tipo_dte;
    }

    public void setTipo_dte(int tipo_dte) {
        this.tipo_dte = tipo_dte;
    }

    public int getFolio_dte() {
        return folio_dte;
    }

    public void setFolio_dte(int folio_dte) {
        this.folio_dte = folio_dte;
    }

    public int getEstado_proceso() {
        return estado_proceso;
    }

    public void setEstado_proceso(int estado_proceso) {
        this.estado_proceso = estado_proceso;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }
}
