package com.renvania.appdte.service;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.CafException;
import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.DTEJson;
import com.renvania.appdte.json.DocumentoJSON;
import com.renvania.appdte.json.EmisorDeserializer;
import com.renvania.appdte.json.EmisorJson;
import com.renvania.appdte.json.EncabezadoJson;
import com.renvania.appdte.json.EnvioJson;
import com.renvania.appdte.json.IdDteJson;
import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.TimbreJSON;
import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.json.UploadJson;
import com.renvania.appdte.json.XMLJson;
import com.renvania.appdte.json.XmlFirmadoResponse;
import com.renvania.appdte.json.XmlResponse;
import com.renvania.appdte.sii.documentos.DocumentoService;
import com.renvania.appdte.usuarios.UsuarioService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Base64;

/**
 * Runs the whole boleta flow in order: generate, stamp, sign the document, build and sign the
 * envelope, upload, then record.
 */
public class SendBOLETAService {
    
    /**
     * Gestiona el envío de boletas electrónicas al Servicio de Impuestos
     * Internos (SII) siguiendo el flujo completo de generación, firma, envío y
     * registro.
     * 
     * @param requestBody String con el JSON que contiene la información del
     *                    documento a emitir
     * @param url         String con la URL de origen de la petición
     * @param ip_address  String con la dirección IP del cliente
     * @return TrackID JSON con el Track ID del envío
     * @throws CafException              Si hay errores al obtener el CAF
     * @throws TokenInvalidoException    Si el token de autenticación es inválido
     * @throws SQLException              Si hay errores de base de datos
     * @throws EmpresaAutorizadaException Si la empresa no está autorizada
     * @throws DTEInvalidoException      Si el tipo de documento no es 39 ni 41
     * @throws Exception                 Para otras excepciones generales
     */
    public TrackID sendBOLETA(String requestBody, String url, String ip_address) throws CafException, TokenInvalidoException, SQLException, EmpresaAutorizadaException, DTEInvalidoException, Exception {
        // Only EmisorJson goes through EmisorDeserializer. All other types use Gson's default
        // mapping.
        Gson gson = new GsonBuilder().registerTypeAdapter(EmisorJson.class, new EmisorDeserializer()).create();
        MainDTEJson objdte = gson.fromJson(requestBody, MainDTEJson.class);
        System.out.print(gson.toString());
        String valorToken = objdte.getToken();
        // The token is validated before any lookup or generation, and the same token later selects
        // the certificate, key and RUT.
        AuthUtils.validarToken(valorToken, url, ip_address);        
        EmpresaService empresaService = new EmpresaService();
        //TIEMPO INICIAL DEL ASIENTO
        long start = System.currentTimeMillis();
        DTEJson dteJSON = objdte.getDte();
        DocumentoJSON documentoJSON = dteJSON.getDocumento();
        //ENCABEZADO
        EncabezadoJson encabezadoJSON = documentoJSON.getEncabezado();
        //EMISOR
        EmisorJson emisorJSON = encabezadoJSON.getEmisor();
        //SE VALIDA QUE EL EMISOR EXISTA
        empresaService.validaEmpresa(emisorJSON.getRutemisor());
        ///////////// GENERA DTE ///////////////
        CreaBoletaService creaBOLETA = ServiceFactory.createBoletaService();
        // Generation and the type-id lookup run before the 39/41 check below, so a disallowed type
        // still reaches them before being rejected.
        XmlResponse xmlRespuesta = creaBOLETA.creaBOLETA(objdte);
        //FOLIO Y TIPO DTE
        IdDteJson iddte = encabezadoJSON.getIddoc();
        // Numdte and Tipodte must be numeric strings. Otherwise parseInt throws
        // NumberFormatException before any CAF is fetched.
        int nro_folio = Integer.parseInt(iddte.getNumdte());
        int codigoSii = Integer.parseInt(iddte.getTipodte());
        // SERVICIO PARA OBTENER TIPO DE DOCUMENTO
        DocumentoService documentoService = new DocumentoService();
        //ID TIPO DOCUMENTO SEGUN CODIGO SII
        int tipo_documentoid = documentoService.getIdTpoDocumentobyCodSII(codigoSii);
        // This compares the raw string, so "039" parses to 39 above but is rejected here.
        if (!"39".equals(iddte.getTipodte()) && !"41".equals(iddte.getTipodte())) {
            throw new DTEInvalidoException("DOCUMENTO NO PERMITIDO EN ESTA OPERACION"); 
        }
        CafService cafService = ServiceFactory.createCafService();
        // The CAF is looked up by emisor RUT, folio and type, using the request's string values.
        String cafBase64 = cafService.getBase64CAF(emisorJSON.getRutemisor(), iddte.getNumdte(), iddte.getTipodte());
        TimbreDTEService timbreService = ServiceFactory.createTimbreDTEService();
        // TIMBRAR
        TimbreJSON objTimbreJSON = new TimbreJSON();
        // The timbre is applied to the generated XML, still in Base64, together with the CAF. The
        // stamped result comes back as text and is re-encoded as ISO-8859-1 below.
        objTimbreJSON.setXmlBase64(xmlRespuesta.getXmlResultado());
        objTimbreJSON.setCafBase64(cafBase64);
        String dteTimbrado = timbreService.creaTimbreDTE(objTimbreJSON);        
        System.out.print(dteTimbrado);
        byte[] bytes = dteTimbrado.getBytes(StandardCharsets.ISO_8859_1);
        //OBTIENE CLASES DE SERVICIO USUARIO
        UsuarioService usuarioService = new UsuarioService();
        String dteEncoded = Base64.getEncoder().encodeToString(bytes);
        //OBTIENE CERTIFICADO
        String certificadoBase64 = usuarioService.getCertificadoByToken(valorToken);
        //SERVICIO DE FIRMA
        FirmaXMLService firmaXML = ServiceFactory.createSignXMLService();
        XMLJson xmlJSON = new XMLJson();
        //ID INTERNO SEGUN DTE
        String nodoFirma = "F" + iddte.getNumdte() + "T" + iddte.getTipodte();
        //OBTIENE CLAVE FIRMA
        String claveFirma = usuarioService.getClaveFirmaByToken(valorToken);
        xmlJSON.setPass_cert(claveFirma);
        xmlJSON.setPfxBase64(certificadoBase64);
        xmlJSON.setXmlBase64(dteEncoded);
        xmlJSON.setNodo_xml("Documento");
        // The Id reference is "F" + folio + "T" + type. For example, folio 125 and type 39 give
        // "F125T39".
        xmlJSON.setId_referencia(nodoFirma);        
        // FIRMA DOCUMENTO TIMBRADO        
        XmlFirmadoResponse xmlFirmado = firmaXML.processDte(xmlJSON);
        //OBTIENE DTE XML FIRMADO
        String dteFirmado = xmlFirmado.getXmlFirmado();
        /***********************          
         * ENVIA DTE
         ***********************/
        EnvioBoletaService envioBOLETA = ServiceFactory.createEnvioBoletaService();
        //DTE FIRMADO EN BASE64
        EnvioJson envioJSON = new EnvioJson();
        // The signed document is passed exactly as the signer returned it, with no extra Base64
        // step.
        envioJSON.setXmlBase64(dteFirmado);
        //DATOS PARA EL ENVIO DTE
        int empresa_id = empresaService.getEmpresaIdByRut(emisorJSON.getRutemisor());
        //obtengo datos de la empresa
        Empresa empresa = empresaService.getEmpresaById(empresa_id);
        //RELLENA LOS DATOS
        envioJSON.setNum_resol(String.valueOf(empresa.getNro_resolucion()));
        envioJSON.setFecha_resol(empresa.getFecha_resolucion());
        //RUT EMISOR DE LA EMPRESA REGISTRADO
        envioJSON.setRut_emisor(empresa.getEmpresaRut());
        //RUT RECEPTOR DE LA CARATULA SEGUN LA EMPRESA
        envioJSON.setRut_receptor_caratula(empresa.getRut_receptor());
        //RELLENO DATOS DEL USUARIO
        envioJSON.setRut_usuario(usuarioService.getRutByToken(valorToken));
        //RELLENO DATOS DEL DTE        
        envioJSON.setTipoDTE(iddte.getTipodte());          
        //ARMA XML ENVIO
        String resultadoEnvio = envioBOLETA.generaEnvio(envioJSON);
        System.out.print(resultadoEnvio);
        //CODIFICA EL RESULTADO EN BASE64
        byte[] bytesEnvio = resultadoEnvio.getBytes(StandardCharsets.ISO_8859_1);
        String resultadoBase64 = Base64.getEncoder().encodeToString(bytesEnvio);  
        System.out.print(resultadoBase64);
        //RELLENO OBJETO PARA FIRMAR XML ENVIO
        xmlJSON.setPass_cert(claveFirma);
        // The same XMLJson is reused. Every field is set again, switching to node SetDTE and Id
        // SetDoc for the envelope signature.
        xmlJSON.setPfxBase64(certificadoBase64);
        xmlJSON.setXmlBase64(resultadoBase64);
        xmlJSON.setId_referencia("SetDoc");
        xmlJSON.setNodo_xml("SetDTE");
        //FIRMA ENVIO EN BASE 64
        xmlFirmado = firmaXML.processDte(xmlJSON);
        //OBJETO PARA SUBIR BOLETA
        UploadJson objupload = new UploadJson();
        //SERVICIO PARA ENVIAR BOLETAS
        UploadBoletaService uploadService = ServiceFactory.createUploadBoletaService();
        //RUT EMISOR DE LA EMPRESA REGISTRADO
        objupload.setRut_emisor(empresa.getEmpresaRut());
        objupload.setRut_usuario(usuarioService.getRutByToken(valorToken));
        // What gets uploaded is the signed envelope, not the single signed document.
        objupload.setXmlBase64(xmlFirmado.getXmlFirmado());
        //VALIDA CANTIDAD DE DTE
        documentoService.validaLimite(empresa_id);
        //SE OBTIENE TOKEN BOLETA
        String valorTokenBoleta = usuarioService.getTokenBOLETA(valorToken);
        //SUBE BOLETA y RETORNA TRACK
        TrackID trackid =  uploadService.uploadBoleta(valorTokenBoleta, objupload);
        // The elapsed time runs from just after token validation through the upload and excludes
        // registration.
        long stop = System.currentTimeMillis();
        //TIEMPO TOTAL DE PROCESO
        System.out.println("Tiempo total del documento: " + (stop - start) + " ms");
        // Converts to seconds: for example, 2350 ms gives 2.35.
        double tiempo_envio = (stop - start) / 1000.0;
        //REGISTRA EL DTE EN BASE DE DATOS
        RegistroDTE registro = new RegistroDTE();
        // This runs only after the upload returns a track id. If registration fails, the boleta
        // has already been sent.
        registro.registroDTE(valorToken, trackid.getTrackid(),xmlFirmado.getXmlFirmado(), tiempo_envio, nro_folio, tipo_documentoid);
        return trackid;
    }
}
