/*
 * Mutable holder for one user's row: login name and password, personal names, RUT, owning company
 * id, a status code and two CAF-related integers. UsuarioService hands it whole to the DAO when
 * adding or updating and gets it back from showUsuario; no setter checks its argument.
 */
package com.renvania.appdte.usuarios;

public class Usuario {

    private int id;
    private String username;
    private String password;
    private String nombres;
    private String apellidos;
    private String rut_usuario;
    private int empresaid;
    /**
     * Status is a bare int; the service can change it by user id through actualizaEstado without
     * loading this object.
     */
    private int estado;
    /**
     * upload_caf and delete_caf are plain ints with no range enforced here.
     */
    private int upload_caf;
    private int delete_caf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getRut_usuario() {
        return rut_usuario;
    }

    public void setRut_usuario(String rut_usuario) {
        this.rut_usuario = rut_usuario;
    }

    public int getEmpresaid() {
        return empresaid;
    }

    public void setEmpresaid(int empresaid) {
        this.empresaid = empresaid;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getUpload_caf() {
        return upload_caf;
    }

    public void setUpload_caf(int upload_caf) {
        this.upload_caf = upload_caf;
    }

    public int getDelete_caf() {
        return delete_caf;
    }

    public void setDelete_caf(int delete_caf) {
        this.delete_caf = delete_caf;
    }
}
