/*
 * Checks the document pipeline without any server. JSON fixtures are parsed with Gson and
 * EmisorDeserializer and turned into DTE or boleta XML. That XML is stamped with a CAF-based
 * timbre, signed at Documento, wrapped in an envelope and signed at SetDTE. Signatures are then
 * checked independently, with the JDK XML Digital Signature API for the XML signatures and a plain
 * SHA1withRSA verify for the timbre's FRMT. Between steps the helpers pass XML as base64 of
 * ISO-8859-1 text, the same form the services take and return.
 */
package com.renvania.appdte.utils;

import static com.renvania.appdte.DatosPrueba.CLAVE_CERTIFICADO;
import static com.renvania.appdte.DatosPrueba.RUT_EMPRESA;
import static com.renvania.appdte.DatosPrueba.RUT_USUARIO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvania.appdte.DatosPrueba;
import com.renvania.appdte.json.EmisorDeserializer;
import com.renvania.appdte.json.EmisorJson;
import com.renvania.appdte.json.EnvioJson;
import com.renvania.appdte.json.ImptoRetenJson;
import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.TimbreJSON;
import com.renvania.appdte.json.XMLJson;
import com.renvania.appdte.service.CreaBoletaImpl;
import com.renvania.appdte.service.CreaDTEImpl;
import com.renvania.appdte.service.EnvioBoletaImpl;
import com.renvania.appdte.service.EnvioDTEImpl;
import com.renvania.appdte.service.FirmaXMLImpl;
import com.renvania.appdte.service.TimbreDTEImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Del JSON al envío firmado: XmlDTE / XmlBOLETA, Timbre, SignXML, EnvioDTEImpl / EnvioBoletaImpl, InterCambioDTE.
 */
class DocumentosTest {

    /**
     * Shared parser with EmisorDeserializer, so both emisor field namings map onto EmisorJson.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(EmisorJson.class, new EmisorDeserializer()).create();

    /**
     * Lets envia take either EnvioDTEImpl::generaEnvio or EnvioBoletaImpl::generaEnvio, and its
     * throws clause allows generators that throw checked exceptions.
     */
    interface GeneraEnvio {
        String genera(EnvioJson datos) throws Exception;
    }

    @Test
    void facturaTimbradaFirmadaYEnviada() throws Exception {
        DatosPrueba.Caf caf = DatosPrueba.caf(RUT_EMPRESA, 33, 1, 100);
        String dte = new CreaDTEImpl().creaDTE(json("factura33.json")).getXmlResultado();
        String xml = envia(timbraYFirma(dte, caf, "F1T33"), "33", new EnvioDTEImpl()::generaEnvio);
        Document envio = SignXML.leeXml(xml);

        // estructura: Signature del DTE tras el Documento, la del envío tras el SetDTE, sin espacio de nombres SII
        Element setDte = (Element) envio.getElementsByTagName("SetDTE").item(0);
        assertEquals("EnvioDTE", envio.getDocumentElement().getTagName());
        assertNull(envio.getDocumentElement().getNamespaceURI());
        // getNextSibling must be the Signature element itself, so no whitespace text node may sit
        // between SetDTE or Documento and its signature.
        assertEquals("Signature", setDte.getNextSibling().getLocalName());
        assertEquals("Signature", envio.getElementsByTagName("Documento").item(0).getNextSibling().getLocalName());
        assertEquals("33", envio.getElementsByTagName("TpoDTE").item(0).getTextContent());
        // A carriage return escaped as &#13; must not appear anywhere in the final envelope.
        assertFalse(xml.contains("&#13;"));

        // Exactly two signatures in document order: index 0 is the Documento's and index 1 is the
        // SetDoc's.
        assertEquals(2, firmas(envio).getLength());
        assertTrue(valida(envio, 0), "firma del DTE");
        assertTrue(valida(envio, 1), "firma del SetDoc");
        assertTimbre(xml, caf.clavePublica(), "76543210-3", "33", "119000", "Servicio de desarrollo de software");

        // un monto alterado rompe la firma del DTE (y la del envío)
        envio.getElementsByTagName("MntTotal").item(0).setTextContent("1");
        // Both fail, because the SetDoc signature digests the whole SetDTE, which contains the
        // DTE.
        assertFalse(valida(envio, 0));
        assertFalse(valida(envio, 1));

        // intercambio: el DTE sacado del envío guardado va a un envío nuevo y su firma sigue valiendo
        String dteFirmado = new InterCambioDTE().getDTE(xml);
        assertTrue(valida(SignXML.leeXml(dteFirmado), 0));
        Document nuevo = SignXML.leeXml(envia(base64(dteFirmado), "33", new EnvioDTEImpl()::generaEnvio));
        assertTrue(valida(nuevo, 0));
        assertTrue(valida(nuevo, 1));
    }

