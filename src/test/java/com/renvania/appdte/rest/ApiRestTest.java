package com.renvania.appdte.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvania.appdte.DatosPrueba;
import com.renvania.appdte.ServidorPruebas;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La API REST de punta a punta: Tomcat embebido, MariaDB y el stand-in del SII, con el certificado
 * del usuario y los CAF subidos por el sitio de administración.
 */
public class ApiRestTest extends ServidorPruebas {

    private static final Navegador api = new Navegador();
    private static String token;
    private static int empresaId;
    private static int folio = 1;

    @BeforeAll
    static void preparar() throws Exception {
        empresaId = crearEmpresa(DatosPrueba.RUT_EMPRESA, "EMPRESA DE PRUEBA", 100);
        crearUsuario("api", "clave", empresaId, 1, 1);
        Navegador admin = new Navegador().login("api", "clave");
        admin.subir("/admin/uploadCert", "firma.p12", Base64.getDecoder().decode(DatosPrueba.certificadoBase64()),
                Map.of("claveFirma", DatosPrueba.CLAVE_CERTIFICADO));
        for (int tipo : new int[] {33, 39}) {
            admin.subir("/admin/uploadCAF", "caf.xml", DatosPrueba.caf(DatosPrueba.RUT_EMPRESA, tipo, 1, 100).xml().getBytes(), Map.of());
        }
        token = json(api.postJson("/login", "{\"username\":\"api\",\"password\":\"clave\"}")).get("token").getAsString();
    }

    private static JsonObject json(HttpResponse<String> respuesta) {
        return JsonParser.parseString(respuesta.body()).getAsJsonObject();
    }

    /** El documento de ejemplo con el token, un folio nuevo y el tipo dado. */
    private static JsonObject documento(String archivo, int tipo) throws Exception {
        JsonObject dte = JsonParser.parseString(Files.readString(Path.of("src/test/resources", archivo))).getAsJsonObject();
        dte.addProperty("token", token);
        JsonObject idDoc = dte.getAsJsonObject("DTE").getAsJsonObject("Documento").getAsJsonObject("Encabezado").getAsJsonObject("IdDoc");
        idDoc.addProperty("TipoDTE", String.valueOf(tipo));
        idDoc.addProperty("Folio", String.valueOf(folio++));
        return dte;
    }

    private static JsonObject encabezado(JsonObject dte) {
        return dte.getAsJsonObject("DTE").getAsJsonObject("Documento").getAsJsonObject("Encabezado");
    }

    @Test
    void loginEntregaTokenYGuardaLosTokensDelSii() throws Exception {
        assertNotNull(consultar("SELECT token_dte FROM usuarios WHERE username='api'"));
        assertNotNull(consultar("SELECT token_boleta FROM usuarios WHERE username='api'"));
        assertEquals(401, api.postJson("/login", "{\"username\":\"api\",\"password\":\"otra\"}").statusCode());
    }

    @Test
    void sendDTEEnviaRegistraYCuentaLaFactura() throws Exception {
        JsonObject factura = documento("factura33.json", 33);
        HttpResponse<String> respuesta = api.postJson("/sendDTE", factura.toString());
        assertEquals(200, respuesta.statusCode(), respuesta.body());
        int trackid = json(respuesta).get("trackid").getAsInt();
        assertTrue(trackid > 0);
        String folioEnviado = encabezado(factura).getAsJsonObject("IdDoc").get("Folio").getAsString();
        assertEquals(folioEnviado, consultar("SELECT FolioDTE FROM historial_dte WHERE track_id=?", trackid));
        assertEquals(consultar("SELECT count(*) FROM historial_dte WHERE empresa_id=?", empresaId),
                consultar("SELECT cantidad_dte FROM periodo WHERE empresa_id=?", empresaId));
    }

