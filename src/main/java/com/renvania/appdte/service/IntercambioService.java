package com.renvania.appdte.service;

import com.renvania.appdte.empresa.Empresa;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.EnvioJson;
import com.renvania.appdte.json.GetDTEJson;
import com.renvania.appdte.json.XMLJson;
import com.renvania.appdte.json.XmlFirmadoResponse;
import com.renvania.appdte.json.XmlResponse;
import com.renvania.appdte.sii.documentos.DocumentoService;
import com.renvania.appdte.usuarios.UsuarioService;
import com.renvania.appdte.utils.InterCambioDTE;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds an exchange envelope from a DTE that was already issued and returns the whole signing
 * response as JSON.
 */
public class IntercambioService {

    /**
     * Método para procesar intercambio DTE.
     * Obtiene el DTE, arma el envío y lo devuelve firmado como JSON.
     */
    public String dteIntercambio(String requestBody, String url, String ip_address) 
        throws EmpresaAutorizadaException, TokenInvalidoException, Exception {
        //OBTIENE SERVICIO USUARIO
        UsuarioService usuarioService = new UsuarioService();
        //PARSEO DTE JSON 
        Gson gson = new Gson();
        GetDTEJson requestJSON = gson.fromJson(requestBody, GetDTEJson.class);
        String valorToken = requestJSON.getToken();
        //VALIDA SI TOKEN ESTA ACTIVO        
        AuthUtils.validarToken(valorToken, url, ip_address);
        // This runs only after the token check above, so no DTE or company data is fetched for a
        // rejected token.
        DocumentoService documentoService = new DocumentoService();
        //OBTIENE XML DTE
        XmlResponse respuesta = documentoService.getDTE(requestJSON.getTipoDTE(), requestJSON.getRutEmisor(), requestJSON.getFolioDTE(), requestJSON.getTrack_id(), requestJSON.getToken(), url, ip_address);
        String dteBase64 = respuesta.getXmlResultado();
        // getXmlResultado must be valid Base64. ISO-8859-1 is used here and for every re-encoding
        // below, so each byte maps to one char and back without change.
        byte[] decodedBytes = Base64.getDecoder().decode(dteBase64);
        String decodedString = new String(decodedBytes, "ISO-8859-1");
        InterCambioDTE intercambioDTE = new InterCambioDTE();
        String string_DTE = intercambioDTE.getDTE(decodedString);
        String dteFirmado = Base64.getEncoder().encodeToString(string_DTE.getBytes(StandardCharsets.ISO_8859_1));
        EmpresaService empresaService = new EmpresaService();
        EnvioDTEService envioDTE = ServiceFactory.createEnvioDTEService();
        //PARSEO A JSON
        EnvioJson envioJSON = new EnvioJson();
        envioJSON.setXmlBase64(dteFirmado);
        //OBTIENE ID Y RUT EMPRESA
        int empresa_id = empresaService.getEmpresaIdByRut(requestJSON.getRutEmisor());
        // The company comes from the emisor RUT in the request, not from the user behind the
        // token.
        Empresa empresa = empresaService.getEmpresaById(empresa_id);
        //RELLENO DATO DE EMPRESA 
        envioJSON.setNum_resol(String.valueOf(empresa.getNro_resolucion()));
        envioJSON.setFecha_resol(empresa.getFecha_resolucion());
        envioJSON.setRut_emisor(empresa.getEmpresaRut());
        envioJSON.setRut_receptor_caratula(empresa.getRut_receptor());
        //RELLENO DATOS DEL USUARIO
        envioJSON.setRut_usuario(usuarioService.getRutByToken(requestJSON.getToken()));
        //RELLENO DATOS DEL DTE
        envioJSON.setTipoDTE(String.valueOf(requestJSON.getTipoDTE()));
        
        String string_envioDTE = envioDTE.generaEnvio(envioJSON);
        System.out.print(string_envioDTE);
        //CODIFICA EN BASE64 LA SALIDA DEL ENVIO ANTERIOR
        byte[] bytesEnvio = string_envioDTE.getBytes(StandardCharsets.ISO_8859_1);
        // The envelope is Base64-encoded because the signer takes its XML in that form.
        String resultadoBase64 = Base64.getEncoder().encodeToString(bytesEnvio);  
        System.out.print(resultadoBase64);
        //SERVICIO PARA FIRMAR XML
        XMLJson xmlJSON = new XMLJson();
        //SE OBTIENE CLAVE DE FIRMA DEL CERTIFICADO
        String claveFirma =  usuarioService.getClaveFirmaByToken(requestJSON.getToken());
        //OBTIENE CERTIFICADO DEL USUARIO
        String certificadoBase64 = usuarioService.getCertificadoByToken(requestJSON.getToken());
        //SUBMODULO PARA FIRMAR DTE
        FirmaXMLService firmaXML = ServiceFactory.createSignXMLService();
        //SE RELLENA DATOS DEL CERTIFICADO
        xmlJSON.setPass_cert(claveFirma);
        xmlJSON.setPfxBase64(certificadoBase64);
        xmlJSON.setXmlBase64(resultadoBase64);
        xmlJSON.setId_referencia("SetDoc");
        // The whole set is signed: node SetDTE, referenced by Id SetDoc. This is the same pair
        // SendBOLETAService uses for its envelope.
        xmlJSON.setNodo_xml("SetDTE");
        //OBTIENE XML FIRMADO
        XmlFirmadoResponse xmlFirmado = firmaXML.processDte(xmlJSON);
        // The full XmlFirmadoResponse is serialized, not only the signed XML.
        return gson.toJson(xmlFirmado);
    }
}
