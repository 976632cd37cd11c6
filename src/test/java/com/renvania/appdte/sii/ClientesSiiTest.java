/*
 * Runs the project's SII web-service clients (seed, token, DTE and boleta upload, tracking and
 * status query) against a local SII server process that is started once for the whole class.
 * iniciarStandIn picks a free port, launches the server, points the three sii.*.url system
 * properties at it and waits until it accepts connections, so every test depends on that setup
 * having run. Each test builds signed envelopes through envio. That helper chains document
 * creation, timbre, signing of the Documento, envelope generation and signing of the SetDTE, and
 * can alter the DTE between the two signatures. The tests then read results back through tracking
 * and status queries and compare them with the expected states and counts.
 */
package com.renvania.appdte.sii;

import static com.renvania.appdte.DatosPrueba.CLAVE_CERTIFICADO;
import static com.renvania.appdte.DatosPrueba.RUT_EMPRESA;
import static com.renvania.appdte.DatosPrueba.RUT_USUARIO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvania.appboleta.sii.GetSemillaBoleta;
import com.renvania.appboleta.sii.GetTrackingBoleta;
import com.renvania.appboleta.sii.SendBoleta;
import com.renvania.appboleta.sii.TokenBOLETA;
import com.renvania.appboleta.sii.response.MainResponse;
import com.renvania.appdte.DatosPrueba;
import com.renvania.appdte.json.EmisorDeserializer;
import com.renvania.appdte.json.EmisorJson;
import com.renvania.appdte.json.EnvioJson;
import com.renvania.appdte.json.EstadoEnvioJson;
import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.TimbreJSON;
import com.renvania.appdte.json.XMLJson;
import com.renvania.appdte.service.CreaBoletaImpl;
import com.renvania.appdte.service.CreaDTEImpl;
import com.renvania.appdte.service.EnvioBoletaImpl;
import com.renvania.appdte.service.EnvioDTEImpl;
import com.renvania.appdte.service.FirmaXMLImpl;
import com.renvania.appdte.service.TimbreDTEImpl;
import com.renvania.appdte.sii.cl.GetSemillaDTE;
import com.renvania.appdte.sii.cl.GetTrackingDTE;
import com.renvania.appdte.sii.cl.SendDTE;
import com.renvania.appdte.sii.cl.TokenDTE;
import com.renvania.appdte.sii.consulta.ConsultaBOLETA;
import com.renvania.appdte.sii.consulta.ConsultaDTE;
import com.renvania.appdte.sii.consulta.EstadoDTE;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Los clientes del SII del proyecto contra el stand-in del SII (stubs/SiiStandIn.java) en un puerto libre,
 * con envíos armados por la cadena del proyecto (CreaDTE, Timbre, firma, EnvioDTE / EnvioBOLETA, firma).
 */
class ClientesSiiTest {

    /**
     * The server process shared by every test; it is created in iniciarStandIn and destroyed in
     * detenerStandIn.
     */
    private static Process sii;