    @Test
    void boletaTimbradaFirmadaYEnviada() throws Exception {
        DatosPrueba.Caf caf = DatosPrueba.caf(RUT_EMPRESA, 39, 1, 100);
        String dte = new CreaBoletaImpl().creaBOLETA(json("boleta39.json")).getXmlResultado();
        String xml = envia(timbraYFirma(dte, caf, "F1T39"), "39", new EnvioBoletaImpl()::generaEnvio);
        Document envio = SignXML.leeXml(xml);

        // Boleta envelopes use EnvioBOLETA as the root, with the same two-signature layout as the
        // factura test.
        assertEquals("EnvioBOLETA", envio.getDocumentElement().getTagName());
        assertTrue(valida(envio, 0), "firma de la boleta");
        assertTrue(valida(envio, 1), "firma del SetDoc");
        assertTimbre(xml, caf.clavePublica(), "76543210-3", "39", "10000", "Café en grano 250 g");

        // formato boleta: IndServicio, nombres de emisor de boleta, solo montos positivos, descuento solo si hay
        assertEquals("3", envio.getElementsByTagName("IndServicio").item(0).getTextContent());
        assertEquals("EMPRESA DE PRUEBA SPA", envio.getElementsByTagName("RznSocEmisor").item(0).getTextContent());
        assertEquals("VENTA AL POR MENOR DE ALIMENTOS", envio.getElementsByTagName("GiroEmisor").item(0).getTextContent());
        // Boleta output uses RznSocEmisor and GiroEmisor, never RznSoc. MntExe is absent, and
        // DescuentoPct is omitted when the fixture has no discount.
        assertEquals(0, envio.getElementsByTagName("RznSoc").getLength());
        assertEquals(0, envio.getElementsByTagName("MntExe").getLength());
        assertEquals("8403", envio.getElementsByTagName("MntNeto").item(0).getTextContent());
        assertEquals(0, envio.getElementsByTagName("DescuentoPct").getLength());
        assertEquals("Tostado medio", envio.getElementsByTagName("DscItem").item(0).getTextContent());
    }

    @Test
    void timbreRecortaNombresYCompactaElCaf() throws Exception {
        DatosPrueba.Caf caf = DatosPrueba.caf(RUT_EMPRESA, 33, 1, 100);
        MainDTEJson factura = json("factura33.json");
        factura.getDte().getDocumento().getEncabezado().getReceptor().setRsreceptor("SOCIEDAD COMERCIAL DE DISTRIBUCION Y SERVICIOS LIMITADA");
        String dte = new String(Base64.getDecoder().decode(new CreaDTEImpl().creaDTE(factura).getXmlResultado()), StandardCharsets.ISO_8859_1);

        // CAF indentado como los del SII: el DD va sin espacios y el FRMT lo firma así
        String timbrado = new Timbre().creaTimbre(caf.xml().replace("><", ">\n  <"), dte);
        assertTimbre(timbrado, caf.clavePublica(), "76543210-3", "33", "119000", "Servicio de desarrollo de software");
        Document doc = SignXML.leeXml(timbrado);
        // RSR is cut to its first 40 characters, so the 55-character name ends at "SER".
        assertEquals("SOCIEDAD COMERCIAL DE DISTRIBUCION Y SER", doc.getElementsByTagName("RSR").item(0).getTextContent());
        // TmstFirma must follow TED directly, with no text node between them.
        assertEquals("TmstFirma", doc.getElementsByTagName("TED").item(0).getNextSibling().getNodeName());
    }

