/*
 * Builds the XML for a document from the parsed JSON and returns it Base64-encoded inside an
 * XmlResponse. XmlBOLETA first receives the whole document through crearXml. Each detail line is
 * then copied and appended through agregaDetalle in list order, and the finished XML text is read
 * back with getDocumento. No token, company or type checks happen here.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.exceptions.UsuarioValidoException;
import com.renvania.appdte.json.DTEJson;
import com.renvania.appdte.json.DetalleDteJson;
import com.renvania.appdte.json.DocumentoJSON;
import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.XmlResponse;
import com.renvania.appdte.utils.XmlBOLETA;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class CreaBoletaImpl implements CreaBoletaService {

    @Override
    public XmlResponse creaBOLETA(final MainDTEJson objJson) throws TransformerException, TransformerConfigurationException, ParserConfigurationException, SAXException, IOException, UsuarioValidoException, SQLException {

        XmlBOLETA obj = new XmlBOLETA();
        DTEJson objDTE = objJson.getDte();

        DocumentoJSON objDocumento = objDTE.getDocumento();

        // The document header goes in before any detail line is added.
        obj.crearXml(objDocumento);

        // A null detail list makes the loop throw NullPointerException. An empty list produces a
        // document with no detail lines.
        List<DetalleDteJson> detalle = objDocumento.getDetalleDteJson();
        for (DetalleDteJson i : detalle) {
            // Each item is copied field by field into a new DetalleDteJson. Only the ten fields
            // set below are present on the copy handed to agregaDetalle.
            DetalleDteJson objdetalledte = new DetalleDteJson();
            //generar detalle
            objdetalledte.setNrolinea(i.getNrolinea());
            objdetalledte.setIndexe(i.getIndexe());
            objdetalledte.setCdgitem(i.getCdgitem());
            objdetalledte.setNmbitem(i.getNmbitem());
            objdetalledte.setDscitem(i.getDscitem());
            objdetalledte.setQtyitem(i.getQtyitem());
            objdetalledte.setPrcitem(i.getPrcitem());
            objdetalledte.setDescuentopct(i.getDescuentopct());
            objdetalledte.setDescuentomonto(i.getDescuentomonto());
            objdetalledte.setMontoitem(i.getMontoitem());
            obj.agregaDetalle(objdetalledte);
        }

        // The XML text is encoded as ISO-8859-1 before Base64. A consumer must decode the bytes
        // with that charset, and characters outside it become '?'.
        byte[] xmlBytes_resultante = obj.getDocumento().getBytes("ISO-8859-1");
        String xmlBase64 = Base64.getEncoder().encodeToString(xmlBytes_resultante);

        final XmlResponse objXmlResponse = new XmlResponse();
        objXmlResponse.setXmlResultado(xmlBase64);
        // The status is always OK when no exception was thrown.
        objXmlResponse.setEstado("OK");
        objXmlResponse.setMensaje("XML GENERADO CORRECTAMENTE");

        return objXmlResponse;

    }
}
