/*
 * Reads and writes company rows in the empresa table and their monthly rows in the periodo table
 * over JDBC. Every method creates its own ConexionBD, calls Conectar, runs one prepared statement
 * and calls Desconectar in a finally block, so no connection or state is shared between calls. The
 * periodo methods all work on rows keyed by empresa_id plus a yyyy-MM text: creaPeriodo inserts
 * one for the current month, existePeriodo checks for one, obtienePeriodo returns its periodo_id,
 * and the two actualiza_cantidad methods increment its counters. Some methods log a SQLException
 * and rethrow it; others log it and carry on, returning a default value where they return
 * anything.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.includes.ConexionBD;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmpresaImpl implements EmpresaDAO {

@Override
	public void actualizaEmpresa(Empresa empresa) throws SQLException {
		ConexionBD conexionBD = new ConexionBD();
		conexionBD.Conectar();
		// The SET columns take parameters 1 to 6 in order, and empresa_rut is only the WHERE key
		// at position 7. This update therefore cannot change a company's RUT, and a RUT with no
		// row updates nothing without raising an error.
		String sql = "Update empresa set empresa_raz=?, estado_habilitado=?,limite_dte=?,fecha_resolucion_sii=?,\n"
				+ "nro_resolucion_sii=?, rut_receptor_caratula=? where empresa_rut = ?\n";

		try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql) ){
			ps.setString(1, empresa.getEmpresaRaz());
            ps.setInt(2, empresa.getEstadoHabilitado());
			ps.setInt(3, empresa.getLimite_dte());
			ps.setString(4, empresa.getFecha_resolucion());
			ps.setInt(5,empresa.getNro_resolucion());
			ps.setString(6, empresa.getRut_receptor());
			ps.setString(7, empresa.getEmpresaRut());
			ps.executeUpdate();
		}  finally {
			conexionBD.Desconectar();
		}
	}

    @Override
    public void addEmpresa(Empresa empresa) throws SQLException {
        // empresa_id is not supplied, so its value comes from the table definition. Duplicate RUTs
        // are not checked here; EmpresaService.addEmpresa calls empresaExiste before it calls this
        // method.
        String sql = "INSERT INTO empresa(empresa_rut, empresa_raz, estado_habilitado, limite_dte,fecha_resolucion_sii,nro_resolucion_sii,rut_receptor_caratula) VALUES (?,?,?,?,?,?,?)";

        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try  {
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setString(1, empresa.getEmpresaRut());
                ps.setString(2, empresa.getEmpresaRaz());
                ps.setInt(3, empresa.getEstadoHabilitado());
                ps.setInt(4, empresa.getLimite_dte());
				ps.setString(5, empresa.getFecha_resolucion());
				ps.setInt(6, empresa.getNro_resolucion());
				ps.setString(7, empresa.getRut_receptor());

                //Ejecuta la sentencia SQL
                ps.executeUpdate();
            }

        } catch (SQLException ex) {
            // The exception is logged at SEVERE and rethrown, so the caller still sees the failure
            // while the finally block still closes the connection.
            Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            conexionBD.Desconectar();
        }
    }

    @Override
	public Empresa getEmpresaById(int empresa_id) throws SQLException{
		ConexionBD conexionBD = new ConexionBD();
		conexionBD.Conectar();
		// The Empresa is created before the query, so when no row has this empresa_id the method
		// returns an Empresa on which no setter was called.
		Empresa empresa = new Empresa();
		String sql = "select * from empresa where empresa.empresa_id = ?";
		try (PreparedStatement st = conexionBD.getConexion().prepareStatement(sql) ){
			st.setInt(1, empresa_id);
			try (ResultSet rs = st.executeQuery()) {
				if (rs.next()) {
					empresa.setIdEmpresa(rs.getInt("empresa_id"));
					empresa.setEmpresaRaz(rs.getString("empresa_raz"));
					empresa.setEmpresaRut(rs.getString("empresa_rut"));
					// JDBC getInt returns 0 for a SQL NULL, so a NULL estado_habilitado,
					// limite_dte or nro_resolucion_sii arrives as 0.
					empresa.setEstadoHabilitado(rs.getInt("estado_habilitado"));
					empresa.setLimite_dte(rs.getInt("limite_dte"));	
					empresa.setFecha_resolucion(rs.getString("fecha_resolucion_sii"));
					empresa.setNro_resolucion(rs.getInt("nro_resolucion_sii"));
					empresa.setRut_receptor(rs.getString("rut_receptor_caratula"));
				}
			}
		} finally {
			conexionBD.Desconectar();
		}
		return empresa;
	}	

    @Override
    public boolean empresaExiste(String rutEmpresa) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try {
            String sqlCheck = "SELECT COUNT(*) FROM empresa WHERE empresa_rut = ?";
            try (PreparedStatement psCheck = conexionBD.getConexion().prepareStatement(sqlCheck)) {
                psCheck.setString(1, rutEmpresa);
                ResultSet rs = psCheck.executeQuery();
                // COUNT(*) always yields exactly one row, so the answer rests on the count: 0
                // means no company has this RUT, and any positive count means at least one does.
                if (rs.next() && rs.getInt(1) > 0) {
                    return true; // La empresa ya existe
                }
            }

        } finally {
            conexionBD.Desconectar();
        }

        // Reached only when the count is zero.
        return false;          

    }
	
	@Override
    public boolean empresaAutorizada(String rutEmpresa) throws SQLException {
        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try {
            // This is the same count as in empresaExiste with estado_habilitado=1 added, so a
            // company that exists with any other estado_habilitado value counts as not authorized.
            // EmpresaService.validaEmpresa turns a false result into an
            // EmpresaAutorizadaException.
            String sqlCheck = "SELECT COUNT(*) FROM empresa WHERE empresa_rut = ? and estado_habilitado=1";
            try (PreparedStatement psCheck = conexionBD.getConexion().prepareStatement(sqlCheck)) {
                psCheck.setString(1, rutEmpresa);
                ResultSet rs = psCheck.executeQuery();
                if (rs.next() && rs.getInt(1) > 0) {
                    return true; // La empresa existe y está habilitada
                }
            }

        } finally {
            conexionBD.Desconectar();
        }

        return false;          

    }
	@Override
	public ArrayList<Empresa> listEmpresa() throws SQLException {
		ArrayList<Empresa> arrayEmpresa = new ArrayList<>();

		ConexionBD conexionBD = new ConexionBD();

		conexionBD.Conectar();

		try {
			String sql = "SELECT * FROM empresa";
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				ps = conexionBD.getConexion().prepareStatement(sql);
				rs = ps.executeQuery();

				// Only empresa_id, estado_habilitado, empresa_rut and empresa_raz are copied into
				// each Empresa, and the other columns stay unset. An empty table gives an empty
				// list, not null.
				while (rs.next()) {
					Empresa objempresa = new Empresa();
					objempresa.setIdEmpresa(rs.getInt("empresa_id"));
					objempresa.setEstadoHabilitado(rs.getInt("estado_habilitado") );
					objempresa.setEmpresaRut(rs.getString("empresa_rut"));
					objempresa.setEmpresaRaz(rs.getString("empresa_raz"));

					arrayEmpresa.add(objempresa);

				}

			} finally {
				// The ResultSet is closed before its statement. The null checks cover the case
				// where prepareStatement or executeQuery threw before assignment.
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			}
		} finally {
			conexionBD.Desconectar();
		}

		return arrayEmpresa;
	}

	@Override
	public void creaPeriodo(int empresa_id){
	    // The period text is the current month in the JVM's default time zone, written as a
	    // four-digit year, a dash and a two-digit month. existePeriodo and obtienePeriodo compare
	    // periodo as text, so callers must pass this same form to find the row.
	    YearMonth periodo = YearMonth.now();
    	String periodoTexto = periodo.format(DateTimeFormatter.ofPattern("yyyy-MM"));
		// Only empresa_id and periodo are set, and nothing here checks whether a row for that
		// company and month already exists.
		String sql = "INSERT INTO periodo(empresa_id, periodo ) VALUES (?,?)";

        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try{
			conexionBD.Conectar();
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setInt(1, empresa_id);
				ps.setString(2, periodoTexto);
                ps.executeUpdate();
            }

        } catch (SQLException ex) {
            // A failed insert is logged but not rethrown, so the method returns normally either
            // way.
            Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            conexionBD.Desconectar();
        }

	}

	@Override
	public int obtienePeriodo(int empresa_id, String periodo) throws SQLException{
		// The method returns 0 when no row matches both empresa_id and periodo. A found row
		// returns its periodo_id directly, and the finally block still closes the connection.
		int periodo_id = 0;

		String sql = "Select periodo_id from periodo where empresa_id = ? and periodo = ?";

        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try {
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setInt(1, empresa_id);
                ps.setString(2, periodo);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return rs.getInt("periodo_id");
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            conexionBD.Desconectar();
        }
		return periodo_id;
	}

	@Override
	public void actualiza_cantidad_DTE(int empresa_id, int periodo_id){
		// The increment happens inside the UPDATE rather than as a read and write from Java, so
		// each call adds one in the database. Because both empresa_id and periodo_id must match, a
		// periodo_id that belongs to another company updates no row.
		String sql = "UPDATE periodo set cantidad_dte = cantidad_dte + 1 where empresa_id=? and periodo_id=?";

        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try {
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setInt(1, empresa_id);
                ps.setInt(2, periodo_id);
                ps.executeUpdate();
            }

        } catch (SQLException ex) {
            Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            conexionBD.Desconectar();
        }
	}

	@Override
	public void actualiza_cantidad_Request(int empresa_id, int periodo_id){
		// This is the same in-database increment as actualiza_cantidad_DTE, applied to
		// cantidad_request. A failure is only logged.
		String sql = "UPDATE periodo set cantidad_request = cantidad_request + 1 where empresa_id=? and periodo_id=?";

        ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

        try {
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setInt(1, empresa_id);
                ps.setInt(2, periodo_id);
                ps.executeUpdate();
            }

        } catch (SQLException ex) {
            Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            conexionBD.Desconectar();
        }
	}

	@Override
	public boolean existePeriodo(int empresaId, String periodo) throws SQLException{
		// SELECT 1 with LIMIT 1 returns at most one row, so rs.next() alone gives the answer, and
		// it is computed before the finally block closes the connection.
		String sql = "SELECT 1 FROM periodo WHERE empresa_id = ? AND periodo = ? LIMIT 1";

	    ConexionBD conexionBD = new ConexionBD();
		conexionBD.Conectar();    
		try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
	        ps.setInt(1, empresaId);
	        ps.setString(2, periodo);
	        try (ResultSet rs = ps.executeQuery()) {
	            return rs.next(); // true si existe
	        }
	    } catch (SQLException ex) {
			Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
			throw ex;
        } finally {
            conexionBD.Desconectar();
        }
	}

	@Override
	public ArrayList<Empresa> listEmpresaUsuario(int usuario_id) throws SQLException{
		ArrayList<Empresa> arrayEmpresa = new ArrayList<>();

		ConexionBD conexionBD = new ConexionBD();

		conexionBD.Conectar();

		try {
			// The subquery takes the empresa_id stored on the user's row in usuarios, so the
			// result holds the company rows with that single id. An unknown usuario_id makes the
			// subquery NULL, which matches nothing and yields an empty list.
			// EmpresaService.validaEmpresaUsuario scans this list for a requested empresa_id.
			String sql = "select * from empresa where empresa_id = (select empresa_id from usuarios where usuario_id=?)";
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				ps = conexionBD.getConexion().prepareStatement(sql);
				ps.setInt(1, usuario_id);
				rs = ps.executeQuery();

				while (rs.next()) {
					Empresa objempresa = new Empresa();
					objempresa.setIdEmpresa(rs.getInt("empresa_id"));
					objempresa.setEstadoHabilitado(rs.getInt("estado_habilitado") );
					objempresa.setEmpresaRut(rs.getString("empresa_rut"));
					objempresa.setEmpresaRaz(rs.getString("empresa_raz"));

					arrayEmpresa.add(objempresa);

				}

			} finally {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			}
		} finally {
			conexionBD.Desconectar();
		}

		return arrayEmpresa;
	}

	@Override
	public int getEmpresaIdByRut(String empresa_rut){
		// The value stays 0 both when no row has this RUT and when the query fails, because the
		// SQLException is logged and not rethrown.
		int empresa_id = 0;
		String sql = "SELECT empresa_id FROM empresa WHERE empresa_rut = ?";

		ConexionBD conexionBD = new ConexionBD();

        conexionBD.Conectar();

		try{
			conexionBD.Conectar();
            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setString(1, empresa_rut);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						empresa_id = rs.getInt("empresa_id");
					}
				}
            }

        } catch (SQLException ex) {
            Logger.getLogger(EmpresaImpl.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            conexionBD.Desconectar();
        }

		return empresa_id;
	}
}
