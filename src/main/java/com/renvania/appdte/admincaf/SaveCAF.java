/*
 * Stores an uploaded CAF file: the base64 text is decoded, hashed and parsed as XML, and its RE,
 * TD, D and H elements are read. The RE value must resolve to the company id the caller passes in,
 * otherwise the file is rejected before any insert. The TD code is mapped to a TipoDocumentos id
 * through getId, and one row holding the range, the raw file bytes and their SHA-256 is inserted.
 * Every exception is logged and rethrown to the caller.
 */
package com.renvania.appdte.admincaf;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.CafException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.includes.ConexionBD;
import com.renvania.appdte.utils.HashUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SaveCAF {

    public void guardarCAF(String stringbase64_CAF , int empresa_id) throws SAXException, ParserConfigurationException,
            IOException, EmpresaAutorizadaException, SQLException, CafException {

        try {

            // Invalid base64 throws IllegalArgumentException, which reaches the catch below and is
            // rethrown like the rest.
            byte[] decodedBytes = Base64.getDecoder().decode(stringbase64_CAF);
            // The hash is taken over the decoded bytes, the same bytes later stored in
            // contenido_caf.
            String sha256 = HashUtil.sha256(decodedBytes);
            String string_CAF = new String(decodedBytes);
            
            // Obtenemos el rut de la empresa
            InputSource sourcecaf = new InputSource(new StringReader(string_CAF));
            sourcecaf.setEncoding("ISO-8859-1");
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Sin resolución de entidades externas en el XML subido
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setXIncludeAware(false);
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(sourcecaf);
            NodeList nl = doc.getElementsByTagName("RE");
            // Only the first RE element is used; if there is none, item(0) is null and the next
            // line fails.
            Element el = (Element) nl.item(0);
            String empresa_rut = el.getFirstChild().getNodeValue();

            EmpresaService empresaService = new EmpresaService();
            empresaService.validaEmpresa(empresa_rut);
            int aux_empresa_id = empresaService.getEmpresaIdByRut(empresa_rut);

            // Rejects a CAF issued to a company other than the one selected: with empresa_id 5 and
            // a RUT that resolves to id 7, CafException is thrown and nothing is inserted.
            if (empresa_id != aux_empresa_id) {
                throw new CafException("CAF INVALIDO");
            }
            
            

            //Tipo de Documento
            NodeList nodotd = doc.getElementsByTagName("TD");
            Element eltd = (Element) nodotd.item(0);
            // The TD text is used twice: as the lookup key for getId and, parsed as an integer, as
            // the TipoCAF column.
            String tipo_caf = eltd.getFirstChild().getNodeValue();

            //Se obtiene el id del tipo de documento
            int idtipodoc = getId(tipo_caf);

            //Nodo D
            NodeList nodod = doc.getElementsByTagName("D");
            Element eld = (Element) nodod.item(0);
            String nodo_d = eld.getFirstChild().getNodeValue();

            // Nodo H
            NodeList nodoh = doc.getElementsByTagName("H");
            Element elh = (Element) nodoh.item(0);
            String nodo_h = elh.getFirstChild().getNodeValue();
                       
            // The connection for the insert opens only after every XML value has been read, so a
            // malformed file fails before reaching it.
            ConexionBD conexionBD = new ConexionBD();
            conexionBD.Conectar();
            String sql = "Insert into CAF (empresa_id, TipoDocumentoId, TipoCAF, Desde, Hasta, contenido_caf, sha256)\n" +
                    "values(?,?,?,?,?,?,?)\n";

            try (PreparedStatement ps = conexionBD.getConexion().prepareStatement(sql)) {
                ps.setInt(1, empresa_id);
                ps.setInt(2, idtipodoc);
                ps.setInt(3, Integer.parseInt(tipo_caf));
                ps.setInt(4, Integer.parseInt(nodo_d));
                ps.setInt(5, Integer.parseInt(nodo_h));
                ps.setBytes(6, decodedBytes);
                ps.setString(7, sha256);
                ps.executeUpdate();
            } finally {
                conexionBD.Desconectar();
            }

        } catch (Exception ex) {
            System.getLogger(SaveCAF.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
            throw ex;
        }
    }

    /**
     * Returns the TipoDocumentoId of the last row whose CodigoSii equals the given code, or 0 when
     * none matches; it uses its own connection, closed in finally.
     */
    private int getId(String codsii) throws SQLException {
        
        ConexionBD conexionBD = new ConexionBD();
        conexionBD.Conectar();
        int tipodocumentoid = 0;
        
        String sql = "Select * from TipoDocumentos where CodigoSii=?";
        try (PreparedStatement stm = conexionBD.getConexion().prepareStatement(sql)) {
            stm.setString(1, codsii);
            ResultSet objrecordset = stm.executeQuery();

            while (objrecordset.next()) {
                tipodocumentoid = objrecordset.getInt("TipoDocumentoId");
            }
        } finally {
            conexionBD.Desconectar();
        }
        return tipodocumentoid;
    }
}