    @BeforeAll
    static void iniciarStandIn() throws Exception {
        int puerto;
        // Binding port 0 makes the OS choose a free port. The socket is closed at the end of the
        // try block, so the server process can bind that same port.
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        // Starts the server source file with the same JVM that runs the tests
        // (java.home/bin/java), passing the port as its only argument. Standard output and error
        // are merged into the log file under target that the startup error message points to.
        sii = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/SiiStandIn.java",
                String.valueOf(puerto)).redirectErrorStream(true).redirectOutput(new File("target/sii-stand-in.log")).start();
        for (String clave : new String[] {"sii.dte.url", "sii.boleta.url", "sii.boleta.upload.url"}) {
            System.setProperty(clave, "http://localhost:" + puerto);
        }
        // Polls every 200 ms for up to 60 s, and a successful connect returns at once. If the
        // process has already exited, or the deadline has passed, the last connect error is
        // rethrown as the cause of an IllegalStateException. A dead process therefore fails fast
        // instead of waiting out the full minute.
        for (long fin = System.currentTimeMillis() + 60_000; ; Thread.sleep(200)) {
            try (Socket prueba = new Socket("localhost", puerto)) {
                return;
            } catch (Exception e) {
                if (!sii.isAlive() || System.currentTimeMillis() > fin) {
                    throw new IllegalStateException("el stand-in del SII no partió, ver target/sii-stand-in.log", e);
                }
            }
        }
    }

    @AfterAll
    static void detenerStandIn() {
        // Only requests termination and does not wait for the process to exit.
        sii.destroy();
    }

    @Test
    void tokenSoloConSemillaVigenteYFirmaQueVerifica() throws Exception {
        String certificado = DatosPrueba.certificadoBase64();
        // The boleta seed-and-token pair only needs to yield a non-blank token.
        assertFalse(new TokenBOLETA().getToken(new GetSemillaBoleta().getSeed(), certificado, CLAVE_CERTIFICADO).isBlank());
        String semilla = new GetSemillaDTE().getSeed();
        // The DTE seed is expected to be exactly twelve digits.
        assertTrue(semilla.matches("\\d{12}"));
        assertFalse(new TokenDTE().getToken(semilla, certificado, CLAVE_CERTIFICADO).isBlank());

        // la semilla sirve una vez
        assertTrue(assertThrows(Exception.class, () -> new TokenDTE().getToken(semilla, certificado, CLAVE_CERTIFICADO))
                .getMessage().contains("semilla"));
        // firmada con otra clave: el KeyInfo trae el certificado del usuario, la firma es de otro
        String propia = TokenDTE.firmaSemilla(new GetSemillaDTE().getSeed(), certificado, CLAVE_CERTIFICADO);
        // Signs a fresh seed with a separately generated key pair, which comes from the
        // keytool-created PKCS#12 in otroCertificado.
        String ajena = TokenDTE.firmaSemilla(new GetSemillaDTE().getSeed(), otroCertificado(), "otra123");
        // (?s) lets . cross line breaks, since KeyInfo spans several lines. The greedy .* runs
        // from the first <KeyInfo> to the last </KeyInfo>.
        String keyInfo = "(?s)<KeyInfo>.*</KeyInfo>";
        // The foreign signature gets the user's KeyInfo transplanted into it, so the certificate
        // names the user while SignatureValue was made with the other key. The server's rejection
        // must mention "firma".
        assertTrue(pideToken(ajena.replaceFirst(keyInfo, Matcher.quoteReplacement(extrae(propia, keyInfo)))).contains("firma"));
        // semilla firmada y luego cambiada por otra vigente
        String otraSemilla = new GetSemillaDTE().getSeed();
        // Replaces the seed after signing, so the signed content no longer matches its digest,
        // even though the new seed is itself valid.
        assertTrue(pideToken(propia.replaceFirst("<Semilla>\\d+</Semilla>", "<Semilla>" + otraSemilla + "</Semilla>")).contains("firma"));
        // The rejected request did not consume otraSemilla, so it still yields a token; a failed
        // signature check does not burn the seed.
        assertFalse(new TokenDTE().getToken(otraSemilla, certificado, CLAVE_CERTIFICADO).isBlank());
    }

    @Test
    void envioDteSeguimientoYEstado() throws Exception {
        String token = new TokenDTE().getToken(new GetSemillaDTE().getSeed(), DatosPrueba.certificadoBase64(), CLAVE_CERTIFICADO);
        // CAF for document type 33, built by DatosPrueba with range arguments 1 and 100.
        DatosPrueba.Caf caf = DatosPrueba.caf(RUT_EMPRESA, 33, 1, 100);
        // Folio 1 is left intact and folio 2 is tampered after signing; both share the CAF.
        String bueno = envio("factura33.json", "1", caf, false);
        String roto = envio("factura33.json", "2", caf, true);

        // An invalid token must fail the upload with a message containing STATUS 5.
        assertTrue(assertThrows(Exception.class, () -> new SendDTE().sendDTE("NOVALE", bueno, RUT_EMPRESA, RUT_USUARIO))
                .getMessage().contains("STATUS 5"));
        // Edits NroResol inside the already signed envelope, so only the SetDoc signature breaks
        // and STATUS 8 is expected. bueno itself is unchanged and is reused below.
        String setDocAlterado = base64(xml(bueno).replace("<NroResol>0</NroResol>", "<NroResol>1</NroResol>"));
        assertTrue(assertThrows(Exception.class, () -> new SendDTE().sendDTE(token, setDocAlterado, RUT_EMPRESA, RUT_USUARIO))
                .getMessage().contains("STATUS 8"));

        int trackBueno = new SendDTE().sendDTE(token, bueno, RUT_EMPRESA, RUT_USUARIO).getTrackid();
        int trackRoto = new SendDTE().sendDTE(token, roto, RUT_EMPRESA, RUT_USUARIO).getTrackid();
        // The server must hand out consecutive track ids, for example 7 for the first upload and 8
        // for the second.
        assertEquals(trackBueno + 1, trackRoto);
        // The intact envelope must count one accepted DTE, and the tampered one one rejected DTE.
        // The envelope state is EPR in both cases.
        assertEnvio(new GetTrackingDTE().consultaEstadoEnvio("76543210", "3", "" + trackBueno, token), 1, 0);
        assertEnvio(new GetTrackingDTE().consultaEstadoEnvio("76543210", "3", "" + trackRoto, token), 0, 1);
        // An unknown track id must make the tracking call throw.
        assertThrows(Exception.class, () -> new GetTrackingDTE().consultaEstadoEnvio("76543210", "3", "999999", token));

        // Folio 1 with its real total 119000 gives DOK, while the same folio with 119001 gives
        // DNK.
        assertEquals("DOK", estadoDte(token, "1", "119000"));
        assertEquals("DNK", estadoDte(token, "1", "119001"));
        assertEquals("FAU", estadoDte(token, "2", "119000")); // el DTE de firma rota no quedó recibido
        // The status query must also fail with an invalid token.
        assertThrows(Exception.class, () -> estadoDte("NOVALE", "1", "119000"));
    }

    @Test
    void envioBoletaSeguimientoYEstado() throws Exception {
        String token = new TokenBOLETA().getToken(new GetSemillaBoleta().getSeed(), DatosPrueba.certificadoBase64(), CLAVE_CERTIFICADO);
        DatosPrueba.Caf caf = DatosPrueba.caf(RUT_EMPRESA, 39, 1, 100);
        String bueno = envio("boleta39.json", "1", caf, false);
        String roto = envio("boleta39.json", "2", caf, true);

        // The boleta upload reports an invalid token through a message containing 401, not a
        // STATUS code.
        assertTrue(assertThrows(Exception.class, () -> new SendBoleta().sendBOLETA("NOVALE", bueno, RUT_EMPRESA, RUT_USUARIO))
                .getMessage().contains("401"));
        int trackBueno = new SendBoleta().sendBOLETA(token, bueno, RUT_EMPRESA, RUT_USUARIO).getTrackid();
        int trackRoto = new SendBoleta().sendBOLETA(token, roto, RUT_EMPRESA, RUT_USUARIO).getTrackid();

        // getSTATE takes the token first, whereas GetTrackingDTE.consultaEstadoEnvio takes it
        // last. The response echoes the track id as a string.
        MainResponse aceptado = new GetTrackingBoleta().getSTATE(token, "76543210", "3", "" + trackBueno);
        assertEquals("" + trackBueno, aceptado.getTrackid());
        assertEquals(1, aceptado.getEstadistica().get(0).getAceptados());
        // An accepted envelope has an empty detail list, while a rejected one lists its DTE with
        // state RCH.
        assertTrue(aceptado.getDetalle_rep_rech().isEmpty());
        MainResponse rechazado = new GetTrackingBoleta().getSTATE(token, "76543210", "3", "" + trackRoto);
        assertEquals(1, rechazado.getEstadistica().get(0).getRechazados());
        assertEquals("RCH", rechazado.getDetalle_rep_rech().get(0).getEstado());

        // Folio 1 with total 10000 gives DOK and with 9999 gives DNK. Folio 2, whose signature was
        // broken, gives FAU.
        assertEquals("DOK", estadoBoleta(token, "1", "10000"));
        assertEquals("DNK", estadoBoleta(token, "1", "9999"));
        assertEquals("FAU", estadoBoleta(token, "2", "10000"));
    }

    /**
     * Each envelope holds exactly one type 33 DTE, so informados is always 1 and aceptados plus
     * rechazados split it between 1 and 0.
     */
    private static void assertEnvio(EstadoEnvioJson estado, int aceptados, int rechazados) {
        assertEquals("EPR", estado.getEstado());
        assertEquals("33", estado.getTipo_dte());
        assertEquals(1, estado.getInformados());
        assertEquals(aceptados, estado.getAceptados());
        assertEquals(rechazados, estado.getRechazados());
    }

    /**
     * The consultant, company and receptor values are fixed; only folio and total vary per call.
     */
    private static String estadoDte(String token, String folio, String monto) throws Exception {
        ConsultaDTE consulta = new ConsultaDTE();
        consulta.setRutConsultante("11111111");
        consulta.setDvConsultante("1");
        consulta.setRutCompania("76543210");
        consulta.setDvCompania("3");
        consulta.setRutReceptor("96000001");
        consulta.setDvReceptor("3");
        consulta.setTipoDte("33");
        consulta.setFolioDte(folio);
        // The DTE query takes the date as ddMMyyyy digits (01122026), while estadoBoleta passes
        // 2026-12-01 for the same day, which is the FE value assertTimbre checks.
        consulta.setFechaEmisionDte("01122026");
        consulta.setMontoDte(monto);
        // getEstDte returns the raw response, EstadoDTE.getEstadoDTE parses it, and getEstado
        // yields the state code such as DOK.
        return EstadoDTE.getEstadoDTE(consulta.getEstDte(token)).getEstado();
    }

    private static String estadoBoleta(String token, String folio, String monto) throws Exception {
        ConsultaBOLETA consulta = new ConsultaBOLETA();
        consulta.setRutCompania("76543210");
        consulta.setDvCompania("3");
        consulta.setRutReceptor("96000001");
        consulta.setDvReceptor("3");
        consulta.setTipoDte("39");
        consulta.setFolioDte(folio);
        consulta.setFechaEmisionDte("2026-12-01");
        consulta.setMontoDte(monto);
        return EstadoDTE.getEstadoDTE(consulta.getEstadoEnvio(token)).getEstado();
    }

    /** La RESPUESTA del SII a un getToken con este documento (que aquí se espera rechazado), o la excepción. */
    private static String pideToken(String semillaFirmada) {
        // Calls the getToken SOAP operation directly with a document that is already signed. This
        // skips TokenDTE's own signing, so tampered XML can be sent. assertThrows requires the
        // call to fail, and its message is returned for the caller to check.
        return assertThrows(Exception.class, () -> GetSemillaDTE.valorRespuesta(
                GetSemillaDTE.soap("/DTEWS/GetTokenFromSeed.jws", "getToken", null, "pszXml", semillaFirmada), "TOKEN"))
                .getMessage();
    }

    /**
     * Envío firmado en base64, como lo arman SendDTEService y SendBOLETAService; con {@code romper} el DTE
     * se altera después de firmado (su firma no verifica) pero antes de armar y firmar el envío.
     */
    private static String envio(String muestra, String folio, DatosPrueba.Caf caf, boolean romper) throws Exception {
        // EmisorDeserializer is registered so the fixture's emisor fields parse in either the DTE
        // or the boleta naming.
        MainDTEJson json = new GsonBuilder().registerTypeAdapter(EmisorJson.class, new EmisorDeserializer()).create()
                .fromJson(Files.readString(Path.of("src/test/resources", muestra)), MainDTEJson.class);
        // Overwrites the folio so each call produces a distinct DTE and signature reference, for
        // example F2T33 for folio 2 of type 33.
        json.getDte().getDocumento().getEncabezado().getIddoc().setNumdte(folio);
        String tipo = json.getDte().getDocumento().getEncabezado().getIddoc().getTipodte();
        // Types 39 and 41 go through CreaBoletaImpl and EnvioBoletaImpl; any other type goes
        // through the DTE builders.
        boolean boleta = tipo.equals("39") || tipo.equals("41");
        TimbreJSON timbre = new TimbreJSON();
        timbre.setXmlBase64((boleta ? new CreaBoletaImpl().creaBOLETA(json) : new CreaDTEImpl().creaDTE(json)).getXmlResultado());
        timbre.setCafBase64(base64(caf.xml()));
        // Signs the timbred Documento and decodes the result to text, so it can be tampered with
        // before the envelope is built.
        String dte = xml(firma(base64(new TimbreDTEImpl().creaTimbreDTE(timbre)), "F" + folio + "T" + tipo, "Documento"));
        if (romper) {
            // Prefixes a 1 to the first MntTotal, for example 119000 becomes 1119000. The envelope
            // signed afterwards covers the altered text, so only the DTE signature fails.
            dte = dte.replaceFirst("<MntTotal>(\\d+)</MntTotal>", "<MntTotal>1$1</MntTotal>");
        }
        EnvioJson datos = new EnvioJson();
        datos.setXmlBase64(base64(dte));
        datos.setRut_emisor(RUT_EMPRESA);
        datos.setRut_usuario(RUT_USUARIO);
        datos.setRut_receptor_caratula("60803000-K");
        datos.setFecha_resol("2014-08-22");
        // NroResol 0 is the value envioDteSeguimientoYEstado swaps for 1 to break the SetDoc
        // signature.
        datos.setNum_resol("0");
        datos.setTipoDTE(tipo);
        String envio = boleta ? new EnvioBoletaImpl().generaEnvio(datos) : new EnvioDTEImpl().generaEnvio(datos);
        // Returns the signed envelope in base64, the form SendDTE and SendBoleta receive.
        return firma(base64(envio), "SetDoc", "SetDTE");
    }

    /**
     * Signs the element named by nodo under reference id with the test certificate and returns
     * base64 signed XML.
     */
    private static String firma(String xmlBase64, String id, String nodo) throws Exception {
        XMLJson datos = new XMLJson();
        datos.setXmlBase64(xmlBase64);
        datos.setId_referencia(id);
        datos.setNodo_xml(nodo);
        datos.setPfxBase64(DatosPrueba.certificadoBase64());
        datos.setPass_cert(CLAVE_CERTIFICADO);
        return new FirmaXMLImpl().processDte(datos).getXmlFirmado();
    }

    /** Otro certificado PKCS#12 (keytool), de otra persona. */
    private static String otroCertificado() throws Exception {
        // The temporary file is deleted at once so keytool creates a new keystore at that path,
        // rather than trying to load an empty file.
        File archivo = File.createTempFile("otra", ".p12");
        archivo.delete();
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "otra", "-keyalg", "RSA", "-keysize", "2048",
                "-storetype", "PKCS12", "-keystore", archivo.getPath(), "-storepass", "otra123", "-dname", "CN=Otra Persona")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Requires keytool to exit with 0, so a missing or failing keytool fails the test here.
        assertEquals(0, keytool.waitFor());
        String certificado = Base64.getEncoder().encodeToString(Files.readAllBytes(archivo.toPath()));
        // Only the base64 text is kept; the keystore file is removed.
        archivo.delete();
        return certificado;
    }

    private static String extrae(String texto, String expresion) {
        // Returns the first match and fails the test if there is none.
        Matcher m = Pattern.compile(expresion).matcher(texto);
        assertTrue(m.find());
        return m.group();
    }

    /**
     * ISO-8859-1 maps each byte to one char, so decoding and later re-encoding with base64 gives
     * back the same bytes.
     */
    private static String xml(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.ISO_8859_1);
    }

    private static String base64(String xml) {
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.ISO_8859_1));
    }
}
