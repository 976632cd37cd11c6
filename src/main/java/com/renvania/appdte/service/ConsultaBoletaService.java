/*
 * Answers a status query for an issued document. It parses the JSON request and splits each RUT
 * into number and check digit. It then validates the API token and the issuing company, and
 * fetches a separate per-user token for the status call. ConsultaBOLETA returns the send status as
 * a string, which EstadoDTE maps to EstadoDTEJson.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.ConsultaDTEjson;
import com.renvania.appdte.json.EstadoDTEJson;
import com.renvania.appdte.sii.consulta.ConsultaBOLETA;
import com.renvania.appdte.sii.consulta.EstadoDTE;
import com.renvania.appdte.usuarios.UsuarioService;
import com.google.gson.Gson;

import java.io.IOException;

public class ConsultaBoletaService {

    public EstadoDTEJson consultaBoleta(String requestBody, String url, String ip_address) throws IOException, Exception {

        Gson gson = new Gson();
        ConsultaDTEjson consultaDTE = gson.fromJson(requestBody, ConsultaDTEjson.class);

        ConsultaBOLETA objConsultaBOLETA = new ConsultaBOLETA();
        // Each RUT needs a hyphen: "76123456-7" gives "76123456" and "7". A value without one
        // yields a single element, and index 1 below throws ArrayIndexOutOfBoundsException. These
        // splits run before token validation.
        String[] array_rutemisor = consultaDTE.getRut_emisor().split("-");
        String[] array_rutusuario = consultaDTE.getRut_consultante().split("-");
        String[] array_rutreceptor = consultaDTE.getRut_receptor().split("-");

        objConsultaBOLETA.setFolioDte(consultaDTE.getFolioDte());
        objConsultaBOLETA.setRutCompania(array_rutemisor[0]);
        objConsultaBOLETA.setDvCompania(array_rutemisor[1]);
        objConsultaBOLETA.setRutConsultante(array_rutusuario[0]);
        objConsultaBOLETA.setDvConsultante(array_rutusuario[1]);
        UsuarioService usuarioService = new UsuarioService();
        String valorToken = consultaDTE.getToken();
        // Validation runs after the query object is partly filled but before the user token is
        // fetched and before the status call.
        AuthUtils.validarToken(valorToken, url, ip_address);
        EmpresaService empresaService = new EmpresaService();
        empresaService.validaEmpresa(consultaDTE.getRut_emisor());

        // getEstadoEnvio receives this looked-up token, not the API token from the request.
        String tokenBoleta = usuarioService.getTokenBOLETA(valorToken);

        // The emission date is passed on exactly as received, with no reformatting.
        objConsultaBOLETA.setFechaEmisionDte(consultaDTE.getFechaEmisionDte());
        objConsultaBOLETA.setMontoDte(consultaDTE.getMontoDte());
        objConsultaBOLETA.setTipoDte(consultaDTE.getTipoDte());
        objConsultaBOLETA.setRutReceptor(array_rutreceptor[0]);
        objConsultaBOLETA.setDvReceptor(array_rutreceptor[1]);
        String auxestadoboleta = objConsultaBOLETA.getEstadoEnvio(tokenBoleta);
        return EstadoDTE.getEstadoDTE(auxestadoboleta);

    }

}
