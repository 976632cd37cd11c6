/*
 * Loads every CAF range stored for one company, joined with its document type description, into a
 * list of CafDTO objects; an empty list means no rows matched. Each call opens its own database
 * connection and closes it in finally, even when the query fails.
 */
package com.renvania.appdte.admincaf;

import com.renvania.appdte.dto.CafDTO;
import com.renvania.appdte.includes.ConexionBD;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ListCAF {
  
    public List<CafDTO> listCAF(int empresaid) throws SQLException, ClassNotFoundException,
                                             ParserConfigurationException, SAXException, IOException {
        
        ConexionBD  conexionBD = new ConexionBD();
        conexionBD.Conectar();
        // The inner join drops any CAF row whose TipoDocumentoId has no match in TipoDocumentos.
        String sql = "Select CAF.idCAF, CAF.Desde, CAF.Hasta, TipoDocumentos.TipoDocumentoDes from CAF\n" +
"INNER join TipoDocumentos on CAF.TipoDocumentoId = TipoDocumentos.TipoDocumentoId where CAF.empresa_id="
+String.valueOf(empresaid);
        System.out.print(sql);
        List<CafDTO> arraycaf = new ArrayList<>();        
        // The statement and result set close at the end of this block, before the connection is
        // released in finally.
        try (Statement stm = conexionBD.getConexion().createStatement();
                ResultSet objrecordset = stm.executeQuery(sql)) {
            while (objrecordset.next()) {    
        
               CafDTO objCAF = new CafDTO();
               objCAF.setId(objrecordset.getInt("idCAF"));
               objCAF.setDesde(objrecordset.getInt("Desde"));
               objCAF.setHasta(objrecordset.getInt("Hasta"));
               objCAF.setDescripcion(objrecordset.getString("TipoDocumentoDes"));
               arraycaf.add(objCAF); 
            } 
        } finally {
            conexionBD.Desconectar(); 
        }
        return arraycaf;
    }
}
