package com.renvania.appdte.usuarios;

import com.renvania.appdte.exceptions.UsuarioValidoException;

import java.sql.SQLException;
import java.util.ArrayList;

public interface UsuarioDAO {
    void addUsuario(Usuario usuario) throws SQLException;
    boolean validarLogin(String username, String password) throws SQLException;
    ArrayList<Usuario> listUsuario(int empresaId) throws SQLException;
    void guardarClaveJwt(String username, String clave, String subjec, String keyid) throws SQLException;
    public String getJwtSecretBase64(String username) throws SQLException;
    public int getEmpresaIdByLogin(String username) throws SQLException;
    public int getIdByLogin(String username) throws SQLException;
    public void addRequest(int idUsuario, int idEmpresa, int request_type, String request_token, String token);
    public int getIdByToken(String token) throws SQLException;
    public String getLoginByToken(String token) throws SQLException;
    public void guardaCertificado(String certificado, String claveFirma, int userId) throws SQLException;
    public String getCertificadoByToken(String token) throws SQLException, UsuarioValidoException;
    public String getClaveFirmaByToken(String token) throws SQLException, UsuarioValidoException;
    public boolean existeUsuario(String username) throws SQLException;
    public Usuario showUsuario(int usuario_id) throws UsuarioValidoException, SQLException;
    public void updateUsuario(Usuario usuario) throws SQLException;
    public void actualizaEstado(int usuario_id, int estado) throws SQLException;
    public String getRutByToken(String token) throws SQLException, UsuarioValidoException;
    public String getCertificadoByUsername(String username) throws SQLException, UsuarioValidoException;
    public void updateTokenBOLETA(String username, String token);
    public String getTokenBOLETA(String username);
    public void updateTokenDTE(String username, String token);
    public String getTokenDTE(String username);
    public void updatePassword(String username,String Password) throws SQLException;
    
}
