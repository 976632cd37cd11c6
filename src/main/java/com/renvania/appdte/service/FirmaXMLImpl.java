/*
 * Decodes the request's Base64 XML as ISO-8859-1 text and has SignXML sign it with the given
 * reference id, node, Base64 PFX and password. It then re-encodes the signed text with the same
 * charset and Base64 and returns it with result "OK".
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.XMLJson;
import com.renvania.appdte.json.XmlFirmadoResponse;
import com.renvania.appdte.utils.SignXML;

import java.util.Base64;

public class FirmaXMLImpl implements FirmaXMLService {

    @Override
    public XmlFirmadoResponse processDte(XMLJson objDTE) throws Exception {
        System.setProperty("file.encoding", "ISO-8859-1");
        String xmlDTE = objDTE.getXmlBase64();
        byte[] decodedBytes = Base64.getDecoder().decode(xmlDTE);
        // ISO-8859-1 maps each byte to one char and back, so every byte value from 0 to 255
        // survives the decode and re-encode unchanged.
        String decodedString = new String(decodedBytes, "ISO-8859-1");
        SignXML objFirma = new SignXML();
        String xml_firmado = objFirma.signXML(decodedString, objDTE.getId_referencia(), objDTE.getNodo_xml(), objDTE.getPfxBase64(), objDTE.getPass_cert());
        byte[] xmlBytes_firmado = xml_firmado.getBytes("ISO-8859-1");

        String xmlBase64 = Base64.getEncoder().encodeToString(xmlBytes_firmado);

        XmlFirmadoResponse objResultado = new XmlFirmadoResponse();
        objResultado.setXmlFirmado(xmlBase64);
        objResultado.setResultado("OK");

        return objResultado;

    }
}
