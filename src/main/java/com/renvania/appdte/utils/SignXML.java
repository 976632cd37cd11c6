package com.renvania.appdte.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Firma XML-DSig (RSA-SHA1, digest SHA1, C14N inclusiva) de un nodo con atributo ID,
 * como la pide el SII para el Documento del DTE y el SetDTE del envío.
 */
public class SignXML {

    /**
     * Firma el nodo con ese ID; la Signature queda justo después del nodo, en su mismo padre.
     * @param xml XML a firmar
     * @param id valor del atributo ID (F{folio}T{tipo} o SetDoc)
     * @param nodo nombre del nodo (Documento o SetDTE)
     * @param pfxBase64 certificado PKCS#12 en base64
     * @param password clave del certificado
     * @return XML firmado, ISO-8859-1 con declaración
     */
    public String signXML(String xml, String id, String nodo, String pfxBase64, String password) throws Exception {
        Document doc = leeXml(xml);
        Element elemento = null;
        NodeList candidatos = doc.getElementsByTagName(nodo);
        for (int i = 0; i < candidatos.getLength() && elemento == null; i++) {
            Element candidato = (Element) candidatos.item(i);
            if (id.equals(candidato.getAttribute("ID"))) {
                elemento = candidato;
            }
        }
        if (elemento == null) {
            throw new IllegalArgumentException("No existe el nodo " + nodo + " con ID " + id);
        }
        elemento.setIdAttribute("ID", true);
        firma("#" + id, false, elemento.getParentNode(), elemento.getNextSibling(), pfxBase64, password);
        return escribeXml(doc, true);
    }


    /**
     * Firma XML-DSig (RSA-SHA1, digest SHA1, C14N inclusiva) de la referencia dada, con la clave y el certificado
     * de la primera entrada con clave privada del PKCS#12; KeyInfo con KeyValue y X509Certificate.
     * La Signature queda en el padre, antes de siguiente (al final si es null).
     * @param uri referencia firmada ("#ID" de un nodo, o "" para todo el documento)
     * @param envuelta si la Signature va dentro de lo firmado (transformación enveloped-signature)
     */
    public static void firma(String uri, boolean envuelta, Node padre, Node siguiente, String pfxBase64, String password) throws Exception {
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        almacen.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(pfxBase64)), password.toCharArray());
        String alias = null;
        for (String a : Collections.list(almacen.aliases())) {
            if (alias == null && almacen.isKeyEntry(a)) {
                alias = a;
            }
        }
        if (alias == null) {
            throw new IllegalArgumentException("El certificado no tiene clave privada");
        }
        PrivateKey clave = (PrivateKey) almacen.getKey(alias, password.toCharArray());
        X509Certificate certificado = (X509Certificate) almacen.getCertificate(alias);

        //sin transformaciones el digest usa la C14N inclusiva
        XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transformaciones = envuelta
                ? List.of(fabrica.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)) : null;
        Reference referencia = fabrica.newReference(uri, fabrica.newDigestMethod(DigestMethod.SHA1, null), transformaciones, null, null);
        SignedInfo signedInfo = fabrica.newSignedInfo(
                fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                fabrica.newSignatureMethod(SignatureMethod.RSA_SHA1, null), List.of(referencia));
        KeyInfoFactory kif = fabrica.getKeyInfoFactory();
        KeyInfo keyInfo = kif.newKeyInfo(List.of(kif.newKeyValue(certificado.getPublicKey()), kif.newX509Data(List.of(certificado))));
        fabrica.newXMLSignature(signedInfo, keyInfo).sign(siguiente == null
                ? new DOMSignContext(clave, padre) : new DOMSignContext(clave, padre, siguiente));

        //el JDK corta el base64 con \r\n, que saldría como &#13;: solo dentro de la Signature, fuera de lo firmado
        Node signature = siguiente == null ? padre.getLastChild() : siguiente.getPreviousSibling();
        NodeList nodosFirma = ((Element) signature).getElementsByTagNameNS(XMLSignature.XMLNS, "*");
        for (int i = 0; i < nodosFirma.getLength(); i++) {
            Node texto = nodosFirma.item(i).getFirstChild();
            if (texto != null && texto.getNodeType() == Node.TEXT_NODE) {
                texto.setNodeValue(texto.getNodeValue().replace("\r", ""));
            }
        }
    }

    /**
     * Lee un XML (con espacios de nombres, sin DOCTYPE), conservando todos los espacios.
     */
    public static Document leeXml(String xml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return fabrica.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Escribe el nodo tal cual (sin indentar, para no tocar lo firmado), en ISO-8859-1.
     */
    public static String escribeXml(Node nodo, boolean declaracion) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(nodo), new StreamResult(sw));
        return (declaracion ? "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" : "") + sw;
    }

    /**
     * Agrega al padre un elemento con ese nombre y texto.
     */
    public static Element agrega(Element padre, String nombre, String texto) {
        Element elemento = padre.getOwnerDocument().createElement(nombre);
        elemento.setTextContent(texto);
        padre.appendChild(elemento);
        return elemento;
    }
}
