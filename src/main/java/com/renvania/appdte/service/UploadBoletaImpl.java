/*
 * Sends a Base64-encoded boleta XML to the SII through SendBoleta and returns the track id it
 * reports. The payload is first printed to standard output without a line break.
 */
package com.renvania.appdte.service;

import com.renvania.appboleta.sii.SendBoleta;
import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.json.UploadJson;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Servicio para el envío de boleta a través de una clase Java
 */
public class UploadBoletaImpl implements UploadBoletaService {
    
    

    @Override
    public TrackID uploadBoleta(String valorTokenBoleta, UploadJson objUploadJson) throws ParserConfigurationException, SAXException, XPathExpressionException, TransformerException, TransformerConfigurationException, Exception {

        SendBoleta objUpload = new SendBoleta();
        System.out.print(objUploadJson.getXmlBase64());
        // Argument order matters: token, XML, issuer RUT, then user RUT, all passed through
        // unchanged.
        return objUpload.sendBOLETA(valorTokenBoleta, objUploadJson.getXmlBase64() ,objUploadJson.getRut_emisor(),objUploadJson.getRut_usuario() );

    }
    
}
