/*
 * Builds the XML for a document from the parsed JSON and returns it Base64-encoded inside an
 * XmlResponse. XmlDTE receives the document through crearXml, then each detail line, then any
 * global discounts, then the reference. The finished XML text is read back with getDocumento.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.DTEJson;
import com.renvania.appdte.json.DescGlobalJson;
import com.renvania.appdte.json.DetalleDteJson;
import com.renvania.appdte.json.DocumentoJSON;
import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.ReferenciaJson;
import com.renvania.appdte.json.XmlResponse;
import com.renvania.appdte.utils.XmlDTE;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class CreaDTEImpl implements CreaDTEService {

    @Override
    public XmlResponse creaDTE(MainDTEJson objson) throws TransformerException, TransformerConfigurationException, ParserConfigurationException, SAXException, IOException {

        DTEJson objdte = objson.getDte();
        DocumentoJSON objdocumento = objdte.getDocumento();

        XmlDTE obj = new XmlDTE();
        obj.crearXml(objdocumento);

        List<DetalleDteJson> detalle = objdocumento.getDetalleDteJson();
        // Items go to agregaDetalle as they are, without copying. A null list throws
        // NullPointerException.
        for (DetalleDteJson i : detalle) {
            obj.agregaDetalle(i);

        }

        List<DescGlobalJson> arraydescuentos = objdocumento.getDescuentoglobal();
        // Global discounts are optional: a null list is skipped. Detail lines get no such check.
        if (arraydescuentos != null) {
            for (DescGlobalJson x : arraydescuentos) {
                obj.agregaDescuento(x);
            }
        }
        // Any exception while reading or adding the reference is printed and swallowed, so the XML
        // is still returned, without the reference.
        try {
            ReferenciaJson referencia = objdocumento.getReferencia();
            obj.agregaReferencia(referencia);
        } catch (Exception e) {

            System.out.print(e.getMessage());

        }

       
        // The XML is encoded as ISO-8859-1 before Base64, so decoding must use that charset.
        // Unmappable characters become '?'.
        byte[] xmlBytes_resultante = obj.getDocumento().getBytes("ISO-8859-1");
        String xmlBase64 = Base64.getEncoder().encodeToString(xmlBytes_resultante);

        final XmlResponse objXmlResponse = new XmlResponse();
        objXmlResponse.setXmlResultado(xmlBase64);
        objXmlResponse.setEstado("OK");
        objXmlResponse.setMensaje("XML GENERADO CORRECTAMENTE");

        return objXmlResponse;

    }
}
