/*
 * Queues a JSON document request as a pending job and returns the job id, handling every type code
 * except 39 and 41, which are rejected. Gson parses the body with a custom emisor deserializer.
 * The API token is checked, then the issuing company, then the type code. The document-type,
 * company and user ids are then looked up, and the raw body is written to the queue table through
 * DocumentoService.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.DTEJson;
import com.renvania.appdte.json.DocumentoJSON;
import com.renvania.appdte.json.EmisorDeserializer;
import com.renvania.appdte.json.EmisorJson;
import com.renvania.appdte.json.EncabezadoJson;
import com.renvania.appdte.json.IdDteJson;
import com.renvania.appdte.json.JobJson;
import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.sii.documentos.DocumentoService;
import com.renvania.appdte.usuarios.UsuarioService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BatchDTEService {

    public JobJson add_job(String requestBody, String url, String ip_address) throws EmpresaAutorizadaException, DTEInvalidoException, Exception {
        DocumentoService documentoService = new DocumentoService();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(EmisorJson.class, new EmisorDeserializer())
                .create();

        // A null dte, documento, encabezado, emisor or iddoc makes the getter chain below throw
        // NullPointerException.
        MainDTEJson objdte = gson.fromJson(requestBody, MainDTEJson.class);
        String valorToken = objdte.getToken();
        // The token is checked before the company check and before any id lookup.
        AuthUtils.validarToken(valorToken, url, ip_address);
        EmpresaService empresaService = new EmpresaService();

        DTEJson dteJSON = objdte.getDte();
        DocumentoJSON documentoJSON = dteJSON.getDocumento();
        EncabezadoJson encabezadoJSON = documentoJSON.getEncabezado();
        EmisorJson emisorJSON = encabezadoJSON.getEmisor();

        empresaService.validaEmpresa(emisorJSON.getRutemisor());

        IdDteJson iddte = encabezadoJSON.getIddoc();
        // The folio and type must be numeric text. Otherwise NumberFormatException is thrown here,
        // before the type check.
        int nro_folio = Integer.parseInt(iddte.getNumdte());
        int codigoSii = Integer.parseInt(iddte.getTipodte());

        // The check compares raw strings, so "039" is not rejected here even though it parses to
        // 39.
        if (("41".equals(iddte.getTipodte())) || ("39".equals(iddte.getTipodte()))) {
            throw new DTEInvalidoException("DOCUMENTO NO PERMITIDO EN ESTA OPERACION");
        }
        // getIdTpoDocumentobyCodSII receives the parsed code, so "039" and "39" look up the same
        // value.
        int tipo_documentoid = documentoService.getIdTpoDocumentobyCodSII(codigoSii);
        int empresa_id = empresaService.getEmpresaIdByRut(emisorJSON.getRutemisor());
        UsuarioService usuarioService = new UsuarioService();
        int usuario_id = usuarioService.getIdByToken(valorToken);
        JobJson job_json = new JobJson();
        
        //aca se guarda la solicitud de creación del job
        //mediante la tabla cola
        job_json.setJob_id(documentoService.guardarCola(empresa_id, usuario_id, tipo_documentoid, nro_folio, requestBody));

        return job_json;

    }

}
