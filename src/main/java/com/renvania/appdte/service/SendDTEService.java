/*
 * Turns a JSON request into a signed electronic tax document, uploads it to the SII and records
 * the result. The steps run in a fixed order. First the API token and the issuing company are
 * checked. Then the XML is built, stamped with the CAF, signed at the Documento node, wrapped in
 * an envelope carrying the company's resolution data and signed again at SetDTE. Only after the
 * usage limit check does it fetch an SII token, upload, and register the track ID with the final
 * XML and elapsed time. Every collaborator comes from ServiceFactory or is created inside the
 * call, so this class keeps no state between requests.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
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
 * Servicio para el envió de DTE al SII
 */
public class SendDTEService {

    
    /**
     * Crea el DTE y lo envía al SII, finalmente lo registra en la base de datos
     * @param requestBody representación JSON del DTE
     * @param url URL solicitada
     * @param ip_address ip de donde se realizó la request
     * @return TrackID trackingID del DTE enviado al SII
     * @throws TokenInvalidoException
     * @throws SQLException
     * @throws EmpresaAutorizadaException
     * @throws DTEInvalidoException
     * @throws Exception
     */
    public TrackID sendDTE(String requestBody, String url, String ip_address) throws TokenInvalidoException, SQLException, EmpresaAutorizadaException, DTEInvalidoException, Exception {
        DocumentoService documentoService = new DocumentoService();

        // Taken before parsing, so the stored send time covers the whole pipeline, upload
        // included.
        long start = System.currentTimeMillis();
        // Only EmisorJson gets a custom deserializer; the rest of MainDTEJson is mapped by Gson's
        // default rules.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(EmisorJson.class, new EmisorDeserializer())
                .create();

        MainDTEJson objdte = gson.fromJson(requestBody, MainDTEJson.class);
        System.out.print(gson.toString());
        // The same API token later selects the user's certificate, signing password, RUT and SII
        // token, so it is validated before any of those lookups.
        String valorToken = objdte.getToken();
        // validación del token JWT
        AuthUtils.validarToken(valorToken, url, ip_address);

        EmpresaService empresaService = new EmpresaService();

        DTEJson dteJSON = objdte.getDte();
        DocumentoJSON documentoJSON = dteJSON.getDocumento();
        EncabezadoJson encabezadoJSON = documentoJSON.getEncabezado();
        EmisorJson emisorJSON = encabezadoJSON.getEmisor();

        // The company is checked before any XML is built, so a rejected issuer fails without
        // touching the CAF or the SII.
        empresaService.validaEmpresa(emisorJSON.getRutemisor());

        CreaDTEService creaDTE = ServiceFactory.createDTEService();
        XmlResponse xmlRespuesta = creaDTE.creaDTE(objdte);

        IdDteJson iddte = encabezadoJSON.getIddoc();

        // Both values arrive as strings; a non-numeric folio or type makes parseInt throw
        // NumberFormatException and the send stops here.
        int nro_folio = Integer.parseInt(iddte.getNumdte());
        int codigoSii = Integer.parseInt(iddte.getTipodte());

        int tipo_documentoid = documentoService.getIdTpoDocumentobyCodSII(codigoSii);

        // Type codes 39 and 41 are refused by this operation, after the XML has been generated but
        // before any stamping or signing.
        if( "41".equals(iddte.getTipodte()) || "39".equals(iddte.getTipodte())) {
            throw new DTEInvalidoException("DOCUMENTO NO PERMITIDO EN ESTA OPERACION");
        }

        
        CafService cafService = ServiceFactory.createCafService();
        // The CAF is looked up by issuer RUT, folio and type, and comes back as Base64 text that
        // TimbreDTEImpl decodes as ISO-8859-1.
        String cafBase64  = cafService.getBase64CAF(emisorJSON.getRutemisor(), iddte.getNumdte(), iddte.getTipodte());

        TimbreDTEService timbreService = ServiceFactory.createTimbreDTEService();
        TimbreJSON objTimbreJSON = new TimbreJSON();
        // getXmlResultado is passed on as Base64, which the stamping service decodes before
        // building the stamp.
        objTimbreJSON.setXmlBase64(xmlRespuesta.getXmlResultado());
        objTimbreJSON.setCafBase64(cafBase64);
        String dteTimbrado = timbreService.creaTimbreDTE(objTimbreJSON);
        System.out.print(dteTimbrado);
        // ISO-8859-1 matches the charset the stamping service decoded with, so the characters pass
        // unchanged into the Base64 handed to the signer.
        byte[] bytes = dteTimbrado.getBytes(StandardCharsets.ISO_8859_1);
        
        UsuarioService usuarioService = new UsuarioService();

        String dteEncoded = Base64.getEncoder().encodeToString(bytes);
        String certificadoBase64 = usuarioService.getCertificadoByToken(valorToken);

        FirmaXMLService firmaXML = ServiceFactory.createSignXMLService();

        XMLJson xmlJSON = new XMLJson();
        // Reference id built from folio and type; for example, folio 125 of type 33 gives F125T33.
        String nodoFirma = "F" + iddte.getNumdte() + "T" + iddte.getTipodte();
        String claveFirma = usuarioService.getClaveFirmaByToken(valorToken);
        xmlJSON.setPass_cert(claveFirma);
        xmlJSON.setPfxBase64(certificadoBase64);
        xmlJSON.setXmlBase64(dteEncoded);
        xmlJSON.setNodo_xml("Documento");
        xmlJSON.setId_referencia(nodoFirma);
        // First signature, applied to the Documento node under the reference built above.
        XmlFirmadoResponse xmlFirmado = firmaXML.processDte(xmlJSON);
        String dteFirmado = xmlFirmado.getXmlFirmado();

        EnvioDTEService envioDTE = ServiceFactory.createEnvioDTEService();
        EnvioJson envioJSON = new EnvioJson();
        envioJSON.setXmlBase64(dteFirmado);

        // The company id is needed both to load the resolution data and, later, for the limit
        // check.
        int empresa_id = empresaService.getEmpresaIdByRut(emisorJSON.getRutemisor());
        
        Empresa empresa = empresaService.getEmpresaById(empresa_id);

        // The envelope caption takes the resolution number and date, the issuer RUT and the
        // receiver RUT from the stored company, not from the request.
        envioJSON.setNum_resol(String.valueOf(empresa.getNro_resolucion()));
        envioJSON.setFecha_resol(empresa.getFecha_resolucion());
        envioJSON.setRut_emisor(empresa.getEmpresaRut());
        envioJSON.setRut_receptor_caratula(empresa.getRut_receptor());
        envioJSON.setRut_usuario(usuarioService.getRutByToken(valorToken));
        envioJSON.setTipoDTE(iddte.getTipodte());
        String resultadoEnvio = envioDTE.generaEnvio(envioJSON);
        System.out.print(resultadoEnvio);
        byte[] bytesEnvio = resultadoEnvio.getBytes(StandardCharsets.ISO_8859_1);
        String resultadoBase64 = Base64.getEncoder().encodeToString(bytesEnvio);
        System.out.print(resultadoBase64);

        // xmlJSON is reused for the second signature; the same credentials are set again and only
        // the payload, node and reference change, here to the envelope, SetDTE and SetDoc.
        xmlJSON.setPass_cert(claveFirma);
        xmlJSON.setPfxBase64(certificadoBase64);
        xmlJSON.setXmlBase64(resultadoBase64);
        xmlJSON.setId_referencia("SetDoc");
        xmlJSON.setNodo_xml("SetDTE");
        xmlFirmado = firmaXML.processDte(xmlJSON);

        UploadJson objupload = new UploadJson();
        UploadDTEService uploadService = ServiceFactory.createUploadDTEService();
        objupload.setRut_emisor(empresa.getEmpresaRut());
        objupload.setRut_usuario(usuarioService.getRutByToken(valorToken));
        objupload.setXmlBase64(xmlFirmado.getXmlFirmado());
        // Runs before the SII token is requested and before upload, so an exception here stops the
        // document from being sent.
        documentoService.validaLimite(empresa_id);
        String valorTokenDTE = usuarioService.getTokenDTE(valorToken);
        TrackID objTrackID = uploadService.uploadDTE(valorTokenDTE, objupload);
        long stop = System.currentTimeMillis();
        System.out.println("Tiempo total del documento: " + (stop - start) + " ms");
        // Converts milliseconds to seconds; for example, 2350 ms becomes 2.35.
        double tiempo_envio = (stop - start) / 1000.0;
        RegistroDTE registro = new RegistroDTE();
        // Registration happens only after the upload returns, storing the track ID together with
        // the envelope signed at SetDTE.
        registro.registroDTE(valorToken, objTrackID.getTrackid(),xmlFirmado.getXmlFirmado(), tiempo_envio, nro_folio, tipo_documentoid);

        return objTrackID;
    }
}