    @Test
    void sendDTERechazaBoletaTokenMaloEmpresaDesconocidaYLimite() throws Exception {
        assertEquals(403, api.postJson("/sendDTE", documento("factura33.json", 39).toString()).statusCode());
        JsonObject factura = documento("factura33.json", 33);
        factura.addProperty("token", "x" + token);
        assertEquals(401, api.postJson("/sendDTE", factura.toString()).statusCode());
        factura = documento("factura33.json", 33);
        encabezado(factura).getAsJsonObject("Emisor").addProperty("RUTEmisor", "22222222-2");
        assertEquals(403, api.postJson("/sendDTE", factura.toString()).statusCode());
        factura = documento("factura33.json", 33);
        encabezado(factura).getAsJsonObject("IdDoc").addProperty("Folio", "500");
        HttpResponse<String> sinCaf = api.postJson("/sendDTE", factura.toString());
        assertEquals(500, sinCaf.statusCode());
        assertEquals("RANGO DE CAF NO VALIDO", json(sinCaf).get("mensaje").getAsString());
        ejecutar("UPDATE empresa SET limite_dte=0 WHERE empresa_id=?", empresaId);
        try {
            HttpResponse<String> respuesta = api.postJson("/sendDTE", documento("factura33.json", 33).toString());
            assertEquals(403, respuesta.statusCode());
            assertTrue(json(respuesta).get("mensaje").getAsString().contains("LIMITE"), respuesta.body());
        } finally {
            ejecutar("UPDATE empresa SET limite_dte=100 WHERE empresa_id=?", empresaId);
        }
    }

    @Test
    void sendBOLETAEnviaLaBoletaYRechazaFacturas() throws Exception {
        HttpResponse<String> respuesta = api.postJson("/sendBOLETA", documento("boleta39.json", 39).toString());
        assertEquals(200, respuesta.statusCode(), respuesta.body());
        assertTrue(json(respuesta).get("trackid").getAsInt() > 0);
        assertEquals(403, api.postJson("/sendBOLETA", documento("boleta39.json", 33).toString()).statusCode());
    }

    @Test
    void colaDTEyBoletaLasEnviaElWorker() throws Exception {
        for (String[] caso : new String[][] {{"/batchDTE", "factura33.json", "33", "39"}, {"/batchBoleta", "boleta39.json", "39", "33"}}) {
            HttpResponse<String> otroTipo = api.postJson(caso[0], documento(caso[1], Integer.parseInt(caso[3])).toString());
            assertEquals(403, otroTipo.statusCode());
            assertEquals("DOCUMENTO NO PERMITIDO EN ESTA OPERACION", json(otroTipo).get("mensaje").getAsString());
            PrintStream salida = System.out;
            ByteArrayOutputStream impreso = new ByteArrayOutputStream();
            System.setOut(new PrintStream(impreso, true));
            JsonObject job;
            try {
                job = json(api.postJson(caso[0], documento(caso[1], Integer.parseInt(caso[2])).toString()));
            } finally {
                System.setOut(salida);
            }
            assertFalse(impreso.toString().contains(token), "el token no va al log");
            assertEquals("EN_COLA", job.get("codigo_estado").getAsString());
            JsonObject estado = null;
            for (int i = 0; i < 60 && (estado == null || estado.get("estado_proceso").getAsInt() < 2); i++) {
                Thread.sleep(500);
                estado = json(api.get("/jobStatus?job_id=" + job.get("job_id").getAsInt(), "Authorization", "Bearer " + token));
            }
            assertEquals("ENVIADO", estado.get("estado").getAsString(), estado.toString());
            assertTrue(estado.get("track_id").getAsInt() > 0);
        }
        assertEquals(401, api.get("/jobStatus?job_id=1").statusCode());
        assertEquals(400, api.get("/jobStatus?job_id=uno", "Authorization", "Bearer " + token).statusCode());
    }

    @Test
    void trackingDTEyBoletaDanLosConteosDelSii() throws Exception {
        for (String[] caso : new String[][] {{"/sendDTE", "factura33.json", "33", "/trackingDTE"}, {"/sendBOLETA", "boleta39.json", "39", "/trackingBoleta"}}) {
            int trackid = json(api.postJson(caso[0], documento(caso[1], Integer.parseInt(caso[2])).toString())).get("trackid").getAsInt();
            JsonObject estado = json(api.postJson(caso[3], "{\"rutemisor\":\"76543210\",\"dvemisor\":\"3\",\"trackid\":\"" + trackid
                    + "\",\"token\":\"" + token + "\"}"));
            assertEquals(1, estado.get("informados").getAsInt(), estado.toString());
            assertEquals(1, estado.get("aceptados").getAsInt(), estado.toString());
        }
    }

