package com.renvania.appdte.sii.cl;

import java.io.ByteArrayInputStream;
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
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Token de los servicios web DTE del SII (GetTokenFromSeed.jws) a partir de la semilla firmada.
 */
public class TokenDTE {

    public String getToken(String semilla, String certificadoBase64, String clave) throws Exception {
        String semillaFirmada = firmaSemilla(semilla, certificadoBase64, clave);
        return GetSemillaDTE.valorRespuesta(
                GetSemillaDTE.soap("/DTEWS/GetTokenFromSeed.jws", "getToken", null, "pszXml", semillaFirmada), "TOKEN");
    }

    /**
     * Documento getToken con la semilla, firmado como pide el SII: firma envuelta de todo el documento
     * (Reference URI ""), RSA-SHA1, C14N inclusiva, KeyInfo con KeyValue y el certificado X509.
     * @param certificadoBase64 certificado PKCS#12 del usuario en base64
     * @param clave contraseña del certificado
     */
    public static String firmaSemilla(String semilla, String certificadoBase64, String clave) throws Exception {
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        almacen.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificadoBase64)), clave.toCharArray());
        String alias = Collections.list(almacen.aliases()).stream().filter(a -> {
            try {
                return almacen.isKeyEntry(a);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElseThrow(() -> new Exception("El certificado no trae clave privada"));
        PrivateKey clavePrivada = (PrivateKey) almacen.getKey(alias, clave.toCharArray());
        X509Certificate certificado = (X509Certificate) almacen.getCertificate(alias);

        Document doc = GetSemillaDTE.leerXml("<getToken><item><Semilla>" + semilla + "</Semilla></item></getToken>");
        XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
        Reference referencia = fabrica.newReference("", fabrica.newDigestMethod(DigestMethod.SHA1, null),
                List.of(fabrica.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        SignedInfo infoFirmada = fabrica.newSignedInfo(
                fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                fabrica.newSignatureMethod(SignatureMethod.RSA_SHA1, null), List.of(referencia));
        KeyInfoFactory fabricaKeyInfo = fabrica.getKeyInfoFactory();
        fabrica.newXMLSignature(infoFirmada, fabricaKeyInfo.newKeyInfo(List.of(
                fabricaKeyInfo.newKeyValue(certificado.getPublicKey()),
                fabricaKeyInfo.newX509Data(List.of(certificado)))))
                .sign(new DOMSignContext(clavePrivada, doc.getDocumentElement()));

        Transformer transformador = TransformerFactory.newInstance().newTransformer();
        transformador.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter salida = new StringWriter();
        transformador.transform(new DOMSource(doc), new StreamResult(salida));
        return salida.toString();
    }
}
