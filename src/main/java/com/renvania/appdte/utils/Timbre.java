/*
 * Stamps a DTE: parses the DTE and CAF XML, appends to Documento a TED whose DD copies fields from
 * the DTE plus the whitespace-stripped CAF and a timestamp, signs DD's serialized bytes with the
 * CAF's RSA key, and stores the base64 signature in FRMT. TmstFirma then gets the same timestamp.
 * The PEM key is turned into PKCS#8 by a small DER builder. Parsing, element appending and
 * serializing go through SignXML.
 */
package com.renvania.appdte.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Timbre electrónico (TED) del DTE, firmado con la clave privada del CAF.
 */
public class Timbre {

    // PKCS#8 de una clave RSA: version 0 y AlgorithmIdentifier rsaEncryption (1.2.840.113549.1.1.1) con NULL
    private static final byte[] ENCABEZADO_PKCS8 = {0x02, 0x01, 0x00, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
        (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

    /**
     * Agrega al Documento el TED y el TmstFirma.
     * @param caf XML del CAF (archivo de folios del SII)
     * @param dte XML del DTE sin timbre
     * @return DTE timbrado, ISO-8859-1 con declaración
     */
    public String creaTimbre(String caf, String dte) throws ParserConfigurationException, SAXException, IOException, TransformerException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Document docDte = SignXML.leeXml(dte);
        Document docCaf = SignXML.leeXml(caf);
        // One timestamp feeds both TSTED and TmstFirma so they match; local time without zone, to
        // the second.
        String ahora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));

        // Only the first Documento is stamped; if there is none, documento is null and the first
        // agrega call fails with a NullPointerException.
        Element documento = (Element) docDte.getElementsByTagName("Documento").item(0);
        Element ted = SignXML.agrega(documento, "TED", null);
        ted.setAttribute("version", "1.0");
        Element dd = SignXML.agrega(ted, "DD", null);
        // Each value is the first matching tag anywhere in the DTE, so IT1 comes from the first
        // Detalle; a missing tag yields an empty element instead of an error.
        SignXML.agrega(dd, "RE", texto(docDte, "RUTEmisor"));
        SignXML.agrega(dd, "TD", texto(docDte, "TipoDTE"));
        SignXML.agrega(dd, "F", texto(docDte, "Folio"));
        SignXML.agrega(dd, "FE", texto(docDte, "FchEmis"));
        SignXML.agrega(dd, "RR", texto(docDte, "RUTRecep"));
        SignXML.agrega(dd, "RSR", recorta(texto(docDte, "RznSocRecep")));
        SignXML.agrega(dd, "MNT", texto(docDte, "MntTotal"));
        SignXML.agrega(dd, "IT1", recorta(texto(docDte, "NmbItem")));
        Node nodoCaf = docCaf.getElementsByTagName("CAF").item(0);
        // Blank text is stripped before import because the signature covers the DD bytes exactly
        // as serialized; the copy in docCaf is modified in place.
        quitaEspacios(nodoCaf);
        dd.appendChild(docDte.importNode(nodoCaf, true));
        // Child order matters: TSTED after CAF is part of the signed bytes.
        SignXML.agrega(dd, "TSTED", ahora);

        //FRMT: firma del DD tal como queda escrito, sin espacios entre elementos
        Signature firma = Signature.getInstance("SHA1withRSA");
        firma.initSign(clavePrivada(texto(docCaf, "RSASK")));
        // Serialized without declaration and encoded as ISO-8859-1, the same charset escribeXml
        // declares for the final document.
        firma.update(SignXML.escribeXml(dd, false).getBytes(StandardCharsets.ISO_8859_1));
        // FRMT is appended to TED after DD, so it lies outside the signed bytes.
        Element frmt = SignXML.agrega(ted, "FRMT", Base64.getEncoder().encodeToString(firma.sign()));
        frmt.setAttribute("algoritmo", "SHA1withRSA");

        SignXML.agrega(documento, "TmstFirma", ahora);
        return SignXML.escribeXml(docDte, true);
    }

    /**
     * Clave privada del RSASK del CAF: PEM PKCS#1 ("RSA PRIVATE KEY") llevado a PKCS#8 para el JDK.
     */
    private static PrivateKey clavePrivada(String pem) throws NoSuchAlgorithmException, InvalidKeyException {
        // Strips every dashed PEM armour line; the MIME decoder skips the line breaks left in the
        // base64.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        if (pem.contains("RSA PRIVATE KEY")) {
            // A PKCS#1 key is wrapped as: outer 0x30 element holding the fixed header, then a 0x04
            // element holding the original key bytes; other PEM types are passed to KeyFactory as
            // they are.
            der = der(0x30, ENCABEZADO_PKCS8, der(0x04, der));
        }
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (InvalidKeySpecException e) {
            // Rethrown as InvalidKeyException so the method's throws list covers a malformed key.
            throw new InvalidKeyException("Clave privada del CAF inválida", e);
        }
    }

    /** Elemento DER: etiqueta, largo y contenido. */
    private static byte[] der(int etiqueta, byte[]... partes) {
        // All parts are concatenated first, because the length byte(s) must precede the content.
        ByteArrayOutputStream contenido = new ByteArrayOutputStream();
        for (byte[] parte : partes) {
            contenido.writeBytes(parte);
        }
        int largo = contenido.size();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        salida.write(etiqueta);
        // Short form: a length below 128 fits in one byte, for example 18 is written as 0x12.
        if (largo < 0x80) {
            salida.write(largo);
        } else if (largo < 0x100) {
            // 0x81 announces one length byte: 200 becomes 0x81 0xC8.
            salida.write(0x81);
            salida.write(largo);
        } else {
            // 0x82 announces two length bytes; write keeps only the low 8 bits, so 610 (0x262)
            // becomes 0x82 0x02 0x62.
            salida.write(0x82);
            salida.write(largo >> 8);
            salida.write(largo);
        }
        salida.writeBytes(contenido.toByteArray());
        return salida.toByteArray();
    }

    /** Quita los textos en blanco entre elementos (los CAF del SII vienen indentados). */
    private static void quitaEspacios(Node nodo) {
        Node hijo = nodo.getFirstChild();
        while (hijo != null) {
            // Saved before any removal, since a removed node no longer links to its former
            // sibling.
            Node siguiente = hijo.getNextSibling();
            // Only whitespace-only text nodes are removed; non-blank text such as key contents is
            // kept, and recursing into a text node does nothing.
            if (hijo.getNodeType() == Node.TEXT_NODE && hijo.getTextContent().isBlank()) {
                nodo.removeChild(hijo);
            } else {
                quitaEspacios(hijo);
            }
            hijo = siguiente;
        }
    }

    private static String texto(Document doc, String nombre) {
        Node nodo = doc.getElementsByTagName(nombre).item(0);
        // First match anywhere in the document, or "" when the tag is absent.
        return nodo == null ? "" : nodo.getTextContent();
    }

    private static String recorta(String valor) {
        // Keeps at most the first 40 characters; a 55-character name becomes its first 40.
        return valor.length() > 40 ? valor.substring(0, 40) : valor;
    }
}
