/*
 * Manages the DTE send queue and related lookups over JDBC, opening and closing a ConexionBD
 * connection inside each call. guardarCola inserts a job in state 0. listarCola reads the waiting
 * jobs, and marcarProceso and trackidProceso record each job's state and track id as it advances.
 * consultaProceso reports a job with its SII code and state name. validaLimite checks the monthly
 * quota, and getDTE returns a stored envelope after token validation and a hash check. Type ids
 * and SII codes are translated through the TipoDocumentos table.
 */
package com.renvania.appdte.sii.documentos;

import com.renvania.appdte.dto.JobDTE;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.LimiteDTEException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.includes.ConexionBD;
import com.renvania.appdte.json.JobDTEDetail;
import com.renvania.appdte.json.XmlResponse;
import com.renvania.appdte.utils.HashUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Servicio de documentos: tipos de documento, cola de envíos, límite de DTE y DTE enviados.
 */
public class DocumentoService {

    /**
     * Maps estado_proceso to a name by index: 0 EN_COLA, 1 PROCESANDO, 2 ENVIADO, 3 ERROR. States
     * written through marcarProceso must stay within 0 to 3 for consultaProceso to read them.
     */
    private static final String[] ESTADOS = {"EN_COLA", "PROCESANDO", "ENVIADO", "ERROR"};

    /**
     * Translates an SII document code into the internal TipoDocumentoId, returning 0 when no row
     * matches.
     */
    public int getIdTpoDocumentobyCodSII(int codigoSii) throws SQLException {
        return consultaEntero("SELECT TipoDocumentoId FROM TipoDocumentos WHERE CodigoSii=?", codigoSii);
    }

    /**
     * Reverse of getIdTpoDocumentobyCodSII, also returning 0 for an unknown id.
     */
    public int getCodSii(int tipo_documentoid) throws SQLException {
        return consultaEntero("SELECT CodigoSii FROM TipoDocumentos WHERE TipoDocumentoId=?", tipo_documentoid);
    }

