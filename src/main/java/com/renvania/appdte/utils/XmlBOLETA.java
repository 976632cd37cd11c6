/*
 * Builds a boleta DTE as a DOM from a DocumentoJSON. crearXml must run first because it creates
 * the shared doc and documento fields; agregaDetalle then appends one Detalle per call, and
 * getDocumento serializes the tree as ISO-8859-1 with a declaration. It writes the tag names
 * Timbre reads (Documento, TipoDTE, Folio, FchEmis, RUTEmisor, RUTRecep, RznSocRecep, MntTotal,
 * NmbItem).
 */
package com.renvania.appdte.utils;

import com.renvania.appdte.json.CdgItemJson;
import com.renvania.appdte.json.DetalleDteJson;
import com.renvania.appdte.json.DocumentoJSON;
import com.renvania.appdte.json.EmisorJson;
import com.renvania.appdte.json.EncabezadoJson;
import com.renvania.appdte.json.IdDteJson;
import com.renvania.appdte.json.ReceptorJson;
import com.renvania.appdte.json.TotalesJson;

import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML de la boleta electrónica (39 y 41) según el formato de boletas del SII.
 */
public class XmlBOLETA {
    /**
     * Null until crearXml runs; agregaDetalle or getDocumento before that fail with a
     * NullPointerException.
     */
    private Document doc;
    /**
     * Documento element; every Detalle is appended here after the Encabezado.
     */
    private Element documento;

    public void crearXml(DocumentoJSON objdte) throws ParserConfigurationException {
        // A fresh document on each call, so calling crearXml again discards earlier detail lines.
        this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element dte = doc.createElement("DTE");
        dte.setAttribute("version", "1.0");
        doc.appendChild(dte);

        EncabezadoJson objEncabezado = objdte.getEncabezado();
        IdDteJson objiddoc = objEncabezado.getIddoc();

        this.documento = agrega(dte, "Documento", null);
        // ID is "F" + folio + "T" + type, for example folio 15 of type 39 gives "F15T39", the
        // value SignXML.signXML searches for.
        this.documento.setAttribute("ID", "F" + objiddoc.getNumdte() + "T" + objiddoc.getTipodte());
        Element encabezado = agrega(documento, "Encabezado", null);

        Element iddoc = agrega(encabezado, "IdDoc", null);
        agrega(iddoc, "TipoDTE", objiddoc.getTipodte());
        agrega(iddoc, "Folio", objiddoc.getNumdte());
        agrega(iddoc, "FchEmis", objiddoc.getFechaemision());
        // Header values are written as given; nothing checks them here.
        agrega(iddoc, "IndServicio", objiddoc.getIndservicio());

        /*EMISOR: nombres propios de la boleta*/
        EmisorJson objEmisor = objEncabezado.getEmisor();
        Element emisor = agrega(encabezado, "Emisor", null);
        agrega(emisor, "RUTEmisor", objEmisor.getRutemisor());
        agrega(emisor, "RznSocEmisor", objEmisor.getRsemisor());
        agrega(emisor, "GiroEmisor", objEmisor.getGiroemisor());
        agrega(emisor, "DirOrigen", objEmisor.getDiremisor());
        agrega(emisor, "CmnaOrigen", objEmisor.getCmnaemisor());
        agrega(emisor, "CiudadOrigen", objEmisor.getCiuemisor());

        /*RECEPTOR*/
        ReceptorJson objReceptor = objEncabezado.getReceptor();
        Element receptor = agrega(encabezado, "Receptor", null);
        agrega(receptor, "RUTRecep", objReceptor.getRutreceptor());
        agrega(receptor, "RznSocRecep", objReceptor.getRsreceptor());
        agrega(receptor, "DirRecep", objReceptor.getDirreceptor());
        agrega(receptor, "CmnaRecep", objReceptor.getCmnareceptor());
        agrega(receptor, "CiudadRecep", objReceptor.getCiureceptor());

        /*TOTALES: solo los montos positivos, salvo el total*/
        TotalesJson objTotales = objEncabezado.getTotales();
        Element totales = agrega(encabezado, "Totales", null);
        // Neto, exempt and IVA are written only when positive: an exempt amount of 0 gives no
        // MntExe, 1500 gives MntExe 1500.
        agregaPositivo(totales, "MntNeto", objTotales.getMontoneto());
        agregaPositivo(totales, "MntExe", objTotales.getMontoexento());
        agregaPositivo(totales, "IVA", objTotales.getMontoiva());
        // MntTotal is always written; toPlainString avoids exponent form, so 1E+3 prints as
        // "1000".
        agrega(totales, "MntTotal", objTotales.getMontototal().toPlainString());
    }

    public void agregaDetalle(DetalleDteJson detalledte) {
        // Line order follows call order; NroLinDet comes from the JSON, not from a counter here.
        Element detalle = agrega(documento, "Detalle", null);
        agrega(detalle, "NroLinDet", Integer.toString(detalledte.getNrolinea()));

        CdgItemJson objcdgitem = detalledte.getCdgitem();
        // CdgItem is optional and is written only when the JSON has one.
        if (objcdgitem != null) {
            Element cdgitem = agrega(detalle, "CdgItem", null);
            agrega(cdgitem, "TpoCodigo", objcdgitem.getTpocodigo());
            agrega(cdgitem, "VlrCodigo", objcdgitem.getVlrcodigo());
        }
        // IndExe is written only when greater than zero.
        if (detalledte.getIndexe() > 0) {
            agrega(detalle, "IndExe", Integer.toString(detalledte.getIndexe()));
        }
        agrega(detalle, "NmbItem", detalledte.getNmbitem());
        // DscItem is omitted only when null; an empty string still produces the element.
        if (detalledte.getDscitem() != null) {
            agrega(detalle, "DscItem", detalledte.getDscitem());
        }
        // Quantity and price are required; a null value throws a NullPointerException.
        agrega(detalle, "QtyItem", detalledte.getQtyitem().toPlainString());
        agrega(detalle, "PrcItem", detalledte.getPrcitem().toPlainString());
        agregaPositivo(detalle, "DescuentoPct", detalledte.getDescuentopct());
        agregaPositivo(detalle, "DescuentoMonto", detalledte.getDescuentomonto());
        // MontoItem is taken from the JSON as given, not recomputed from quantity, price and
        // discounts.
        agrega(detalle, "MontoItem", detalledte.getMontoitem().toPlainString());
    }

    public String getDocumento() throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // Indenting with an amount of 0 puts each element on its own line without leading spaces.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "0");
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(this.doc), new StreamResult(sw));
        // The declaration is added by hand, followed by the platform line separator, because the
        // transformer is told to omit it.
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + System.getProperty("line.separator") + sw;
    }

    private Element agrega(Element padre, String nombre, String texto) {
        Element elemento = doc.createElement(nombre);
        elemento.setTextContent(texto);
        padre.appendChild(elemento);
        return elemento;
    }

    private void agregaPositivo(Element padre, String nombre, BigDecimal valor) {
        // compareTo ignores scale, so 0.00 counts as zero and is omitted like 0.
        if (valor != null && valor.compareTo(BigDecimal.ZERO) > 0) {
            agrega(padre, nombre, valor.toPlainString());
        }
    }
}
