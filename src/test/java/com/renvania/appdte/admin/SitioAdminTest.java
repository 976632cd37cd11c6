package com.renvania.appdte.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvania.appdte.DatosPrueba;
import com.renvania.appdte.ServidorPruebas;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** El sitio de administración por HTTP, contra la aplicación embebida y la base real. */
class SitioAdminTest extends ServidorPruebas {

    private static final String RUT = DatosPrueba.RUT_EMPRESA;
    private static final String HOY = LocalDate.now().toString();
    private int empresaId;
    private int adminId;
    private Navegador admin;

    @BeforeEach
    void preparar() throws Exception {
        limpiarBase();
        empresaId = crearEmpresa(RUT, "EMPRESA DE PRUEBA", 100);
        adminId = crearUsuario("admin", "clave", empresaId, 1, 1);
        admin = new Navegador().login("admin", "clave");
    }

    @Test
    void ingresoYMenu() throws Exception {
        Navegador anonimo = new Navegador();
        redirige(anonimo.get("/"), "/index");
        redirige(anonimo.get("/admin/index"), "/index");
        redirige(anonimo.post("/admin/setPassword", "passwordActual", "x"), "/index");
        contiene(anonimo.get("/index"), "action=\"/authLoginAdmin\"", "name=\"username\"", "name=\"password\"");
        contiene(anonimo.post("/authLoginAdmin", "username", "admin", "password", "mala"), "incorrectos", "href=\"/index\"");
        redirige(anonimo.post("/authLoginAdmin", "username", "admin", "password", "clave"), "/admin/index");
        HttpResponse<String> otraVez = anonimo.post("/authLoginAdmin", "username", "admin", "password", "clave");
        assertTrue(otraVez.headers().firstValue("Set-Cookie").orElse("").startsWith("JSESSIONID="), "nueva sesión al ingresar");
        contiene(admin.get("/admin/index"), ">admin<", "\"/admin/dashboard\"", "\"/admin/adminEmpresa\"", "\"/admin/empresa\"",
                "\"/admin/adminUsuario\"", "\"/admin/adminCAF\"", "\"/admin/historialDTE\"", "\"/admin/historialRequest\"",
                "\"/admin/setPassword\"", "action=\"/admin/uploadCert\"", "name=\"archivo\"", "name=\"claveFirma\"");
    }

    @Test
    void dashboardCuentaElPeriodo() throws Exception {
        contiene(admin.get("/admin/dashboard"), "action=\"dashboard\"", "value=\"" + empresaId + "\"");
        int periodo = periodoActual();
        for (int i = 1; i <= 2; i++) {
            envio(periodo, i);
        }
        for (int i = 1; i <= 3; i++) {
            request(periodo);
        }
        contiene(admin.post("/admin/dashboard", "empresa_id", "" + empresaId),
                "id=\"cantidadDTE\">2<", "id=\"cantidadRequest\">3<", "EMPRESA DE PRUEBA", RUT);
    }

    @Test
    void empresaAjenaNoSeSelecciona() throws Exception {
        String otra = "" + crearEmpresa("77777777-7", "OTRA SPA", 10);
        for (String url : new String[] {"/admin/dashboard", "/admin/adminCAF", "/admin/historialDTE", "/admin/historialRequest"}) {
            HttpResponse<String> r = contiene(admin.post(url, "empresa_id", otra), "no está asignada");
            assertFalse(r.body().contains("OTRA SPA"), url);
        }
        assertEquals("0", consultar("SELECT count(*) FROM periodo WHERE empresa_id=?", otra));
    }

