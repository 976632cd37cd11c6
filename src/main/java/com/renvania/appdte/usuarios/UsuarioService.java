/*
 * Thin layer over the user DAO built by ServiceFactory, covering login checks, user CRUD, stored
 * certificates and lookups keyed by a token (RUT, id, certificate, JWT secret and the BOLETA and
 * DTE tokens). Most methods forward unchanged. validaUsuario turns a false login check into an
 * exception. registroRequest combines the DAO with EmpresaService to log one request against the
 * company's current monthly period, creating that period when needed.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.service.ServiceFactory;

import java.sql.SQLException;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * Servicio para gestionar usuarios; utiliza el DAO para interactuar con la base de datos.
 */
public class UsuarioService {

    /**
     * Created once per service instance when the field is initialised; every method shares it.
     */
    private final UsuarioDAO usuarioDAO = ServiceFactory.createUsuarioService();

    /**
     * Signals a bad login by throwing, so a normal return means success; a SQLException from the
     * DAO passes through unchanged.
     */
    public void validaUsuario(String username, String password) throws UsuarioValidoException, SQLException {
        if (!usuarioDAO.validarLogin(username, password)) {
            throw new UsuarioValidoException("Usuario o password incorrectos");
        }
    }

    public int getUsuarioIdByName(String username) throws SQLException {
        return usuarioDAO.getIdByLogin(username);
    }

    public int getEmpresaIdByLogin(String username) throws SQLException {
        return usuarioDAO.getEmpresaIdByLogin(username);
    }

    public Usuario showUsuario(int usuario_id) throws UsuarioValidoException, SQLException {
        return usuarioDAO.showUsuario(usuario_id);
    }

    public void addUsuario(Usuario usuario) throws SQLException {
        usuarioDAO.addUsuario(usuario);
    }

    public boolean existeUsuario(String username) throws SQLException {
        return usuarioDAO.existeUsuario(username);
    }

    public ArrayList<Usuario> listUsuario(int empresa_id) throws SQLException {
        return usuarioDAO.listUsuario(empresa_id);
    }

    public void updateUsuario(Usuario usuario) throws SQLException {
        usuarioDAO.updateUsuario(usuario);
    }

    public void actualizaEstado(int usuario_id, int estado) throws SQLException {
        usuarioDAO.actualizaEstado(usuario_id, estado);
    }

    /**
     * Password comes before username, mirroring the DAO call; both are Strings, so the compiler
     * will not catch a swap.
     */
    public void updatePassword(String password, String username) throws SQLException {
        usuarioDAO.updatePassword(password, username);
    }

    public void guardaCertificado(String certificado, String claveFirma, int usuario_id) throws SQLException {
        usuarioDAO.guardaCertificado(certificado, claveFirma, usuario_id);
    }

    /**
     * These token lookups also declare UsuarioValidoException, unlike getIdByToken and the JWT
     * methods.
     */
    public String getCertificadoByToken(String token) throws SQLException, UsuarioValidoException {
        return usuarioDAO.getCertificadoByToken(token);
    }

    public String getClaveFirmaByToken(String token) throws SQLException, UsuarioValidoException {
        return usuarioDAO.getClaveFirmaByToken(token);
    }

    public String getRutByToken(String token) throws SQLException, UsuarioValidoException {
        return usuarioDAO.getRutByToken(token);
    }

    public int getIdByToken(String token) throws SQLException {
        return usuarioDAO.getIdByToken(token);
    }

    public void guardarClaveJwt(String username, String secretBase64, String expires, String token) throws SQLException {
        usuarioDAO.guardarClaveJwt(username, secretBase64, expires, token);
    }

    public String getJwtSecretBase64(String token) throws SQLException {
        return usuarioDAO.getJwtSecretBase64(token);
    }

    /**
     * The BOLETA and DTE token methods declare no checked exceptions, unlike the rest of this
     * class.
     */
    public void updateTokenBOLETA(String token, String tokenBoleta) {
        usuarioDAO.updateTokenBOLETA(token, tokenBoleta);
    }

    public String getTokenBOLETA(String token) {
        return usuarioDAO.getTokenBOLETA(token);
    }

    public void updateTokenDTE(String token, String tokenDTE) {
        usuarioDAO.updateTokenDTE(token, tokenDTE);
    }

    public String getTokenDTE(String token) {
        return usuarioDAO.getTokenDTE(token);
    }

    /**
     * Registra la petición del usuario en el historial del periodo actual de su empresa,
     * creando el periodo si no existe, y suma la petición al periodo.
     */
    public void registroRequest(String username, String uri, String ip_address) throws SQLException {
        // Two separate DAO lookups by the same username, one for the user id and one for the
        // company id.
        int usuario_id = usuarioDAO.getIdByLogin(username);
        int empresa_id = usuarioDAO.getEmpresaIdByLogin(username);
        EmpresaService empresaService = new EmpresaService();
        // Period key is the current year and month in the system default zone, month zero-padded,
        // so March gives a key ending in "-03".
        String periodoTexto = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        // creaPeriodo receives only the company id, so the period it creates must be the one
        // obtienePeriodo then finds under periodoTexto.
        if (!empresaService.existePeriodo(empresa_id, periodoTexto)) {
            empresaService.creaPeriodo(empresa_id);
        }
        // Read after the possible creation so a period created just now is found.
        int periodo_id = empresaService.obtienePeriodo(empresa_id, periodoTexto);
        // The request row is stored first, then the period's request count is updated.
        usuarioDAO.addRequest(empresa_id, periodo_id, usuario_id, uri, ip_address);
        empresaService.actualiza_cantidad_Request(empresa_id, periodo_id);
    }
}
