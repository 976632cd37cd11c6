/*
 * Plain mutable bean for one company record, shown by AdminEmpresa through the template variable
 * empresas. Each field has a getter and setter with no checks.
 */
package com.renvania.appdte.empresa;

public class Empresa {
    private int idEmpresa;
    private String empresaRut;
    private String empresaRaz;
    /**
     * Enabled state is an int rather than a boolean, so any integer value is stored as given.
     */
    private int estadoHabilitado;
    /**
     * The DTE limit is stored without any range check in this class.
     */
    private int limite_dte;
    private int nro_resolucion;
    /**
     * The resolution date is a string and is never parsed here, so its format is whatever the
     * caller supplies.
     */
    private String fecha_resolucion;
    private String rut_receptor;
    
    public int getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getEmpresaRut() {
        return empresaRut;
    }

    public void setEmpresaRut(String empresaRut) {
        this.empresaRut = empresaRut;
    }

    public String getEmpresaRaz() {
        return empresaRaz;
    }

    public void setEmpresaRaz(String empresaRaz) {
        this.empresaRaz = empresaRaz;
    }

    public int getEstadoHabilitado() {
        return estadoHabilitado;
    }

    public void setEstadoHabilitado(int estadoHabilitado) {
        this.estadoHabilitado = estadoHabilitado;
    }

    public int getLimite_dte() {
        return limite_dte;
    }

    public void setLimite_dte(int limite_dte) {
        this.limite_dte = limite_dte;
    }

    public int getNro_resolucion() {
        return nro_resolucion;
    }

    public void setNro_resolucion(int nro_resolucion) {
        this.nro_resolucion = nro_resolucion;
    }

    public String getFecha_resolucion() {
        return fecha_resolucion;
    }

    public void setFecha_resolucion(String fecha_resolucion) {
        this.fecha_resolucion = fecha_resolucion;
    }

    public String getRut_receptor() {
        return rut_receptor;
    }

    public void setRut_receptor(String rut_receptor) {
        this.rut_receptor = rut_receptor;
    }
    
}