    @Test
    void empresas() throws Exception {
        contiene(admin.get("/admin/adminEmpresa"), RUT, "action=\"/admin/selectEmpresa\"", "value=\"" + empresaId + "\"", "href=\"/admin/empresa\"");
        contiene(admin.get("/admin/empresa"), "action=\"addEmpresa\"", "name=\"empresaRut\"", "/scripts/empresa.js");
        String[] datos = {"empresaRut", "77777777-7", "empresaRaz", "OTRA SPA", "estadoHabilitado", "1", "limite_dte", "50",
            "fecha_resolucion_sii", "2020-01-02", "nro_resolucion_sii", "0", "rut_receptor_caratula", "60803000-K"};
        redirige(admin.post("/admin/addEmpresa", datos), "/admin/empresaok");
        contiene(admin.get("/admin/empresaok"), "correctamente");
        String id = consultar("SELECT empresa_id FROM empresa WHERE empresa_rut='77777777-7' AND limite_dte=50 AND fecha_resolucion_sii='2020-01-02'");
        assertNotNull(id);
        contiene(admin.post("/admin/addEmpresa", con(datos, "empresaRut", "77777777-8")), "Rut Empresa inválido");
        contiene(admin.post("/admin/addEmpresa", con(datos, "empresaRaz", "")), "Debe ingresar razón social");
        contiene(admin.post("/admin/addEmpresa", con(datos, "rut_receptor_caratula", "1-2")), "Rut receptor de carátula inválido");
        contiene(admin.post("/admin/addEmpresa", datos), "ya existe");
        String largo = "R".repeat(201);
        contiene(admin.post("/admin/addEmpresa", con(con(datos, "empresaRut", "88888888-8"), "empresaRaz", largo)), "Data too long");
        assertEquals("2", consultar("SELECT count(*) FROM empresa"));

        contiene(admin.post("/admin/selectEmpresa", "empresa_id", id), "action=\"updateEmpresa\"",
                "value=\"77777777-7\"", "readonly", "value=\"OTRA SPA\"", "value=\"50\"", "value=\"2020-01-02\"", "value=\"60803000-K\"");
        redirige(admin.post("/admin/updateEmpresa", con(con(datos, "empresaRaz", "OTRA NUEVA SPA"), "estadoHabilitado", "0")), "/admin/empresaok");
        assertEquals("OTRA NUEVA SPA 0", consultar("SELECT concat(empresa_raz, ' ', estado_habilitado) FROM empresa WHERE empresa_id=?", id));
        contiene(admin.post("/admin/updateEmpresa", con(datos, "empresaRaz", largo)), "Data too long");
    }

    @Test
    void usuarios() throws Exception {
        contiene(admin.get("/admin/adminUsuario"), "action=\"listUsuarios\"", "value=\"" + empresaId + "\"");
        contiene(admin.post("/admin/listUsuarios", "empresa_id", "" + empresaId), ">admin<", "/scripts/ajax.js",
                "action=\"/admin/addUsuario\"", "action=\"/admin/editarUsuario\"", "data-id=\"" + adminId + "\"");
        String[] datos = {"username", "pedro", "password", "p1", "nombres", "Pedro", "apellidos", "Soto",
            "rut_usuario", "22222222-2", "upload_caf", "1", "delete_caf", "0"};
        redirige(admin.post("/admin/addUsuario", datos), "/admin/usuarioOK");
        contiene(admin.get("/admin/usuarioOK"), "correctamente");
        String id = consultar("SELECT usuario_id FROM usuarios WHERE username='pedro' AND empresa_id=? AND upload_caf=1 AND delete_caf=0", empresaId);
        assertNotNull(id);
        contiene(admin.post("/admin/addUsuario", con(datos, "nombres", "Otro")), "Usuario Existente");
        String largo = "N".repeat(101);
        contiene(admin.post("/admin/addUsuario", con(con(datos, "username", "juan"), "nombres", largo)), "Data too long");
        assertEquals("2", consultar("SELECT count(*) FROM usuarios"));

        contiene(admin.post("/admin/editarUsuario", "usuario_id", id), "action=\"confirmarEditarUsuario\"",
                "value=\"pedro\" readonly", "value=\"Pedro\"", "value=\"22222222-2\"");
        redirige(admin.post("/admin/confirmarEditarUsuario", con(con(datos, "nombres", "Pedro Pablo"), "password", "p2")), "/admin/usuarioOK");
        assertEquals("Pedro Pablo", consultar("SELECT usuario_nombres FROM usuarios WHERE usuario_id=?", id));
        assertEquals(500, admin.post("/admin/confirmarEditarUsuario", con(datos, "nombres", largo)).statusCode());
        new Navegador().login("pedro", "p2");

        contiene(admin.post("/admin/actualizaEstadoUsuario", "usuario_id", id, "estado", "0"), "Estado actualizado");
        assertEquals("0", consultar("SELECT estado FROM usuarios WHERE usuario_id=?", id));
        contiene(new Navegador().post("/authLoginAdmin", "username", "pedro", "password", "p2"), "incorrectos");
        admin.post("/admin/actualizaEstadoUsuario", "usuario_id", id, "estado", "1");
        new Navegador().login("pedro", "p2");
    }