    /**
     * Runs a one-parameter query that yields a single int. It opens its own connection, so a
     * caller that already holds one, such as getDTE, uses two at once.
     */
    private int consultaEntero(String sql, int parametro) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, parametro);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read. An empty result yields 0 rather than an exception,
                // so callers must treat 0 as not found.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } finally {
            conexionBD.Desconectar();
        }
    }

    /**
     * Guarda el DTE en la cola de envío y retorna el id del trabajo.
     */
    public int guardarCola(int empresa_id, int usuario_id, int tipo_documentoid, int folio_dte, String dte_json) throws SQLException {
        // estado_proceso is fixed at 0 (EN_COLA) so that listarCola picks the job up. track_id is
        // not set at this point.
        String sql = "INSERT INTO cola_dte(empresa_id, usuario_id, tipo_documentoid, folio_dte, dte_json, fecha_envio, hora_envio, estado_proceso) VALUES (?,?,?,?,?,?,?,0)";
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // RETURN_GENERATED_KEYS lets the key the database assigns to the new row be read back
        // after the insert.
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, empresa_id);
            ps.setInt(2, usuario_id);
            ps.setInt(3, tipo_documentoid);
            ps.setInt(4, folio_dte);
            ps.setString(5, dte_json);
            // Date and time go into separate columns, each taken from the server clock at insert
            // time.
            ps.setDate(6, new Date(System.currentTimeMillis()));
            ps.setTime(7, new Time(System.currentTimeMillis()));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // The first generated key is returned to the caller as the new job_id.
                rs.next();
                return rs.getInt(1);
            }
        } finally {
            conexionBD.Desconectar();
        }
    }

    /**
     * Trabajos en cola (estado_proceso 0).
     */
    public ArrayList<JobDTE> listarCola() throws SQLException {
        ArrayList<JobDTE> cola = new ArrayList<>();
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // Only jobs in state 0 are read, in ascending job_id order. A job moved to another state
        // by marcarProceso drops out of the next listing.
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement("SELECT * FROM cola_dte WHERE estado_proceso=0 ORDER BY job_id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                JobDTE job = new JobDTE();
                job.setJob_id(rs.getInt("job_id"));
                job.setEmpresa_id(rs.getInt("empresa_id"));
                job.setUsuario_id(rs.getInt("usuario_id"));
                job.setTipo_documentoid(rs.getInt("tipo_documentoid"));
                job.setFolio_dte(rs.getInt("folio_dte"));
                job.setDte_json(rs.getString("dte_json"));
                job.setFecha_envio(rs.getDate("fecha_envio"));
                job.setHora_envio(rs.getTime("hora_envio"));
                job.setEstado_proceso(rs.getInt("estado_proceso"));
                // A SQL NULL track_id, as on a freshly queued job, comes back as 0 from getInt.
                job.setTrack_id(rs.getInt("track_id"));
                cola.add(job);
            }
        } finally {
            conexionBD.Desconectar();
        }
        return cola;
    }

    /**
     * Moves a job between queue states, using a value that indexes ESTADOS.
     */
    public void marcarProceso(int job_id, int estado_proceso) throws SQLException {
        actualizaCola("UPDATE cola_dte SET estado_proceso=? WHERE job_id=?", estado_proceso, job_id);
    }

    /**
     * Stores the track id obtained for a job.
     */
    public void trackidProceso(int job_id, int track_id) throws SQLException {
        actualizaCola("UPDATE cola_dte SET track_id=? WHERE job_id=?", track_id, job_id);
    }

    /**
     * Shared by both updates: the first placeholder receives the new value and the second the job
     * id. A job_id with no row updates nothing and raises no error.
     */
    private void actualizaCola(String sql, int valor, int job_id) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, valor);
            ps.setInt(2, job_id);
            ps.executeUpdate();
        } finally {
            conexionBD.Desconectar();
        }
    }

    public JobDTEDetail consultaProceso(int job_id) throws SQLException, DTEInvalidoException {
        // The inner join swaps tipo_documentoid for its CodigoSii. A job whose type has no
        // TipoDocumentos row is therefore reported as missing.
        String sql = "SELECT cola_dte.*, TipoDocumentos.CodigoSii FROM cola_dte "
                + "INNER JOIN TipoDocumentos ON cola_dte.tipo_documentoid = TipoDocumentos.TipoDocumentoId WHERE job_id=?";
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, job_id);
            try (ResultSet rs = ps.executeQuery()) {
                // An unknown job id raises DTEInvalidoException instead of returning an empty
                // result.
                if (!rs.next()) {
                    throw new DTEInvalidoException("TRABAJO NO EXISTENTE");
                }
                JobDTEDetail detalle = new JobDTEDetail();
                detalle.setJob_id(job_id);
                detalle.setTipo_dte(rs.getInt("CodigoSii"));
                detalle.setFolio_dte(rs.getInt("folio_dte"));
                detalle.setEstado_proceso(rs.getInt("estado_proceso"));
                // For example, estado_proceso 2 gives ENVIADO, while a value outside 0 to 3 throws
                // ArrayIndexOutOfBoundsException.
                detalle.setEstado(ESTADOS[rs.getInt("estado_proceso")]);
                detalle.setTrack_id(rs.getInt("track_id"));
                return detalle;
            }
        } finally {
            conexionBD.Desconectar();
        }
    }

    /**
     * Lanza LimiteDTEException cuando la empresa ya envió en el periodo actual su límite de DTE.
     */
    public void validaLimite(int empresa_id) throws SQLException, LimiteDTEException {
        // The current month, formatted yyyy-MM, must match the text of the periodo column exactly.
        String periodoTexto = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        String sql = "SELECT empresa.limite_dte, periodo.cantidad_dte FROM empresa "
                + "INNER JOIN periodo ON periodo.empresa_id = empresa.empresa_id WHERE empresa.empresa_id=? AND periodo.periodo=?";
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            ps.setString(2, periodoTexto);
            try (ResultSet rs = ps.executeQuery()) {
                // With no periodo row for the month, nothing is checked and no exception is
                // thrown. Otherwise the quota counts as reached once sent equals limit: limite_dte
                // 100 with cantidad_dte 100 throws, and 99 passes. This method only reads and
                // never increments cantidad_dte.
                if (rs.next() && rs.getInt("cantidad_dte") >= rs.getInt("limite_dte")) {
                    throw new LimiteDTEException("LIMITE DE DTE DEL PERIODO ALCANZADO: " + rs.getInt("limite_dte"));
                }
            }
        } finally {
            conexionBD.Desconectar();
        }
    }

    /**
     * Retorna en base64 el envío almacenado del DTE, verificando su sha256.
     */
    public XmlResponse getDTE(int tipoDTE, String rutEmisor, int folioDTE, int track_id, String token, String url, String ip_address)
            throws SQLException, TokenInvalidoException, DTEInvalidoException {
        // The token check runs first, and any exception it raises ends the call before any
        // database lookup.
        AuthUtils.validarToken(token, url, ip_address);
        // The issuer RUT is resolved to an empresa_id through EmpresaService.
        int empresa_id = new EmpresaService().getEmpresaIdByRut(rutEmisor);
        String sql = "SELECT envdteBase64, sha256 FROM historial_dte WHERE empresa_id=? AND TipoDocumentoId=? AND FolioDTE=? AND track_id=?";
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
            ps.setInt(1, empresa_id);
            // The SII code is translated by a separate query on its own connection. An unknown
            // code gives 0, so the lookup then runs with type id 0.
            ps.setInt(2, getIdTpoDocumentobyCodSII(tipoDTE));
            ps.setInt(3, folioDTE);
            ps.setInt(4, track_id);
            try (ResultSet rs = ps.executeQuery()) {
                // All four values must match, and only the first matching row is used.
                if (!rs.next()) {
                    throw new DTEInvalidoException("DTE NO EXISTENTE");
                }
                // The column is read as raw bytes. These same bytes are hashed below and then
                // base64-encoded for the reply.
                byte[] envio = rs.getBytes("envdteBase64");
                // The hash of the stored bytes must equal the text in the sha256 column, so a
                // changed file or a changed hash is rejected before anything is returned.
                if (!HashUtil.sha256(envio).equals(rs.getString("sha256"))) {
                    throw new DTEInvalidoException("Archivo alterado o corrupto");
                }
                XmlResponse respuesta = new XmlResponse();
                // The bytes are base64-encoded without line breaks for the JSON reply.
                respuesta.setXmlResultado(Base64.getEncoder().encodeToString(envio));
                respuesta.setEstado("OK");
                respuesta.setMensaje("DTE OBTENIDO CORRECTAMENTE");
                return respuesta;
            }
        } finally {
            conexionBD.Desconectar();
        }
    }
}
