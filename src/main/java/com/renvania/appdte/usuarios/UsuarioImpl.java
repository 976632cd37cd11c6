/*
 * Reads and writes user rows in the usuarios table, plus one audit table, through JDBC for the
 * account, login, token and signing-certificate needs of the application. Each method opens its
 * own ConexionBD, runs one parameterised statement and closes the connection in a finally block,
 * so no connection is shared between calls. The password column is written only as BCrypt hashes,
 * by addUsuario, updateUsuario and updatePassword, and checked by validarLogin. guardarClaveJwt
 * writes token_value for a username, and the ByToken lookups and the BOLETA and DTE token methods
 * later find that same row through it.
 */
package com.renvania.appdte.usuarios;

import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.includes.ConexionBD;
import com.renvania.appdte.utils.HashUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mindrot.jbcrypt.BCrypt;

public class UsuarioImpl implements UsuarioDAO {

    @Override
    public void addUsuario(Usuario usuario) throws SQLException {
        // The estado column is fixed at 1 in the SQL rather than bound, so the eight placeholders
        // are shifted against the column list: placeholder 6 fills empresa_id, 7 upload_caf and 8
        // delete_caf. A new user therefore starts active and passes the estado=1 filter in
        // validarLogin at once.
        String sql = "INSERT INTO usuarios(username, password,usuario_rut,usuario_nombres,usuario_apellidos, estado, empresa_id, upload_caf, delete_caf) VALUES (?,?,?,?,?,1,?,?,?)";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, usuario.getUsername());
            // gensalt() draws a fresh random salt at jBCrypt's default cost, so hashing the same
            // password twice gives two different strings, and only BCrypt.checkpw can compare
            // them.
            String hashedPassword = BCrypt.hashpw(usuario.getPassword(), BCrypt.gensalt());
            ps.setString(2, hashedPassword);
            ps.setString(3, usuario.getRut_usuario());
            ps.setString(4, usuario.getNombres());
            ps.setString(5, usuario.getApellidos());
            ps.setInt(6, usuario.getEmpresaid());
            ps.setInt(7, usuario.getUpload_caf());
            ps.setInt(8, usuario.getDelete_caf());
            ps.executeUpdate();
        } catch (SQLException ex) {
            // Logs and rethrows so the caller still sees the failure; the finally block closes the
            // connection either way.
            Logger.getLogger(UsuarioImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;

        }finally{
            conexionBD.Desconectar();
        }
    }

    @Override
    public void updateUsuario(Usuario usuario) throws SQLException {
        // username is the WHERE key, so it cannot be changed here, and estado is left untouched.
        String sql = "UPDATE usuarios SET password=?, usuario_rut=?,usuario_nombres=?,usuario_apellidos=?, empresa_id=?, upload_caf=?, delete_caf=?  "
                + "WHERE username=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            // The password held in the Usuario is treated as plain text and hashed again on every
            // update, with a new salt each time.
            String hashedPassword = BCrypt.hashpw(usuario.getPassword(), BCrypt.gensalt());
            ps.setString(1, hashedPassword);
            ps.setString(2, usuario.getRut_usuario());
            ps.setString(3, usuario.getNombres());
            ps.setString(4, usuario.getApellidos());
            ps.setInt(5, usuario.getEmpresaid());
            ps.setInt(6, usuario.getUpload_caf());
            ps.setInt(7, usuario.getDelete_caf());
            ps.setString(8, usuario.getUsername());
            ps.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(UsuarioImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }finally{
            conexionBD.Desconectar();
        }
    }

    /**
     * Copies one row, found by its primary key, into a new Usuario; the id is set from the
     * argument rather than read back from the row.
     */
    @Override
    public Usuario showUsuario(int usuario_id) throws UsuarioValidoException, SQLException {
        ConexionBD conexionBD=new ConexionBD();
       conexionBD.Conectar();
        final String sql = "SELECT * FROM usuarios WHERE usuario_id = ?";
        Usuario usuario = new Usuario();
        //Creamos la instancia para preparar el statement que se ejecutara con la consulta
        //Pasamos el parametro de la consulta que se reemplazara en el estamento SQL
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, usuario_id); //setting value of first parameter 

            final ResultSet rs = ps.executeQuery();
            // A missing id is reported as UsuarioValidoException instead of returning an empty
            // object, and the finally block still closes the connection before it propagates.
            if (rs.next()) {
                usuario.setNombres(rs.getString("usuario_nombres"));
                usuario.setApellidos(rs.getString("usuario_apellidos"));
                usuario.setRut_usuario(rs.getString("usuario_rut"));
                usuario.setId(usuario_id);
                usuario.setEstado(rs.getInt("estado"));
                usuario.setUsername(rs.getString("username"));
                usuario.setDelete_caf(rs.getInt("delete_caf"));
                usuario.setUpload_caf(rs.getInt("upload_caf"));
            } else {
                throw new UsuarioValidoException("Error en busqueda");
            }
        }finally{
            conexionBD.Desconectar();
        }
        return usuario;
    }

    /**
     * Only rows with estado=1 are considered, so an unknown username and a deactivated account
     * both give false, the same result as a wrong password.
     */
    @Override
    public boolean validarLogin(String username, String password) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar(); 
        final String sql = "SELECT password FROM usuarios WHERE username = ? and estado=1";

        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {

            ps.setString(1, username);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                String hashAlmacenado = rs.getString("password");
                // checkpw reads the salt and cost out of the stored hash, rehashes the candidate
                // password with them and compares the two results.
                return BCrypt.checkpw(password, hashAlmacenado);
            }
        }finally{
            conexionBD.Desconectar();
        }

        return false;
    }

    /**
     * Returns every user of one company; the list is empty, not null, when the company has no
     * users.
     */
    @Override
    public ArrayList<Usuario> listUsuario(int empresa_id) throws SQLException {
        ArrayList<Usuario> arrayUsuario = new ArrayList<>();
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        // The outer try closes the connection; the inner one closes the result set before its
        // statement, each only if it was actually created.
        try {
            final String sql = "SELECT * FROM usuarios where empresa_id=?";
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {

                ps = conexionBD.getConexion().prepareStatement(sql);
                ps.setInt(1, empresa_id);
                rs = ps.executeQuery();
                while (rs.next()) {
                    Usuario usuario = new Usuario();
                    // Only id, username, rut, names and estado are copied for each row.
                    usuario.setId(rs.getInt("usuario_id"));
                    usuario.setUsername(rs.getString("username"));
                    usuario.setRut_usuario(rs.getString("usuario_rut"));
                    usuario.setNombres(rs.getString("usuario_nombres"));
                    usuario.setApellidos(rs.getString("usuario_apellidos"));
                    usuario.setEstado(rs.getInt("estado"));
                    arrayUsuario.add(usuario);
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
        } finally {
            conexionBD.Desconectar();
        }
        return arrayUsuario;
    }

    /**
     * Binds the secret, expiry and token to the row of the given username; all three are strings,
     * so the expiry keeps whatever format the caller passes. A username that matches no row
     * updates nothing and raises nothing.
     */
    @Override
    public void guardarClaveJwt(String login, String secretBase64, String expires, String token_value) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        final String sql = "Update usuarios set jwt_secret_b64=?, token_expires=?, token_value=? where username=?";
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, secretBase64);
            ps.setString(2, expires);
            ps.setString(3, token_value);
            ps.setString(4, login);
            ps.executeUpdate();

        }finally{
            conexionBD.Desconectar();
        }
    }

    @Override
    public String getJwtSecretBase64(String token_value) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        String sql = "SELECT jwt_secret_b64 FROM usuarios WHERE token_value = ?";
        // Stays null when no row carries this token.
        String jwt_secret_b64 = null;

        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token_value);

            // The result set has its own try-with-resources, so it is closed before the statement
            // and the connection.
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    jwt_secret_b64 = rs.getString("jwt_secret_b64");
                }
            }
        }finally{
            conexionBD.Desconectar();
        }
        
        return jwt_secret_b64;
    }

    @Override
    public int getIdByLogin(String username) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        // 0 is returned when the username does not exist.
        int id = 0;
        String sql = "SELECT usuario_id FROM usuarios WHERE username = ?";

        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    id = rs.getInt("usuario_id");
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return id;
    }
    
    
    @Override
    public int getEmpresaIdByLogin(String username) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        // Likewise 0 when the username does not exist.
        int id = 0;
        String sql = "SELECT empresa_id FROM usuarios WHERE username = ?";

        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    id = rs.getInt("empresa_id");
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return id;
    }
    
    

    /**
     * Writes one audit row per request with the current date and time; database failures are
     * logged and kept from the caller rather than rethrown.
     */
    @Override
    public void addRequest(int empresa_id,int periodo_id, int usuario_id, String request_uri, String request_address) {
        // Strips the square brackets that wrap IPv6 literals, so "[::1]" becomes "::1".
        request_address=request_address.replace("[", "").replace("]","");
        if ("0:0:0:0:0:0:0:1".equals(request_address) || "::1".equals(request_address)) {
            request_address = "127.0.0.1";
        }
       
        // Date and time come from the server clock at insert time and go into two separate
        // columns.
        Date fechaHoy = new Date(System.currentTimeMillis());
        Time horaAhora = new Time(System.currentTimeMillis());
        
        final String sql = "INSERT INTO historial_endpoint (empresa_id,periodo_id,fecha_creacion,hora_creacion,usuario_id, endpoint,ip_address)\n"
                + "values(?,?,?,?,?,?,?)";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setInt(2, periodo_id);
            ps.setDate(3, fechaHoy);
            ps.setTime(4, horaAhora);
            ps.setInt(5, usuario_id);
            ps.setString(6, request_uri);
            ps.setString(7, request_address);
            ps.executeUpdate();
     
        } catch (SQLException ex) {
            Logger.getLogger(UsuarioImpl.class.getName()).log(Level.SEVERE, null, ex);

        }finally{
            conexionBD.Desconectar();
        }
        
    }

    @Override
    public int getIdByToken(String token) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
           // 0 when no user has this token.
           int id = 0;
        String sql = "SELECT usuario_id FROM usuarios WHERE token_value = ?";

        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    id = rs.getInt("usuario_id");
                    
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return id;
    }

    @Override
    public String getLoginByToken(String token) throws SQLException {
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        // null when no user has this token.
        String login = null;
        String sql = "SELECT username FROM usuarios WHERE token_value = ?";

        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    login = rs.getString("username");
                    
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return login;
    }

    /**
     * The certificate arrives as Base64 text but is stored as raw bytes next to their SHA-256,
     * which getCertificadoByToken recomputes later; for example "AQID" decodes to the three bytes
     * 1, 2, 3, and both those bytes and their hash are saved.
     */
    @Override
    public void guardaCertificado(String certBase64, String claveFirma, int usuario_id) throws SQLException {
        try {
            // Decoding and hashing happen before the connection opens, so malformed Base64 fails
            // with IllegalArgumentException without touching the database.
            byte[] certificado = Base64.getDecoder().decode(certBase64);
            String sha256 = HashUtil.sha256(certificado);
            ConexionBD conexionBD=new ConexionBD();
            conexionBD.Conectar();
            
            String sql = "Update usuarios set certBase64=?,sha256=?,claveFirma=? where usuario_id=?";
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setBytes(1, certificado);
                ps.setString(2, sha256);
                ps.setString(3, claveFirma);
                ps.setInt(4, usuario_id);
                ps.executeUpdate();

            }finally{
                conexionBD.Desconectar();
            }
        } catch (Exception ex) {
            // Only SQLException and unchecked exceptions can reach this catch, so rethrowing ex
            // still fits the throws SQLException clause; each failure is logged, then passed on.
            System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            throw ex;
        }
    }

    /**
     * Returns the stored certificate bytes re-encoded as Base64 once their hash matches, or null
     * when no row has the token.
     */
    @Override
    public String getCertificadoByToken(String token) throws SQLException, UsuarioValidoException {
         String sql = "select sha256, certBase64 from usuarios where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
       conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token);

            // Any failure while reading or verifying the certificate is logged and yields null
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Reverses the decoding done in guardaCertificado: the bytes 1, 2, 3 encode
                    // back to "AQID".
                    String certificado = Base64.getEncoder().
                            encodeToString(rs.getBytes("certBase64"));
                    String hashDB = rs.getString("sha256");
                    // The hash is computed over the raw stored bytes, the same input
                    // guardaCertificado hashed, so an unchanged blob reproduces the stored sha256
                    // exactly.
                    String hashCalc = HashUtil.sha256(rs.getBytes("certBase64"));
                         // A mismatch stops the method before the certificate can be returned.
                         if (!hashDB.equals(hashCalc)) {
                            throw new RuntimeException("Archivo alterado o corrupto");
                        } else {
                             System.out.print("hash correcto");
                         }
                    if (certificado == null || certificado.isBlank()) {
                        throw new UsuarioValidoException("CERTIFICADO NO EXISTENTE");
                    }
                    System.out.print("retornando scertificado");
                    return certificado;
                }
            }catch (Exception ex) {
                System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            }
        }finally{
            conexionBD.Desconectar();
        }

        return null;
    }
    
    /**
     * Unlike getCertificadoByToken, no hash check is made and a missing certificate reaches the
     * caller as UsuarioValidoException; a username with no row gives null.
     */
    @Override
    public String getCertificadoByUsername(String username) throws SQLException, UsuarioValidoException {
        String certificado = null;
         String sql = "select certBase64 from usuarios where username=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    byte[] certBytes = rs.getBytes("certBase64");
                    // A null column stays null and a zero-length blob encodes to "", so both reach
                    // the blank check below.
                    certificado = certBytes == null ? null : Base64.getEncoder().
                            encodeToString(certBytes);
                    if (certificado == null || certificado.isBlank()) {
                        throw new UsuarioValidoException("CERTIFICADO NO EXISTENTE");
                    }
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return certificado;
    }

    /**
     * null when no row has the token; a row whose claveFirma is null or blank raises
     * UsuarioValidoException instead.
     */
    @Override
    public String getClaveFirmaByToken(String token) throws SQLException, UsuarioValidoException {
        String claveFirma = null;
         String sql = "select claveFirma from usuarios where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    claveFirma = rs.getString("claveFirma");
                    if (claveFirma == null || claveFirma.isBlank()) {
                        throw new UsuarioValidoException("CLAVE NO VERIFICADA");
                    }
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return claveFirma;
    }

    @Override
    public String getRutByToken(String token) throws SQLException, UsuarioValidoException {
        // null when no row has the token.
        String usuario_rut = null;
         String sql = "select usuario_rut from usuarios where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, token);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    usuario_rut = rs.getString("usuario_rut");
                    
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return usuario_rut;
    }

    /**
     * Any matching row counts; only its existence is used, not the selected columns.
     */
    @Override
    public boolean existeUsuario(String username) throws SQLException {
         String sql = "select * from usuarios where username=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return true;
                    
                }
            }
        }finally{
            conexionBD.Desconectar();
        }

        return false;
    }

    /**
     * validarLogin accepts only estado=1, so any other value set here blocks login for that user
     * while keeping the row.
     */
    @Override
    public void actualizaEstado(int usuario_id, int estado) throws SQLException {
        String sql = "update usuarios set estado=? where usuario_id=?";
        ConexionBD conexionBD=new ConexionBD();
       conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, estado);
            ps.setInt(2, usuario_id);
            ps.executeUpdate();
        } catch (SQLException ex) {
            System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            throw ex;
        }finally{
            conexionBD.Desconectar();
        }
    }

    /**
     * Stores a second token on the row found by the user's token_value; an unknown user token
     * updates nothing, and database errors are logged and not rethrown.
     */
    @Override
    public void updateTokenBOLETA(String tokenUsuario, String tokenBOLETA) {
        String sql = "update usuarios set token_boleta=? where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, tokenBOLETA);
            ps.setString(2, tokenUsuario);
            ps.executeUpdate();
        } catch (SQLException ex) {
            System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }finally{
            conexionBD.Desconectar();
        }
    }

    /**
     * Returns null both when no row matches and when the query fails, since the error is only
     * logged.
     */
    @Override
    public String getTokenBOLETA(String tokenUsuario) {
        String sql = "select token_boleta from usuarios where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, tokenUsuario);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                   return rs.getString("token_boleta");
                }
            }
        } catch (SQLException ex) {
            System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }finally{
            conexionBD.Desconectar();
        }
        return null;
    }

    /**
     * Same pattern as updateTokenBOLETA, for the token_dte column.
     */
    @Override
    public void updateTokenDTE(String tokenUsuario, String tokenDTE) {
        String sql = "update usuarios set token_dte=? where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
       conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, tokenDTE);
            ps.setString(2, tokenUsuario);
            ps.executeUpdate();
        } catch (SQLException ex) {
            System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }finally{
            conexionBD.Desconectar();
        }
    }

    /**
     * Same null-on-missing and null-on-error behaviour as getTokenBOLETA.
     */
    @Override
    public String getTokenDTE(String tokenUsuario) {
        String sql = "select token_dte from usuarios where token_value=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, tokenUsuario);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                   return rs.getString("token_dte");
                }
            }
        } catch (SQLException ex) {
            System.getLogger(UsuarioImpl.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }finally{
            conexionBD.Desconectar();
        }
        return null;
    }

    @Override
    public void updatePassword(String password, String login) throws SQLException {
        // Hashing is done before the connection opens, and only the hash is written to the row.
        String hashedPassword = BCrypt.hashpw(password, BCrypt.gensalt());
        String sql = "update usuarios set password=? where username=?";
        ConexionBD conexionBD=new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setString(1, hashedPassword);
            ps.setString(2, login);
            ps.executeUpdate();
        }finally{
            conexionBD.Desconectar();
        }
    }
}