    @Test
    void consultaDTEyBoletaDokYDnk() throws Exception {
        for (String[] caso : new String[][] {{"/sendDTE", "factura33.json", "33", "/consultaDTE"}, {"/sendBOLETA", "boleta39.json", "39", "/consultaBoleta"}}) {
            JsonObject dte = documento(caso[1], Integer.parseInt(caso[2]));
            assertEquals(200, api.postJson(caso[0], dte.toString()).statusCode());
            JsonObject encabezado = encabezado(dte);
            JsonObject consulta = new JsonObject();
            consulta.addProperty("rut_emisor", DatosPrueba.RUT_EMPRESA);
            consulta.addProperty("rut_consultante", DatosPrueba.RUT_USUARIO);
            consulta.addProperty("rut_receptor", encabezado.getAsJsonObject("Receptor").get("RUTRecep").getAsString());
            consulta.addProperty("tipoDte", caso[2]);
            consulta.addProperty("folioDte", encabezado.getAsJsonObject("IdDoc").get("Folio").getAsString());
            consulta.addProperty("fechaEmisionDte", encabezado.getAsJsonObject("IdDoc").get("FchEmis").getAsString());
            consulta.addProperty("montoDte", encabezado.getAsJsonObject("Totales").get("MntTotal").getAsString());
            consulta.addProperty("token", token);
            assertEquals("DOK", json(api.postJson(caso[3], consulta.toString())).get("estado").getAsString());
            consulta.addProperty("montoDte", "1");
            assertEquals("DNK", json(api.postJson(caso[3], consulta.toString())).get("estado").getAsString());
        }
    }

    @Test
    void getDTEEIntercambioDevuelvenElEnvioGuardado() throws Exception {
        JsonObject factura = documento("factura33.json", 33);
        int trackid = json(api.postJson("/sendDTE", factura.toString())).get("trackid").getAsInt();
        String pedido = "{\"tipoDTE\":33,\"rutEmisor\":\"" + DatosPrueba.RUT_EMPRESA + "\",\"folioDTE\":"
                + encabezado(factura).getAsJsonObject("IdDoc").get("Folio").getAsString() + ",\"track_id\":" + trackid + ",\"token\":\"" + token + "\"}";
        String envio = new String(Base64.getDecoder().decode(json(api.postJson("/getDTE", pedido)).get("xmlResultado").getAsString()),
                StandardCharsets.ISO_8859_1);
        assertEquals(consultar("SELECT sha256 FROM historial_dte WHERE track_id=?", trackid),
                com.renvania.appdte.utils.HashUtil.sha256(envio.getBytes(StandardCharsets.ISO_8859_1)));
        JsonObject intercambio = json(api.postJson("/intercambio", pedido));
        String copia = new String(Base64.getDecoder().decode(intercambio.get("xmlFirmado").getAsString()), StandardCharsets.ISO_8859_1);
        assertTrue(copia.contains("<EnvioDTE") && copia.contains("ID=\"SetDoc\""), copia);
        String idDocumento = "F" + encabezado(factura).getAsJsonObject("IdDoc").get("Folio").getAsString() + "T33";
        assertTrue(copia.contains("ID=\"" + idDocumento + "\""), copia);
    }

    @Test
    void getEnLaApiLlevaALaDocumentacion() throws Exception {
        HttpResponse<String> respuesta = api.get("/sendDTE");
        assertEquals(302, respuesta.statusCode());
        assertTrue(respuesta.headers().firstValue("Location").orElseThrow().endsWith("docs"));
        String docs = api.get("/docs/").body();
        for (String endpoint : new String[] {"/login", "/sendDTE", "/sendBOLETA", "/batchDTE", "/jobStatus", "/trackingDTE",
                "/consultaDTE", "/consultaBoleta", "/getDTE", "/intercambio"}) {
            assertTrue(docs.contains(endpoint), endpoint);
        }
    }
}
