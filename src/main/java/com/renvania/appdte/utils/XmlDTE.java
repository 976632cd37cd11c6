/*
 * Builds an XML tax document in memory as a DOM tree and serializes it to text. crearXml must run
 * first: it creates a new document with a DTE root holding a Documento element, and fills in the
 * header from the input object. agregaDetalle, agregaReferencia and agregaDescuento then each
 * append one section to that same Documento, so the output order is the call order. getDocumento
 * writes the current tree out as ISO-8859-1 text with its own XML declaration. The instance keeps
 * shared state between calls and does no locking.
 */
package com.renvania.appdte.utils;

import com.renvania.appdte.json.CdgItemJson;
import com.renvania.appdte.json.DescGlobalJson;
import com.renvania.appdte.json.DetalleDteJson;
import com.renvania.appdte.json.DocumentoJSON;
import com.renvania.appdte.json.EmisorJson;
import com.renvania.appdte.json.EncabezadoJson;
import com.renvania.appdte.json.IdDteJson;
import com.renvania.appdte.json.ImptoRetenJson;
import com.renvania.appdte.json.ReceptorJson;
import com.renvania.appdte.json.ReferenciaJson;
import com.renvania.appdte.json.TotalesJson;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlDTE {
    /**
     * DOM tree shared by every method; it stays null until crearXml runs, so calling any other
     * method first throws a NullPointerException.
     */
    private Document doc;
    /**
     * The Documento element that every agrega* method appends to; crearXml puts Encabezado here
     * first, so later sections always follow the header.
     */
    private Element documento;
    
    /**
     * Reads the header, its id, issuer, receiver and totals from the input; if any of these
     * objects is null, a NullPointerException is thrown partway through building.
     */
    public void crearXml(DocumentoJSON objdte) throws TransformerConfigurationException, TransformerException, ParserConfigurationException, SAXException, IOException{
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // Each call starts a fresh document and drops the previous tree, including any sections
        // already added to it.
        this.doc = docBuilder.newDocument();
        Element dte = doc.createElement("DTE");
        Attr attrversion = doc.createAttribute("version");
        attrversion.setValue("1.0");
        
        dte.setAttributeNode(attrversion);
        doc.appendChild(dte);
        
        this.documento = doc.createElement("Documento");
        dte.appendChild(this.documento);
        
        EncabezadoJson objEncabezado = objdte.getEncabezado();
        IdDteJson objiddoc = objEncabezado.getIddoc();
        
        Element encabezado = doc.createElement("Encabezado");
        this.documento.appendChild(encabezado);
        
        Element iddoc = doc.createElement("IdDoc");
        encabezado.appendChild(iddoc);
        
        Element tipodte = doc.createElement("TipoDTE");
        tipodte.setTextContent(objiddoc.getTipodte());
        iddoc.appendChild(tipodte);
        
        Element folio = doc.createElement("Folio");
        folio.setTextContent(objiddoc.getNumdte());
        iddoc.appendChild(folio);
        
        // The ID attribute joins the folio and type, e.g. folio "125" and type "33" give
        // "F125T33".
        this.documento.setAttribute("ID", "F"+objiddoc.getNumdte()+"T"+objiddoc.getTipodte());

        Element fechaemis = doc.createElement("FchEmis");
        fechaemis.setTextContent(objiddoc.getFechaemision());
        iddoc.appendChild(fechaemis);
        
        // The type text is parsed as an int, so a non-numeric value such as "52 " throws
        // NumberFormatException. Type 52 adds TipoDespacho and then IndTraslado, in that order,
        // after FchEmis.
        if(Integer.parseInt(tipodte.getTextContent()) == 52){
            Element despacho = doc.createElement("TipoDespacho");
            despacho.setTextContent(objiddoc.getTipodespacho());
            iddoc.appendChild(despacho);
        }
        
        if(Integer.parseInt(tipodte.getTextContent()) == 52){
            Element tipotraslado = doc.createElement("IndTraslado");
            tipotraslado.setTextContent(objiddoc.getTipotraslado());
            iddoc.appendChild(tipotraslado);
        }
        
        // FmaPago is added only for types 33 and 34, never for 52.
        if(Integer.parseInt(tipodte.getTextContent()) == 33 || Integer.parseInt(tipodte.getTextContent()) == 34){
            Element frmapago = doc.createElement("FmaPago");
            frmapago.setTextContent(objiddoc.getFrmapago());
            iddoc.appendChild(frmapago);
        }
        
        /*EMISOR*/
        Element emisor = doc.createElement("Emisor");
        encabezado.appendChild(emisor);
        EmisorJson objEmisor = objEncabezado.getEmisor();
        
        Element rutemisor = doc.createElement("RUTEmisor");
        rutemisor.setTextContent(objEmisor.getRutemisor());
        emisor.appendChild(rutemisor);
        
        Element razonsocial = doc.createElement("RznSoc");
        razonsocial.setTextContent(objEmisor.getRsemisor());
        emisor.appendChild(razonsocial);
        
        Element giroemisor = doc.createElement("GiroEmis");
        giroemisor.setTextContent(objEmisor.getGiroemisor());
        emisor.appendChild(giroemisor);

        Element acteco = doc.createElement("Acteco");
        acteco.setTextContent(objEmisor.getActecoemisor());
        emisor.appendChild(acteco);

        Element cdgsiisucur = doc.createElement("CdgSIISucur");
        cdgsiisucur.setTextContent(objEmisor.getCdgsiisucur());
        emisor.appendChild(cdgsiisucur);

        Element dirorigen = doc.createElement("DirOrigen");
        dirorigen.setTextContent(objEmisor.getDiremisor());
        emisor.appendChild(dirorigen);

        Element cmnaorigen = doc.createElement("CmnaOrigen");
        cmnaorigen.setTextContent(objEmisor.getCmnaemisor());
        emisor.appendChild(cmnaorigen);
        
        Element ciudadorigen = doc.createElement("CiudadOrigen");
        ciudadorigen.setTextContent(objEmisor.getCiuemisor());
        emisor.appendChild(ciudadorigen);
        
        /*RECEPTOR*/
        ReceptorJson objReceptor = objEncabezado.getReceptor();
        
        Element receptor = doc.createElement("Receptor");
        encabezado.appendChild(receptor);

        Element rutrecep = doc.createElement("RUTRecep");
        rutrecep.setTextContent(objReceptor.getRutreceptor());
        receptor.appendChild(rutrecep);
        
        Element rznsocrecep = doc.createElement("RznSocRecep");
        rznsocrecep.setTextContent(objReceptor.getRsreceptor());
        receptor.appendChild(rznsocrecep);
        
        Element girorecep = doc.createElement("GiroRecep");
        girorecep.setTextContent(objReceptor.getGiroreceptor());
        receptor.appendChild(girorecep);
        
        Element dirrecep = doc.createElement("DirRecep");
        dirrecep.setTextContent(objReceptor.getDirreceptor());
        receptor.appendChild(dirrecep);
        
        Element cmnarecep = doc.createElement("CmnaRecep");
        cmnarecep.setTextContent(objReceptor.getCmnareceptor());
        receptor.appendChild(cmnarecep);

        Element ciudadrecep = doc.createElement("CiudadRecep");
        ciudadrecep.setTextContent(objReceptor.getCiureceptor());
        receptor.appendChild(ciudadrecep);
        
        /*TOTALES*/
        Element totales = doc.createElement("Totales");
        encabezado.appendChild(totales);
        TotalesJson objTotales = objEncabezado.getTotales();
        // Each amount is written only when it is strictly positive; zero or negative values are
        // left out, and a null amount throws on compareTo. Example: net 0 and exempt 1000 give
        // only MntExe.
        if(objTotales.getMontoneto().compareTo(BigDecimal.ZERO) > 0){
            Element mntneto = doc.createElement("MntNeto");
            // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 is written as 1000.
            mntneto.setTextContent(objTotales.getMontoneto().toPlainString());
            totales.appendChild(mntneto);
        }
        if(objTotales.getMontoexento().compareTo(BigDecimal.ZERO) > 0){
            Element mntexe = doc.createElement("MntExe");
            mntexe.setTextContent(objTotales.getMontoexento().toPlainString());
            totales.appendChild(mntexe);
        }
        if(objTotales.getTasaiva().compareTo(BigDecimal.ZERO) > 0){
            Element tasaiva = doc.createElement("TasaIVA");
            tasaiva.setTextContent(objTotales.getTasaiva().toPlainString());
            totales.appendChild(tasaiva);
        }
        if(objTotales.getMontoiva().compareTo(BigDecimal.ZERO) > 0){
            Element iva = doc.createElement("IVA");
            iva.setTextContent(objTotales.getMontoiva().toPlainString());
            totales.appendChild(iva);
        }
        
        // The check for type 46 is an exact string match, unlike the parsed-int checks above. Its
        // ImptoReten data comes from the top-level object, not the header, and sits after IVA and
        // before MntTotal.
        if("46".equals(objiddoc.getTipodte())){
            ImptoRetenJson objImptoReten = objdte.getImptoreten();
            Element imptoreten = doc.createElement("ImptoReten");
            
            Element tipoimp = doc.createElement("TipoImp");
            tipoimp.setTextContent(String.valueOf(objImptoReten.getTipoimp()));

            Element tasaimp = doc.createElement("TasaImp");
            tasaimp.setTextContent(String.valueOf(objImptoReten.getTasaimp()));
            
            Element montoimp = doc.createElement("MontoImp");
            montoimp.setTextContent(String.valueOf(objImptoReten.getMontoimp()));
            
            imptoreten.appendChild(tipoimp);
            imptoreten.appendChild(tasaimp);
            imptoreten.appendChild(montoimp);
            totales.appendChild(imptoreten);

        }

        // MntTotal is always written, unconditionally, as the last child of Totales.
        Element mnttotal = doc.createElement("MntTotal");
        mnttotal.setTextContent(String.valueOf(objTotales.getMontototal()));
        totales.appendChild(mnttotal);
        
    }
    
    /**
     * Appends one Detalle line per call; the line number comes from the input as given and is not
     * counted here, so the caller controls numbering and order.
     */
    public void agregaDetalle(DetalleDteJson detalledte){
        Element detalle = doc.createElement("Detalle");
        
        /*Numero de Linea*/
        Element nrolindet = doc.createElement("NroLinDet");
        nrolindet.setTextContent(Integer.toString(detalledte.getNrolinea()));
        detalle.appendChild(nrolindet);
        
        CdgItemJson objcdgitem = detalledte.getCdgitem();
        /*Codigo Item*/
        Element cdgitem = doc.createElement("CdgItem");
        detalle.appendChild(cdgitem);
        
        Element tpocodigo = doc.createElement("TpoCodigo");
        tpocodigo.setTextContent(objcdgitem.getTpocodigo());
        cdgitem.appendChild(tpocodigo);
        
        Element vlrcodigo = doc.createElement("VlrCodigo");
        vlrcodigo.setTextContent(objcdgitem.getVlrcodigo());
        cdgitem.appendChild(vlrcodigo);
        
        // IndExe appears only for values above zero; zero or negative means no element.
        if(detalledte.getIndexe()>0){
            /*Indicador Excento*/
            Element indexe = doc.createElement("IndExe");
            indexe.setTextContent(Integer.toString(detalledte.getIndexe()));
            detalle.appendChild(indexe);
        }
        
        /*Nombre */
        Element nmbitem = doc.createElement("NmbItem");
        nmbitem.setTextContent(detalledte.getNmbitem());
        detalle.appendChild(nmbitem);
        
        /*Cantidad */
        Element qtyitem = doc.createElement("QtyItem");
        qtyitem.setTextContent(detalledte.getQtyitem().toPlainString());
        detalle.appendChild(qtyitem);
        
        /*Precio*/
        Element prcitem = doc.createElement("PrcItem");
        prcitem.setTextContent(detalledte.getPrcitem().toPlainString());
        detalle.appendChild(prcitem);
        //Solo si el descuento es positivo
        if(detalledte.getDescuentopct().compareTo(BigDecimal.ZERO) > 0){
            Element descuentopct = doc.createElement("DescuentoPct");
            Element descuentomonto = doc.createElement("DescuentoMonto");
            
            descuentopct.setTextContent(detalledte.getDescuentopct().toPlainString());
            detalle.appendChild(descuentopct);
            
            descuentomonto.setTextContent(detalledte.getDescuentomonto().toPlainString());
            detalle.appendChild(descuentomonto);
        }

        // CodImpAdic appears only for a positive code.
        if(detalledte.getCodimptoadicional()>0){
            Element codimpadic = doc.createElement("CodImpAdic");
            codimpadic.setTextContent(String.valueOf(detalledte.getCodimptoadicional()));
            detalle.appendChild(codimpadic);
        }
        
        /*Monto*/
        Element montoitem = doc.createElement("MontoItem");
        montoitem.setTextContent(detalledte.getMontoitem().toPlainString());
        detalle.appendChild(montoitem);
        
        // The line is attached to Documento only after all its children are built, placing it
        // after whatever was appended before.
        this.documento.appendChild(detalle);
    }
    
    /**
     * Appends one Referencia per call; NroLinRef, TpoDocRef, FolioRef and FchRef are always
     * written, in that order.
     */
    public void agregaReferencia(ReferenciaJson referencia) {

        Element nodoref = this.doc.createElement("Referencia");

        Element NroLinRef = this.doc.createElement("NroLinRef");
        NroLinRef.setTextContent(String.valueOf(referencia.getNumref()));
        nodoref.appendChild(NroLinRef);

        Element TpoDocRef = this.doc.createElement("TpoDocRef");
        TpoDocRef.setTextContent(String.valueOf(referencia.getTpoDocRef()));
        nodoref.appendChild(TpoDocRef);

        Element FolioRef = this.doc.createElement("FolioRef");
        FolioRef.setTextContent(String.valueOf(referencia.getFolioref()));
        nodoref.appendChild(FolioRef);

        Element FchRef = this.doc.createElement("FchRef");
        FchRef.setTextContent(referencia.getFecharef());
        nodoref.appendChild(FchRef);

        // CodRef is omitted only when the value is exactly the string "0"; any other value adds it
        // before RazonRef.
        if (!"0".equals(referencia.getCodref())) {
            Element CodRef = this.doc.createElement("CodRef");
            CodRef.setTextContent(String.valueOf(referencia.getCodref()));
            nodoref.appendChild(CodRef);
        }
        Element RazonRef = this.doc.createElement("RazonRef");
        RazonRef.setTextContent(referencia.getRazonref());
        nodoref.appendChild(RazonRef);

        this.documento.appendChild(nodoref);
    }
    
    /**
     * Appends one global discount or surcharge block per call, after whatever sections were added
     * earlier.
     */
    public void agregaDescuento(DescGlobalJson obj) {

        Element DscRcgGlobal = this.doc.createElement("DscRcgGlobal");

        Element NroLinDR = this.doc.createElement("NroLinDR");
        Element TpoMov = this.doc.createElement("TpoMov");

        NroLinDR.setTextContent(String.valueOf(obj.getNrolindr()));
        TpoMov.setTextContent(obj.getTpomov());

        Element GlosaDR = this.doc.createElement("GlosaDR");
        GlosaDR.setTextContent(obj.getGlosadr());

        Element TpoValor = this.doc.createElement("TpoValor");
        TpoValor.setTextContent(obj.getTpovalor());

        Element ValorDR = this.doc.createElement("ValorDR");
        ValorDR.setTextContent(obj.getValordr().toPlainString());

        // The append order sets the output order: NroLinDR, TpoMov, GlosaDR, TpoValor, ValorDR,
        // then the optional IndExeDR.
        DscRcgGlobal.appendChild(NroLinDR);
        DscRcgGlobal.appendChild(TpoMov);
        DscRcgGlobal.appendChild(GlosaDR);
        DscRcgGlobal.appendChild(TpoValor);
        DscRcgGlobal.appendChild(ValorDR);

        // Any non-zero value, negative included, adds IndExeDR, unlike the strictly positive test
        // used for detail lines.
        if (obj.getIndexedr()!=0) {
            Element IndExeDR = this.doc.createElement("IndExeDR");
            IndExeDR.setTextContent(String.valueOf(obj.getIndexedr()));
            DscRcgGlobal.appendChild(IndExeDR);
        }

        this.documento.appendChild(DscRcgGlobal);
    }
    
    /**
     * Serializes the current tree without changing it, so it can be called again after more
     * sections are added.
     */
    public String getDocumento() throws TransformerException, ParserConfigurationException, SAXException, IOException{
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
        // The serializer's own declaration is suppressed and replaced by the fixed string built
        // below, so the header text does not depend on the serializer.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); 
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
        // With indenting on and an indent amount of 0, each element starts on its own line with no
        // leading spaces.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "0");
        DOMSource source = new DOMSource(this.doc);

        StringWriter sw = new StringWriter();
        // The declaration ends with the platform line separator, e.g. "\r\n" on Windows and "\n"
        // on Linux.
        String xmlDecl="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"+System.getProperty("line.separator");
        transformer.transform(source, new StreamResult(sw));
        return xmlDecl + sw.toString();

    }
    
}
