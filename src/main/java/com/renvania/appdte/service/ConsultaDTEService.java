/*
 * Answers a status query for an issued document through ConsultaDTE. It parses the JSON request
 * and splits each RUT into number and check digit. It validates the API token and the issuing
 * company, and reformats the emission date. It then asks ConsultaDTE for the state using a
 * separate per-user token, and EstadoDTE maps the returned string to EstadoDTEJson.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.filter.AuthUtils;
import com.renvania.appdte.json.ConsultaDTEjson;
import com.renvania.appdte.json.EstadoDTEJson;
import com.renvania.appdte.sii.consulta.ConsultaDTE;
import com.renvania.appdte.sii.consulta.EstadoDTE;
import com.renvania.appdte.usuarios.UsuarioService;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.SAXException;

public class ConsultaDTEService {

    public EstadoDTEJson consultaDTE(String requestBody, String url, String ip_address) throws IOException, ParseException, SAXException, Exception {

        Gson gson = new Gson();
        ConsultaDTEjson consultaDTE = gson.fromJson(requestBody, ConsultaDTEjson.class);

        ConsultaDTE objConsultaDTE = new ConsultaDTE();
        // A RUT such as "76123456-7" splits into "76123456" and "7". A RUT with no hyphen makes
        // the index 1 reads below throw ArrayIndexOutOfBoundsException.
        String[] array_rutemisor = consultaDTE.getRut_emisor().split("-");
        String[] array_rutconsultante = consultaDTE.getRut_consultante().split("-");
        String[] array_rutreceptor = consultaDTE.getRut_receptor().split("-");
        String valorToken = consultaDTE.getToken();
        objConsultaDTE.setFolioDte(consultaDTE.getFolioDte());
        objConsultaDTE.setRutCompania(array_rutemisor[0]);
        objConsultaDTE.setDvCompania(array_rutemisor[1]);
        objConsultaDTE.setRutConsultante(array_rutconsultante[0]);
        objConsultaDTE.setDvConsultante(array_rutconsultante[1]);

        // One formatter serves both directions. It parses with yyyy-MM-dd, then switches pattern
        // to ddMMyyyy for output, so the parse must come before applyPattern. The year moves to
        // the end and the hyphens are dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        AuthUtils.validarToken(valorToken, url, ip_address);
        EmpresaService empresaService = new EmpresaService();
        empresaService.validaEmpresa(consultaDTE.getRut_emisor());
        // Throws ParseException when the text does not start with a parseable date.
        // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
        // instead of failing.
        Date fechaEmision = formatter.parse(consultaDTE.getFechaEmisionDte());
        formatter.applyPattern("ddMMyyyy");
        UsuarioService usuarioService = new UsuarioService();

        // getEstDte receives this looked-up token, not the API token from the request.
        String tokenDTE = usuarioService.getTokenDTE(valorToken);

        objConsultaDTE.setFechaEmisionDte(formatter.format(fechaEmision));
        objConsultaDTE.setMontoDte(consultaDTE.getMontoDte());
        objConsultaDTE.setTipoDte(consultaDTE.getTipoDte());
        objConsultaDTE.setRutReceptor(array_rutreceptor[0]);
        objConsultaDTE.setDvReceptor(array_rutreceptor[1]);

        // EstadoDTE.getEstadoDTE turns the returned state string into the response object.
        String estado = objConsultaDTE.getEstDte(tokenDTE);

        return EstadoDTE.getEstadoDTE(estado);

    }
}
