package com.renvania.appdte;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

/**
 * Datos de prueba: un certificado PKCS#12 hecho con keytool y CAF con una clave RSA nueva
 * (ningún archivo real del SII).
 */
public class DatosPrueba {

    public static final String RUT_EMPRESA = "76543210-3";
    public static final String RUT_USUARIO = "11111111-1";
    public static final String CLAVE_CERTIFICADO = "clave123";

    private static String certificado;

    /** Certificado de firma del usuario (PKCS#12 en base64), creado una vez con keytool. */
    public static synchronized String certificadoBase64() throws Exception {
        if (certificado == null) {
            File archivo = File.createTempFile("firma", ".p12");
            archivo.delete();
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "firma", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "365", "-storetype", "PKCS12",
                    "-keystore", archivo.getPath(), "-storepass", CLAVE_CERTIFICADO,
                    "-dname", "CN=Usuario Prueba, SERIALNUMBER=" + RUT_USUARIO).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool falló");
            }
            certificado = Base64.getEncoder().encodeToString(Files.readAllBytes(archivo.toPath()));
            archivo.delete();
        }
        return certificado;
    }

    /** Un CAF (archivo de folios) con su clave pública, para verificar el timbre. */
    public record Caf(String xml, PublicKey clavePublica) {
    }

    public static Caf caf(String rutEmisor, int tipoDte, int desde, int hasta) throws Exception {
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(1024);
        KeyPair par = generador.generateKeyPair();
        RSAPublicKey publica = (RSAPublicKey) par.getPublic();
        String da = "<DA><RE>" + rutEmisor + "</RE><RS>EMPRESA DE PRUEBA</RS><TD>" + tipoDte + "</TD>"
                + "<RNG><D>" + desde + "</D><H>" + hasta + "</H></RNG><FA>2026-01-01</FA>"
                + "<RSAPK><M>" + base64(publica.getModulus()) + "</M><E>" + base64(publica.getPublicExponent()) + "</E></RSAPK>"
                + "<IDK>100</IDK></DA>";
        // FRMA: firma del DA con otra clave, la del emisor de folios
        Signature frma = Signature.getInstance("SHA1withRSA");
        frma.initSign(generador.generateKeyPair().getPrivate());
        frma.update(da.getBytes("ISO-8859-1"));
        byte[] pkcs8 = par.getPrivate().getEncoded();
        // la clave privada va en PKCS#1, como en los CAF del SII: el PKCS#8 sin su encabezado de 26 bytes
        byte[] pkcs1 = Arrays.copyOfRange(pkcs8, 26, pkcs8.length);
        String xml = "<?xml version=\"1.0\"?>\n<AUTORIZACION><CAF version=\"1.0\">" + da
                + "<FRMA algoritmo=\"SHA1withRSA\">" + Base64.getEncoder().encodeToString(frma.sign()) + "</FRMA></CAF>"
                + "<RSASK>" + pem("RSA PRIVATE KEY", pkcs1) + "</RSASK>"
                + "<RSAPUBK>" + pem("PUBLIC KEY", publica.getEncoded()) + "</RSAPUBK></AUTORIZACION>\n";
        return new Caf(xml, publica);
    }

    private static String base64(BigInteger valor) {
        byte[] bytes = valor.toByteArray();
        if (bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String pem(String tipo, byte[] der) {
        return "-----BEGIN " + tipo + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + tipo + "-----\n";
    }
}