    @Test
    void xmlDteLlevaDescuentoGlobalReferenciaEImpuestoRetenido() throws Exception {
        Document factura = xmlDte(json("factura33.json"));
        assertEquals("1600", factura.getElementsByTagName("ValorDR").item(0).getTextContent());
        assertEquals("D", factura.getElementsByTagName("TpoMov").item(0).getTextContent());
        assertEquals("801", factura.getElementsByTagName("TpoDocRef").item(0).getTextContent());
        assertEquals("4500123", factura.getElementsByTagName("FolioRef").item(0).getTextContent());
        // Adds IndExeDR by plain text replacement. This depends on the fixture spelling the pair
        // exactly as "ValorDR": 1600; otherwise nothing is inserted and item(0) returns null.
        String exento = Files.readString(Path.of("src/test/resources/factura33.json")).replace("\"ValorDR\": 1600", "\"ValorDR\": 1600, \"IndExeDR\": 1");
        assertEquals("1", xmlDte(GSON.fromJson(exento, MainDTEJson.class)).getElementsByTagName("IndExeDR").item(0).getTextContent());

        MainDTEJson compra = json("factura33.json");
        // Switches the fixture to type 46 and attaches a retention. TipoImp and MontoImp must come
        // out as 15 and 19000, while TasaImp is set but not checked.
        compra.getDte().getDocumento().getEncabezado().getIddoc().setTipodte("46");
        ImptoRetenJson retencion = new ImptoRetenJson();
        retencion.setTipoimp(15);
        retencion.setTasaimp(new BigDecimal("19"));
        retencion.setMontoimp(new BigDecimal("19000"));
        compra.getDte().getDocumento().setImptoreten(retencion);
        Element imptoReten = (Element) xmlDte(compra).getElementsByTagName("ImptoReten").item(0);
        assertEquals("15", imptoReten.getElementsByTagName("TipoImp").item(0).getTextContent());
        assertEquals("19000", imptoReten.getElementsByTagName("MontoImp").item(0).getTextContent());
    }

    @Test
    void emisorDeserializerLeeNombresDeDteYDeBoleta() {
        // The same three values arrive under DTE names (RznSoc, GiroEmis) and boleta names
        // (RznSocEmisor, GiroEmisor), and must land in the same getters. Acteco is only present in
        // the DTE form, so it stays null for the boleta.
        EmisorJson dte = GSON.fromJson("{\"RUTEmisor\":\"76543210-3\",\"RznSoc\":\"EMPRESA\",\"GiroEmis\":\"GIRO\",\"Acteco\":\"620200\"}", EmisorJson.class);
        EmisorJson boleta = GSON.fromJson("{\"RUTEmisor\":\"76543210-3\",\"RznSocEmisor\":\"EMPRESA\",\"GiroEmisor\":\"GIRO\"}", EmisorJson.class);
        for (EmisorJson emisor : new EmisorJson[] {dte, boleta}) {
            assertEquals("76543210-3", emisor.getRutemisor());
            assertEquals("EMPRESA", emisor.getRsemisor());
            assertEquals("GIRO", emisor.getGiroemisor());
        }
        assertEquals("620200", dte.getActecoemisor());
        assertNull(boleta.getActecoemisor());
    }

    /** Timbre (TimbreDTEImpl con el CAF) y firma del Documento; devuelve el DTE firmado en base64. */
    private static String timbraYFirma(String dteBase64, DatosPrueba.Caf caf, String id) throws Exception {
        TimbreJSON timbre = new TimbreJSON();
        timbre.setXmlBase64(dteBase64);
        timbre.setCafBase64(base64(caf.xml()));
        // The CAF is passed as base64 XML alongside the DTE. The timbred result is then signed at
        // Documento under the given id, for example F1T33.
        return firma(base64(new TimbreDTEImpl().creaTimbreDTE(timbre)), id, "Documento");
    }

    /** Arma el envío con el DTE firmado y firma el SetDoc; devuelve el XML final. */
    private static String envia(String dteFirmadoBase64, String tipo, GeneraEnvio generador) throws Exception {
        EnvioJson datos = new EnvioJson();
        datos.setXmlBase64(dteFirmadoBase64);
        datos.setRut_emisor(RUT_EMPRESA);
        datos.setRut_usuario(RUT_USUARIO);
        datos.setRut_receptor_caratula("60803000-K");
        datos.setFecha_resol("2014-08-22");
        datos.setNum_resol("0");
        datos.setTipoDTE(tipo);
        // Signs the generated envelope at SetDTE under reference SetDoc, then decodes it to text
        // for the DOM checks.
        String envio = firma(base64(generador.genera(datos)), "SetDoc", "SetDTE");
        return new String(Base64.getDecoder().decode(envio), StandardCharsets.ISO_8859_1);
    }

