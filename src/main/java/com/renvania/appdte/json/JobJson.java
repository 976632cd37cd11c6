/*
 * Reply for a queued job, pairing its job id with a status code and a free-text message.
 */
package com.renvania.appdte.json;

public class JobJson {

    private int job_id;
    private String codigo_estado;
    private String mensaje;

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public void setCodigo_estado(String codigo_estado) {
        this.codigo_estado = codigo_estado;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
