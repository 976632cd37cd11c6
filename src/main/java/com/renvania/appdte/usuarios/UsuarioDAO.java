/*
 * Declares the data-access contract for users. It covers creating and updating users, listing them
 * per company, checking logins, and reading or writing values looked up by username, numeric id or
 * a token string. Most methods declare SQLException, so callers must handle database failure.
 * showUsuario, getCertificadoByToken, getClaveFirmaByToken, getRutByToken and
 * getCertificadoByUsername also declare UsuarioValidoException.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.exceptions.UsuarioValidoException;

import java.sql.SQLException;
import java.util.ArrayList;

public interface UsuarioDAO {
    void addUsuario(Usuario usuario) throws SQLException;
    boolean validarLogin(String username, String password) throws SQLException;
    ArrayList<Usuario> listUsuario(int empresaId) throws SQLException;
    void guardarClaveJwt(String login, String secretBase64, String expires, String token_value) throws SQLException;
    public String getJwtSecretBase64(String token_value) throws SQLException;
    public int getEmpresaIdByLogin(String username) throws SQLException;
    public int getIdByLogin(String username) throws SQLException;
    /**
     * addRequest and the four tokenBOLETA and tokenDTE methods declare no checked exception.
     * Implementations must therefore handle database errors themselves or throw unchecked ones.
     */
    public void addRequest(int empresa_id, int periodo_id, int usuario_id, String request_uri, String request_address);
    public int getIdByToken(String token) throws SQLException;
    public String getLoginByToken(String token) throws SQLException;
    /**
     * UploadCert calls guardaCertificado with the Base64 text it produces and the claveFirma
     * request parameter.
     */
    public void guardaCertificado(String certificado, String claveFirma, int userId) throws SQLException;
    public String getCertificadoByToken(String token) throws SQLException, UsuarioValidoException;
    public String getClaveFirmaByToken(String token) throws SQLException, UsuarioValidoException;
    public boolean existeUsuario(String username) throws SQLException;
    public Usuario showUsuario(int usuario_id) throws UsuarioValidoException, SQLException;
    public void updateUsuario(Usuario usuario) throws SQLException;
    public void actualizaEstado(int usuario_id, int estado) throws SQLException;
    public String getRutByToken(String token) throws SQLException, UsuarioValidoException;
    public String getCertificadoByUsername(String username) throws SQLException, UsuarioValidoException;
    public void updateTokenBOLETA(String tokenUsuario, String tokenBOLETA);
    public String getTokenBOLETA(String tokenUsuario);
    public void updateTokenDTE(String tokenUsuario, String tokenDTE);
    public String getTokenDTE(String tokenUsuario);
    public void updatePassword(String password, String login) throws SQLException;
    
}
