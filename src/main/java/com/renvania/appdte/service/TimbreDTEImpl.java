package com.renvania.appdte.service;

import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.json.TimbreJSON;
import com.renvania.appdte.utils.Timbre;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.sql.SQLException;
import java.util.Base64;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Servicio para creación del timbre del DTE
 */
public class TimbreDTEImpl implements TimbreDTEService {

    /**
     * Método para generación del timbre del documento
     * @param objTimbreJSON Objeto Java para generar el timbre
     * @throws UnsupportedEncodingException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     * @throws TransformerConfigurationException
     * @throws FileNotFoundException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws SQLException
     * @throws EmpresaAutorizadaException
     * @return DTE Timbrado
     */
    @Override
    public String creaTimbreDTE(TimbreJSON objTimbreJSON) throws UnsupportedEncodingException, ParserConfigurationException, SAXException, IOException, TransformerException, TransformerConfigurationException, FileNotFoundException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, SQLException, EmpresaAutorizadaException {
        //obtencion del dte
        String xmlDTE = objTimbreJSON.getXmlBase64();
        byte[] decodedBytesDTE = Base64.getDecoder().decode(xmlDTE);
        String decodedStringDTE = new String(decodedBytesDTE, "ISO-8859-1");

        //obtencion del caf
        String xmlCAF = objTimbreJSON.getCafBase64();
        byte[] decodedBytesCAF = Base64.getDecoder().decode(xmlCAF);
        String decodedStringCAF = new String(decodedBytesCAF, "ISO-8859-1");

        //creacion timbre
        Timbre objTimbre = new Timbre();

        return objTimbre.creaTimbre(decodedStringCAF, decodedStringDTE);
    }
    
}
