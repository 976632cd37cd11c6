// SiiStandIn: a small working stand-in of the SII web services, for development and tests. It is NOT the SII
// (Chile's tax service, which these machines cannot reach). It answers only the calls the project's SII clients
// make (DTE SOAP services and upload, boleta API), keeps its state in memory and computes every answer from what it
// was sent: seeds are issued and used once, a token needs a signed seed whose signature verifies, an upload needs a
// token and an envío whose SetDoc signature verifies, each DTE's own signature decides whether it is accepted, and
// status queries compare with what was received. Nothing is kept between runs.
// Run: java stubs/SiiStandIn.java [port]   (default 8090; JDK only)

import com.sun.net.httpserver.*;

import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import java.util.stream.Collectors;

import javax.xml.crypto.*;
import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.*;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class SiiStandIn {

    /** A DTE received: its key fields and whether its own signature verified. */
    record Dte(String emisor, String tipo, String folio, String receptor, String fecha, String monto, boolean firmaOk) {}

    record Envio(String rutEmisor, String rutEnvia, String fecha, List<Dte> dtes) {}

    /** A refused request: SII code and glosa. */
    static class Rechazo extends Exception {
        final String codigo;
        Rechazo(String codigo, String glosa) { super(glosa); this.codigo = codigo; }
    }

    static final SecureRandom AZAR = new SecureRandom();
    static final Map<String, String> semillas = new ConcurrentHashMap<>(); // unused seed -> "DTE" | "BOL"
    static final Map<String, String> tokens = new ConcurrentHashMap<>();   // token -> "DTE" | "BOL"
    static final Map<Long, Envio> envios = new ConcurrentHashMap<>();
    static final Map<String, Dte> recibidos = new ConcurrentHashMap<>();   // emisor|tipo|folio -> accepted DTE
    static final AtomicLong ultimoTrack = new AtomicLong(1000), atencion = new AtomicLong();
    static final XMLSignatureFactory FIRMAS = XMLSignatureFactory.getInstance("DOM");
    static final String BOLETA = "/recursos/v1/boleta.electronica";

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
        servidor.createContext("/", SiiStandIn::atender);
        servidor.setExecutor(Executors.newFixedThreadPool(4));
        servidor.start();
        System.out.println("SII stand-in (not the SII) listening on http://localhost:" + puerto);
    }

    static void atender(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                despachar(ex);
            } catch (Exception e) {
                responder(ex, 400, "text/plain", "bad request: " + e);
            }
        }
    }

    static void despachar(HttpExchange ex) throws Exception {
        String ruta = ex.getRequestURI().getPath();
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        String cookie = Optional.ofNullable(ex.getRequestHeaders().getFirst("Cookie")).orElse("");
        Matcher m = Pattern.compile("TOKEN=([^;\\s]+)").matcher(cookie);
        String tokenCookie = m.find() ? m.group(1) : null;
        switch (ruta) {
            case "/DTEWS/CrSeed.jws", "/DTEWS/GetTokenFromSeed.jws", "/DTEWS/QueryEstUp.jws", "/DTEWS/QueryEstDte.jws" -> {
                Element op = primerHijo((Element) leer(cuerpo, null).getElementsByTagNameNS("*", "Body").item(0));
                Map<String, String> p = new HashMap<>();
                for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element e) p.put(e.getLocalName(), e.getTextContent().trim());
                }
                String nombre = op.getLocalName();
                String resp = switch (nombre) {
                    case "getSeed" -> respuesta(tag("SEMILLA", semilla("DTE")), tag("ESTADO", "00"));
                    case "getToken" -> token(p.get("pszXml"), "DTE");
                    case "getEstUp" -> estadoEnvio(p, tokenCookie != null ? tokenCookie : p.get("Token"));
                    case "getEstDte" -> estadoDte(p, tokenCookie != null ? tokenCookie : p.get("Token"));
                    default -> throw new IllegalArgumentException("operación desconocida " + nombre);
                };
                responder(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
                        + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns1:" + nombre
                        + "Response xmlns:ns1=\"http://DefaultNamespace\">" + tag(nombre + "Return", resp) + "</ns1:" + nombre
                        + "Response></soapenv:Body></soapenv:Envelope>");
            }
            case "/cgi_dte/UPL/DTEUpload" -> {
                Map<String, String> f = formulario(ex, cuerpo);
                String xml = "<?xml version=\"1.0\" ?><RECEPCIONDTE>" + tag("RUTSENDER", f.get("rutSender") + "-" + f.get("dvSender"))
                        + tag("RUTCOMPANY", f.get("rutCompany") + "-" + f.get("dvCompany")) + tag("FILE", f.get("archivo.nombre"))
                        + tag("TIMESTAMP", ahora());
                try {
                    xml += tag("STATUS", "0") + tag("TRACKID", String.valueOf(recibir(f, tokenCookie, "DTE", "EnvioDTE")));
                } catch (Rechazo r) {
                    xml += tag("STATUS", r.codigo) + "<DETAIL>" + tag("ERROR", r.getMessage()) + "</DETAIL>";
                }
                responder(ex, 200, "text/xml; charset=utf-8", xml + "</RECEPCIONDTE>");
            }
            case BOLETA + ".semilla" -> responder(ex, 200, "application/xml",
                    respuesta(tag("SEMILLA", semilla("BOL")), tag("ESTADO", "00")));
            case BOLETA + ".token" -> responder(ex, 200, "application/xml", token(new String(cuerpo, StandardCharsets.UTF_8), "BOL"));
            case BOLETA + ".envio" -> {
                Map<String, String> f = formulario(ex, cuerpo);
                try {
                    long track = recibir(f, tokenCookie, "BOL", "EnvioBOLETA");
                    Envio e = envios.get(track);
                    responder(ex, 200, "application/json", "{\"rut_emisor\":" + q(e.rutEmisor) + ",\"rut_envia\":" + q(e.rutEnvia)
                            + ",\"trackid\":" + track + ",\"fecha_recepcion\":" + q(e.fecha) + ",\"estado\":\"REC\",\"file\":"
                            + q(f.get("archivo.nombre")) + "}");
                } catch (Rechazo r) {
                    responder(ex, r.codigo.equals("5") ? 401 : 400, "application/json", "{\"error\":" + q(r.getMessage()) + "}");
                }
            }
            default -> {
                if (!ruta.startsWith(BOLETA)) {
                    responder(ex, 404, "text/plain", "no such service: " + ruta);
                } else if (!"BOL".equals(tokens.get(String.valueOf(tokenCookie)))) {
                    responder(ex, 401, "application/json", "{\"error\":\"token no valido\"}");
                } else if (ruta.startsWith(BOLETA + ".envio/")) {
                    estadoEnvioBoleta(ex, ruta.substring(BOLETA.length() + 7));
                } else if (ruta.endsWith("/estado")) {
                    estadoBoleta(ex, ruta.substring(BOLETA.length() + 1, ruta.length() - 7));
                } else {
                    responder(ex, 404, "text/plain", "no such service: " + ruta);
                }
            }
        }
    }

    static String semilla(String tipo) {
        String s = String.format("%012d", AZAR.nextLong(1_000_000_000_000L));
        semillas.put(s, tipo);
        return s;
    }

    /** Token for a signed seed whose signature verifies and whose seed is known and unused. */
    static String token(String semillaFirmada, String tipo) {
        try {
            Document doc = leer(String.valueOf(semillaFirmada).getBytes(StandardCharsets.UTF_8), "UTF-8");
            NodeList sem = doc.getElementsByTagNameNS("*", "Semilla");
            if (!"getToken".equals(doc.getDocumentElement().getLocalName()) || sem.getLength() != 1) {
                throw new Rechazo("-07", "Error: documento getToken sin Semilla");
            }
            Element firma = firmaHija(doc.getDocumentElement());
            if (firma == null || !verifica(firma, true)) throw new Rechazo("-03", "Error: firma de la semilla no valida");
            if (!semillas.remove(sem.item(0).getTextContent().trim(), tipo)) {
                throw new Rechazo("-02", "Error: semilla no existe o ya fue usada");
            }
            String token = new BigInteger(64, AZAR).toString(36).toUpperCase();
            // Tokens are kept until the process stops and never expire here, while tokens issued
            // by the SII are valid only for a limited time, so a client's token renewal is never
            // exercised against this code.
            tokens.put(token, tipo);
            return respuesta(tag("TOKEN", token), tag("ESTADO", "00") + tag("GLOSA", "Token Creado"));
        } catch (Rechazo r) {
            return respuesta("", tag("ESTADO", r.codigo) + tag("GLOSA", r.getMessage()));
        } catch (Exception e) {
            return respuesta("", tag("ESTADO", "-07") + tag("GLOSA", "Error: documento no legible: " + e.getMessage()));
        }
    }

    /** Checks the token and the envío, stores it and returns its track id. */
    static long recibir(Map<String, String> f, String token, String tipo, String raiz) throws Rechazo {
        if (token == null || !tipo.equals(tokens.get(token))) throw new Rechazo("5", "No esta autenticado (token no valido)");
        Document doc;
        try {
            doc = leer(f.get("archivo").getBytes(StandardCharsets.ISO_8859_1), "ISO-8859-1");
        } catch (Exception e) {
            throw new Rechazo("7", "El archivo no es XML: " + e.getMessage());
        }
        if (!raiz.equals(doc.getDocumentElement().getLocalName())) throw new Rechazo("7", "El archivo no es un " + raiz);
        Element firma = firmaHija(doc.getDocumentElement());
        if (firma == null || !verifica(firma, false)) throw new Rechazo("8", "La firma del envio (SetDoc) no es valida");
        List<Dte> dtes = new ArrayList<>();
        NodeList lista = doc.getElementsByTagNameNS("*", "DTE");
        for (int i = 0; i < lista.getLength(); i++) {
            Element d = (Element) lista.item(i);
            Element fd = firmaHija(d);
            Dte dte = new Dte(valor(d, "RUTEmisor"), valor(d, "TipoDTE"), valor(d, "Folio"), valor(d, "RUTRecep"),
                    valor(d, "FchEmis"), valor(d, "MntTotal"), fd != null && verifica(fd, false));
            dtes.add(dte);
            if (dte.firmaOk) recibidos.put(dte.emisor.toUpperCase() + "|" + dte.tipo + "|" + dte.folio, dte);
        }
        long track = ultimoTrack.incrementAndGet();
        envios.put(track, new Envio(f.get("rutCompany") + "-" + f.get("dvCompany"), f.get("rutSender") + "-" + f.get("dvSender"), ahora(), dtes));
        return track;
    }

    static Map<String, List<Dte>> porTipo(Envio e) {
        return e.dtes.stream().collect(Collectors.groupingBy(Dte::tipo, TreeMap::new, Collectors.toList()));
    }

    static String estadoEnvio(Map<String, String> p, String token) {
        if (!"DTE".equals(tokens.get(String.valueOf(token)))) return respuesta("", tag("ESTADO", "003") + tag("GLOSA", "TOKEN NO EXISTE"));
        Envio e = envios.get(Long.parseLong(p.get("TrackId").replaceFirst("^0+(?=.)", "")));
        if (e == null || !e.rutEmisor.equalsIgnoreCase(p.get("RutCompania") + "-" + p.get("DvCompania"))) {
            return respuesta("", tag("TRACKID", p.get("TrackId")) + tag("ESTADO", "-11") + tag("GLOSA", "TRACKID NO EXISTE"));
        }
        StringBuilder cuerpo = new StringBuilder();
        porTipo(e).forEach((tipo, dtes) -> {
            // Every DTE whose own signature verifies counts as accepted and reparos are always
            // reported as 0, here and in the boleta statistics below, whereas the SII can accept a
            // document with reparos.
            long ok = dtes.stream().filter(Dte::firmaOk).count();
            cuerpo.append(tag("TIPO_DOCTO", tipo)).append(tag("INFORMADOS", "" + dtes.size())).append(tag("ACEPTADOS", "" + ok))
                    .append(tag("RECHAZADOS", "" + (dtes.size() - ok))).append(tag("REPAROS", "0"));
        });
        // An envío is reported as processed (EPR) on the first query after upload; the SII
        // processes envíos asynchronously, so a query made soon after uploading there can return
        // an earlier state.
        return respuesta(cuerpo.toString(), tag("TRACKID", p.get("TrackId")) + tag("ESTADO", "EPR") + tag("GLOSA", "Envio Procesado"));
    }

    static void estadoEnvioBoleta(HttpExchange ex, String id) throws IOException {
        String[] r = id.split("-");
        Envio e = r.length == 3 && r[2].matches("\\d+") ? envios.get(Long.parseLong(r[2])) : null;
        if (e == null || !e.rutEmisor.equalsIgnoreCase(r[0] + "-" + r[1])) {
            responder(ex, 404, "application/json", "{\"error\":\"trackid no existe\"}");
            return;
        }
        StringJoiner estad = new StringJoiner(",", "[", "]"), rech = new StringJoiner(",", "[", "]");
        porTipo(e).forEach((tipo, dtes) -> {
            long ok = dtes.stream().filter(Dte::firmaOk).count();
            estad.add("{\"tipo\":" + q(tipo) + ",\"informados\":" + dtes.size() + ",\"aceptados\":" + ok + ",\"rechazados\":"
                    + (dtes.size() - ok) + ",\"reparos\":0}");
        });
        for (Dte d : e.dtes) {
            if (!d.firmaOk) rech.add("{\"tipo\":" + q(d.tipo) + ",\"folio\":" + q(d.folio) + ",\"estado\":\"RCH\",\"descripcion\":"
                    + "\"Boleta rechazada\",\"error\":[{\"seccion\":\"DTE\",\"linea\":0,\"nivel\":1,\"codigo\":\"SIG-1\","
                    + "\"descripcion\":\"Firma del documento no valida\",\"detalle\":null}]}");
        }
        responder(ex, 200, "application/json", "{\"rut_emisor\":" + q(e.rutEmisor) + ",\"rut_envia\":" + q(e.rutEnvia) + ",\"trackid\":"
                + r[2] + ",\"fecha_recepcion\":" + q(e.fecha) + ",\"estado\":\"EPR\",\"estadistica\":" + estad
                + ",\"detalle_rep_rech\":" + rech + "}");
    }

    /** DOK / DNK / FAU and its glosa: the received DTE matched on emisor, tipo, folio, then receptor, date, amount. */
    static String[] comparar(String emisor, String tipo, String folio, String receptor, String fecha, String monto) {
        // Only DOK, DNK or FAU can come out of this comparison, whereas the SII's own DTE status
        // query has further outcomes.
        Dte d = recibidos.get(emisor.toUpperCase() + "|" + tipo + "|" + folio);
        if (d == null) return new String[]{"FAU", "Documento No Recibido por el SII", ""};
        List<String> difieren = new ArrayList<>();
        if (!receptor.equalsIgnoreCase(d.receptor)) difieren.add("receptor");
        if (!fecha.equals(d.fecha)) difieren.add("fecha de emision");
        try {
            if (new BigDecimal(monto).compareTo(new BigDecimal(d.monto)) != 0) difieren.add("monto");
        } catch (RuntimeException e) {
            difieren.add("monto");
        }
        return difieren.isEmpty() ? new String[]{"DOK", "Documento Recibido por el SII. Datos Coinciden con los Registrados", ""}
                : new String[]{"DNK", "Documento Recibido por el SII pero Datos NO Coinciden con los registrados",
                        "No coincide: " + String.join(", ", difieren)};
    }

    static String estadoDte(Map<String, String> p, String token) {
        if (!"DTE".equals(tokens.get(String.valueOf(token)))) return respuesta("", tag("ESTADO", "003") + tag("GLOSA", "TOKEN NO EXISTE"));
        String f = String.valueOf(p.get("FechaEmisionDte"));
        String fecha = f.length() == 8 ? f.substring(4) + "-" + f.substring(2, 4) + "-" + f.substring(0, 2) : f;
        String[] r = comparar(p.get("RutCompania") + "-" + p.get("DvCompania"), p.get("TipoDte"), p.get("FolioDte"),
                p.get("RutReceptor") + "-" + p.get("DvReceptor"), fecha, p.get("MontoDte"));
        return respuesta("", tag("ESTADO", r[0]) + tag("GLOSA_ESTADO", r[1]) + tag("ERR_CODE", r[0].equals("DNK") ? "1" : "0")
                + tag("GLOSA_ERR", r[2]) + tag("NUM_ATENCION", atencion.incrementAndGet() + " ( " + ahora() + " )"));
    }

    static void estadoBoleta(HttpExchange ex, String id) throws IOException {
        String[] r = id.split("-");
        Map<String, String> q = new HashMap<>();
        for (String par : Optional.ofNullable(ex.getRequestURI().getRawQuery()).orElse("").split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        if (r.length != 4) {
            responder(ex, 400, "application/json", "{\"error\":\"se espera rut-dv-tipo-folio\"}");
            return;
        }
        String f = String.valueOf(q.get("fechaEmision")); // dd-MM-yyyy
        String fecha = f.length() == 10 ? f.substring(6) + "-" + f.substring(3, 5) + "-" + f.substring(0, 2) : f;
        String[] e = comparar(r[0] + "-" + r[1], r[2], r[3], q.get("rut_receptor") + "-" + q.get("dv_receptor"), fecha, q.get("monto"));
        responder(ex, 200, "application/json", "{\"estado\":" + q(e[0]) + ",\"descripcion\":" + q(e[2].isEmpty() ? e[1] : e[1] + ". " + e[2]) + "}");
    }

    /** Verifies a ds:Signature with the single key its KeyInfo carries (KeyValue and certificate must agree). */
    static boolean verifica(Element firma, boolean documentoEntero) {
        try {
            DOMValidateContext ctx = new DOMValidateContext(new KeySelector() {
                public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext c) throws KeySelectorException {
                    Map<String, PublicKey> claves = new HashMap<>();
                    for (Object o : ki == null ? List.of() : ki.getContent()) {
                        try {
                            if (o instanceof KeyValue kv) claves.put(Base64.getEncoder().encodeToString(kv.getPublicKey().getEncoded()), kv.getPublicKey());
                        } catch (KeyException e) {
                            throw new KeySelectorException(e);
                        }
                        if (o instanceof X509Data xd) for (Object c2 : xd.getContent()) {
                            if (c2 instanceof X509Certificate x) claves.put(Base64.getEncoder().encodeToString(x.getPublicKey().getEncoded()), x.getPublicKey());
                        }
                    }
                    if (claves.size() != 1) throw new KeySelectorException("KeyInfo sin una clave unica");
                    Key k = claves.values().iterator().next();
                    return () -> k;
                }
            }, firma);
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // the SII still signs with SHA-1
            XMLSignature sig = FIRMAS.unmarshalXMLSignature(ctx);
            return sig.validate(ctx) && (!documentoEntero || ((Reference) sig.getSignedInfo().getReferences().get(0)).getURI().isEmpty());
        } catch (Exception e) {
            return false;
        }
    }

    static Document leer(byte[] xml, String codificacion) throws Exception {
        DocumentBuilderFactory fab = DocumentBuilderFactory.newInstance();
        fab.setNamespaceAware(true);
        fab.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        InputSource in = new InputSource(new ByteArrayInputStream(xml));
        if (codificacion != null) in.setEncoding(codificacion);
        Document doc = fab.newDocumentBuilder().parse(in);
        NodeList todos = doc.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Element e = (Element) todos.item(i);
            if (e.hasAttribute("ID")) e.setIdAttribute("ID", true);
        }
        return doc;
    }

    static Element firmaHija(Element padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && "Signature".equals(e.getLocalName()) && XMLSignature.XMLNS.equals(e.getNamespaceURI())) return e;
        }
        return null;
    }

    static Element primerHijo(Element padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) return e;
        throw new IllegalArgumentException("SOAP Body vacio");
    }

    static String valor(Element e, String nombre) {
        NodeList l = e.getElementsByTagNameNS("*", nombre);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /** multipart/form-data fields; the file's content under its field name and its filename under name + ".nombre". */
    static Map<String, String> formulario(HttpExchange ex, byte[] cuerpo) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) throw new IllegalArgumentException("se espera multipart/form-data");
        Map<String, String> campos = new HashMap<>();
        for (String parte : new String(cuerpo, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int i = parte.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String cabecera = parte.substring(0, i);
            Matcher n = Pattern.compile("; name=\"([^\"]*)\"").matcher(cabecera), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(cabecera);
            if (!n.find()) continue;
            campos.put(n.group(1), parte.substring(i + 4, parte.endsWith("\r\n") ? parte.length() - 2 : parte.length()));
            if (fn.find()) campos.put(n.group(1) + ".nombre", fn.group(1));
        }
        return campos;
    }

    static String respuesta(String cuerpo, String cabecera) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SII:RESPUESTA xmlns:SII=\"http://www.sii.cl/XMLSchema\"><SII:RESP_BODY>"
                + cuerpo + "</SII:RESP_BODY><SII:RESP_HDR>" + cabecera + "</SII:RESP_HDR></SII:RESPUESTA>";
    }

    static String tag(String nombre, String valor) {
        return "<" + nombre + ">" + String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + nombre + ">";
    }

    static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String ahora() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static void responder(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo.contains("charset") ? tipo : tipo + "; charset=utf-8");
        ex.sendResponseHeaders(estado, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
