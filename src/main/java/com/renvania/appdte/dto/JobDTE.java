/*
 * Carries one queued job row, meaning the document JSON to send, its type id, and its state and
 * tracking fields. DTEWorker reads only the job id, JSON and type id from it.
 */
package com.renvania.appdte.dto;

import java.sql.Time;
import java.util.Date;

public class JobDTE {
    private int job_id;
    private int empresa_id;
    /**
     * This is a type id, not the code used for routing. DTEWorker maps it to that code through
     * DocumentoService.getCodSii.
     */
    private int tipo_documentoid;
    private int folio_dte;
    /**
     * DTEWorker passes this JSON unchanged to the boleta or DTE sending service.
     */
    private String dte_json;
    /**
     * Date comes from java.util while the hour uses java.sql.Time, keeping day and time of sending
     * in separate fields.
     */
    private Date fecha_envio;
    private Time hora_envio;
    /**
     * DTEWorker never sets this field, and records states 1, 2 and 3 through
     * DocumentoService.marcarProceso instead.
     */
    private int estado_proceso;
    private int track_id;
    private int usuario_id;

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public int getEmpresa_id() {
        return empresa_id;
    }

    public void setEmpresa_id(int empresa_id) {
        this.empresa_id = empresa_id;
    }

    public int getTipo_documentoid() {
        return tipo_documentoid;
    }

    public void setTipo_documentoid(int tipo_documentoid) {
        this.tipo_documentoid = tipo_documentoid;
    }

    public int getFolio_dte() {
        return folio_dte;
    }

    public void setFolio_dte(int folio_dte) {
        this.folio_dte = folio_dte;
    }

    public String getDte_json() {
        return dte_json;
    }

    public void setDte_json(String dte_json) {
        this.dte_json = dte_json;
    }

    public Date getFecha_envio() {
        return fecha_envio;
    }

    public void setFecha_envio(Date fecha_envio) {
        this.fecha_envio = fecha_envio;
    }

    public Time getHora_envio() {
        return hora_envio;
    }

    public void setHora_envio(Time hora_envio) {
        this.hora_envio = hora_envio;
    }

    public int getEstado_proceso() {
        return estado_proceso;
    }

    public void setEstado_proceso(int estado_proceso) {
        this.estado_proceso = estado_proceso;
    }

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public int getUsuario_id() {
        return usuario_id;
    }

    public void setUsuario_id(int usuario_id) {
        this.usuario_id = usuario_id;
    }
    
}