    @Test
    void certificadoGuardaHashYClave() throws Exception {
        byte[] certificado = "certificado p12 de prueba".getBytes(StandardCharsets.UTF_8);
        contiene(admin.subir("/admin/uploadCert", "firma.p12", certificado, Map.of("claveFirma", DatosPrueba.CLAVE_CERTIFICADO)),
                "Certificado cargado");
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(certificado)) + " " + DatosPrueba.CLAVE_CERTIFICADO,
                consultar("SELECT concat(sha256, ' ', claveFirma) FROM usuarios WHERE usuario_id=?", adminId));
        contiene(admin.subir("/admin/uploadCert", "otra.p12", "otro".getBytes(StandardCharsets.UTF_8), Map.of("claveFirma", "c".repeat(201))),
                "Data too long");
    }

    @Test
    void cambioDeClave() throws Exception {
        contiene(admin.get("/admin/setPassword"), "action=\"/admin/setPassword\"", "name=\"passwordActual\"",
                "name=\"passwordNueva\"", "name=\"passwordConfirmacion\"");
        String[][] casos = {{"", "n", "n", "Debe ingresar password actual."}, {"clave", "", "n", "Debe ingresar password nueva."},
            {"clave", "n", "", "Debe ingresar confirmar password nueva."}, {"clave", "n", "m", "no coincide"}};
        for (String[] c : casos) {
            contiene(cambiarClave(c[0], c[1], c[2]), c[3]);
        }
        contiene(cambiarClave("mala", "n", "n"), "La contraseña actual es incorrecta");
        redirige(cambiarClave("clave", "nueva", "nueva"), "/admin/setPassOk");
        contiene(admin.get("/admin/setPassOk"), "correctamente");
        new Navegador().login("admin", "nueva");
        contiene(new Navegador().post("/authLoginAdmin", "username", "admin", "password", "clave"), "incorrectos");
    }

    @Test
    void caf() throws Exception {
        int otra = crearEmpresa("77777777-7", "OTRA", 10);
        crearUsuario("limitado", "l", empresaId, 0, 0);
        Navegador limitado = new Navegador().login("limitado", "l");
        contiene(admin.get("/admin/adminCAF"), "action=\"adminCAF\"");
        contiene(admin.post("/admin/adminCAF", "empresa_id", "" + empresaId), "no tiene CAF", "action=\"/admin/uploadCAF\"", "name=\"archivo\"");
        byte[] caf = DatosPrueba.caf(RUT, 33, 1, 100).xml().getBytes(StandardCharsets.ISO_8859_1);
        contiene(limitado.subir("/admin/uploadCAF", "caf.xml", caf, Map.of()), "no permitida");
        assertEquals("0", consultar("SELECT count(*) FROM CAF"));
        redirige(admin.subir("/admin/uploadCAF", "caf.xml", caf, Map.of()), "/admin/cafOK");
        contiene(admin.subir("/admin/uploadCAF", "otra.xml", DatosPrueba.caf("77777777-7", 33, 1, 50).xml().getBytes(StandardCharsets.ISO_8859_1), Map.of()),
                "CAF INVALIDO");
        assertEquals("1", consultar("SELECT count(*) FROM CAF"));
        String id = consultar("SELECT idCAF FROM CAF WHERE empresa_id=? AND TipoCAF=33 AND Desde=1 AND Hasta=100", empresaId);
        assertNotNull(id);
        contiene(admin.post("/admin/adminCAF", "empresa_id", "" + empresaId), "Factura Electrónica", "name=\"idCAF\" value=\"" + id + "\"");

        contiene(limitado.post("/admin/deleteCAF", "idCAF", id), "no permitida");
        String ajeno = "" + ejecutar("INSERT INTO CAF(empresa_id, TipoDocumentoId, TipoCAF, Desde, Hasta, contenido_caf, sha256) "
                + "SELECT ?, TipoDocumentoId, TipoCAF, Desde, Hasta, contenido_caf, sha256 FROM CAF WHERE idCAF=?", otra, id);
        contiene(admin.post("/admin/deleteCAF", "idCAF", ajeno), "no existe");
        ejecutar("DELETE FROM CAF WHERE idCAF=?", ajeno);
        assertEquals("1", consultar("SELECT count(*) FROM CAF"));
        contiene(admin.post("/admin/deleteCAF", "idCAF", id), "CAF eliminado");
        assertEquals("0", consultar("SELECT count(*) FROM CAF"));
    }

    @Test
    void historialDTE() throws Exception {
        contiene(admin.get("/admin/historialDTE"), "action=\"historialDTE\"");
        contiene(admin.post("/admin/historialDTE", "empresa_id", "" + empresaId), "value=\"" + HOY + "\"",
                "/scripts/HistorialDTE.js", "data-url=\"/admin/resultadoHistorialDTE\"", RUT);
        int periodo = periodoActual();
        for (int i = 1; i <= 25; i++) {
            envio(periodo, i);
        }
        paginas("/admin/resultadoHistorialDTE", 5);
    }

    @Test
    void historialRequest() throws Exception {
        contiene(admin.get("/admin/historialRequest"), "action=\"historialRequest\"");
        contiene(admin.post("/admin/historialRequest", "empresa_id", "" + empresaId), "name=\"fechaInicio\"",
                "data-url=\"/admin/resultadoHistorialRequest\"", RUT);
        int periodo = periodoActual();
        for (int i = 1; i <= 21; i++) {
            request(periodo);
        }
        paginas("/admin/resultadoHistorialRequest", 1);
    }

    @Test
    void scriptsYDocumentacion() throws Exception {
        String[][] scripts = {{"/scripts/ajax.js", "function actualizaEstado"}, {"/scripts/empresa.js", "function validaEmpresa"},
            {"/scripts/HistorialDTE.js", "function cambiarPagina"}};
        for (String[] s : scripts) {
            HttpResponse<String> r = contiene(new Navegador().get(s[0]), s[1]);
            assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("application/javascript"));
        }
        contiene(new Navegador().get("/docs/"), "/sendDTE", "/sendBOLETA", "/jobStatus", "RznSocEmisor", "rut_consultante");
    }

    /** 20 filas por página: BUSCAR, SIG, ANT y un rango sin registros. */
    private void paginas(String url, int enSegunda) throws Exception {
        String p1 = pagina(url, HOY, "1", "BUSCAR");
        assertTrue(p1.contains("Página 1 de 2") && p1.contains("cambiarPagina('SIG')") && p1.contains("id=\"paginaActual\" value=\"1\""), p1);
        assertEquals(20, filas(p1));
        String p2 = pagina(url, HOY, "1", "SIG");
        assertTrue(p2.contains("Página 2 de 2") && p2.contains("value=\"2\""), p2);
        assertEquals(enSegunda, filas(p2));
        assertTrue(pagina(url, HOY, "2", "ANT").contains("Página 1 de 2"));
        assertTrue(pagina(url, "2000-01-01", "1", "BUSCAR").contains("No existen"));
    }

    private String pagina(String url, String fecha, String actual, String acc) throws Exception {
        return contiene(admin.post(url, "fechaInicio", fecha, "fechaFin", fecha, "paginaActual", actual, "ACC", acc)).body();
    }

    private static int filas(String html) {
        return html.split("<tr>", -1).length - 2; // sin la fila de encabezado
    }

    private HttpResponse<String> cambiarClave(String actual, String nueva, String confirmacion) throws Exception {
        return admin.post("/admin/setPassword", "passwordActual", actual, "passwordNueva", nueva, "passwordConfirmacion", confirmacion);
    }

    private int periodoActual() throws Exception {
        return ejecutar("INSERT INTO periodo(empresa_id, periodo) VALUES (?,?)", empresaId, YearMonth.now().toString());
    }

    private void envio(int periodo, int folio) throws Exception {
        ejecutar("INSERT INTO historial_dte(empresa_id, periodo_id, fecha_envio, hora_envio, usuario_id, track_id, tiempo_envio, "
                + "FolioDTE, TipoDocumentoId) VALUES (?,?,?,'10:00:00',?,?,1.5,?,1)", empresaId, periodo, HOY, adminId, 1000 + folio, folio);
    }

    private void request(int periodo) throws Exception {
        ejecutar("INSERT INTO historial_endpoint(empresa_id, periodo_id, fecha_creacion, hora_creacion, usuario_id, endpoint, ip_address) "
                + "VALUES (?,?,?,'10:00:00',?,'/sendDTE','127.0.0.1')", empresaId, periodo, HOY, adminId);
    }

    private static String[] con(String[] pares, String nombre, String valor) {
        String[] copia = pares.clone();
        for (int i = 0; i < copia.length; i += 2) {
            if (copia[i].equals(nombre)) {
                copia[i + 1] = valor;
            }
        }
        return copia;
    }

    private static void redirige(HttpResponse<String> r, String destino) {
        assertEquals(302, r.statusCode(), r.body());
        assertEquals(destino, r.uri().resolve(r.headers().firstValue("Location").orElse("")).getPath());
    }

    private static HttpResponse<String> contiene(HttpResponse<String> r, String... partes) {
        assertEquals(200, r.statusCode(), r.body());
        for (String parte : partes) {
            assertTrue(r.body().contains(parte), () -> "Falta «" + parte + "» en:\n" + r.body());
        }
        return r;
    }
}
