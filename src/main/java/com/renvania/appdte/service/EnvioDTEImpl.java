package com.renvania.appdte.service;

import com.renvania.appdte.json.EnvioJson;
import com.renvania.appdte.utils.SignXML;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Arma el EnvioDTE (carátula y DTE firmado) que luego se firma en el SetDoc.
 */
public class EnvioDTEImpl implements EnvioDTEService {

    @Override
    public String generaEnvio(EnvioJson objRequest) throws Exception {
        return armaEnvio("EnvioDTE", objRequest);
    }

    /**
     * Envío sin espacio de nombres (como el DTE) y sin espacios agregados, para que la firma del DTE siga valiendo.
     * @param raiz EnvioDTE o EnvioBOLETA
     * @param obj datos de la carátula y DTE firmado en base64 (ISO-8859-1)
     * @return XML del envío, ISO-8859-1 con declaración
     */
    static String armaEnvio(String raiz, EnvioJson obj) throws ParserConfigurationException, SAXException, IOException, TransformerException {
        String dte = new String(Base64.getMimeDecoder().decode(obj.getXmlBase64()), StandardCharsets.ISO_8859_1);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envio = doc.createElement(raiz);
        envio.setAttribute("version", "1.0");
        doc.appendChild(envio);
        Element setDte = SignXML.agrega(envio, "SetDTE", null);
        setDte.setAttribute("ID", "SetDoc");

        Element caratula = SignXML.agrega(setDte, "Caratula", null);
        caratula.setAttribute("version", "1.0");
        SignXML.agrega(caratula, "RutEmisor", obj.getRut_emisor());
        SignXML.agrega(caratula, "RutEnvia", obj.getRut_usuario());
        SignXML.agrega(caratula, "RutReceptor", obj.getRut_receptor_caratula());
        SignXML.agrega(caratula, "FchResol", obj.getFecha_resol());
        SignXML.agrega(caratula, "NroResol", obj.getNum_resol());
        SignXML.agrega(caratula, "TmstFirmaEnv", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        Element subtotal = SignXML.agrega(caratula, "SubTotDTE", null);
        SignXML.agrega(subtotal, "TpoDTE", obj.getTipoDTE());
        SignXML.agrega(subtotal, "NroDTE", "1");

        setDte.appendChild(doc.importNode(SignXML.leeXml(dte).getDocumentElement(), true));
        return SignXML.escribeXml(doc, true);
    }
}