    private static String firma(String xmlBase64, String id, String nodo) throws Exception {
        XMLJson datos = new XMLJson();
        datos.setXmlBase64(xmlBase64);
        datos.setId_referencia(id);
        datos.setNodo_xml(nodo);
        datos.setPfxBase64(DatosPrueba.certificadoBase64());
        datos.setPass_cert(CLAVE_CERTIFICADO);
        return new FirmaXMLImpl().processDte(datos).getXmlFirmado();
    }

    private static NodeList firmas(Document doc) {
        // Namespace-aware lookup returns signatures in document order, which is what the indices
        // in valida rely on.
        return doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
    }

    /** Valida la firma n° indice del documento con la clave pública del certificado de su KeyInfo. */
    private static boolean valida(Document doc, int indice) throws Exception {
        // Parsing without a schema does not treat ID attributes as XML IDs. Each one is marked
        // here so that references such as URI="#SetDoc" resolve during validation. This must
        // happen before validate on every document passed in.
        NodeList todos = doc.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Element elemento = (Element) todos.item(i);
            if (elemento.hasAttribute("ID")) {
                elemento.setIdAttribute("ID", true);
            }
        }
        Element firma = (Element) firmas(doc).item(indice);
        // The public key comes from the certificate inside this signature's own KeyInfo. The MIME
        // decoder tolerates line breaks in the base64 text.
        String certificado = firma.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").item(0).getTextContent();
        PublicKey clave = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificado))).getPublicKey();
        DOMValidateContext contexto = new DOMValidateContext(KeySelector.singletonKeySelector(clave), firma);
        // el JDK 17 rechaza RSA-SHA1 en modo seguro; el SII lo exige
        contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        // Returns false rather than throwing when a digest or the signature value does not match,
        // which lets the tamper checks use assertFalse.
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto);
    }

    /** El DD del TED trae los datos del DTE y el FRMT verifica con la clave pública del CAF, sobre el DD tal como está escrito. */
    private static void assertTimbre(String xml, PublicKey clavePublica, String re, String td, String mnt, String it1) throws Exception {
        Document doc = SignXML.leeXml(xml);
        assertEquals(re, doc.getElementsByTagName("RE").item(0).getTextContent());
        assertEquals(td, doc.getElementsByTagName("TD").item(0).getTextContent());
        assertEquals("1", doc.getElementsByTagName("F").item(0).getTextContent());
        assertEquals("2026-12-01", doc.getElementsByTagName("FE").item(0).getTextContent());
        assertEquals("96000001-3", doc.getElementsByTagName("RR").item(0).getTextContent());
        assertEquals(mnt, doc.getElementsByTagName("MNT").item(0).getTextContent());
        assertEquals(it1, doc.getElementsByTagName("IT1").item(0).getTextContent());
        // Cuts DD from the raw text, not the DOM, so the bytes verified are exactly as written.
        // The + 5 covers the length of "</DD>".
        String dd = xml.substring(xml.indexOf("<DD>"), xml.indexOf("</DD>") + 5);
        // DD must contain no line break, even when the CAF passed in was indented.
        assertFalse(dd.contains("\n"));
        // FRMT is a SHA1withRSA signature over the DD bytes in ISO-8859-1, checked against the
        // CAF's public key.
        Signature frmt = Signature.getInstance("SHA1withRSA");
        frmt.initVerify(clavePublica);
        frmt.update(dd.getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(frmt.verify(Base64.getDecoder().decode(doc.getElementsByTagName("FRMT").item(0).getTextContent())), "FRMT");
    }

    private static Document xmlDte(MainDTEJson json) throws Exception {
        // Decodes the base64 XML returned by CreaDTEImpl as ISO-8859-1 and parses it, without
        // timbre or signature.
        byte[] xml = Base64.getDecoder().decode(new CreaDTEImpl().creaDTE(json).getXmlResultado());
        return SignXML.leeXml(new String(xml, StandardCharsets.ISO_8859_1));
    }

    private static MainDTEJson json(String recurso) throws Exception {
        // Fixtures are read relative to the working directory, from src/test/resources.
        return GSON.fromJson(Files.readString(Path.of("src/test/resources", recurso)), MainDTEJson.class);
    }

    private static String base64(String xml) {
        // Uses the same ISO-8859-1 encoding as decoding elsewhere in the class, so a round trip
        // keeps every byte.
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.ISO_8859_1));
    }
}
