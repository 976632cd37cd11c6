/*
 * Looks up the SII processing status of a submitted boleta and flattens it into one
 * EstadoEnvioJson. consultaEstadoEnvio checks the issuer company, exchanges the caller's token for
 * a boleta token, then queries by track id. Statistics and reject details are copied onto the
 * single result, so later list entries overwrite earlier ones.
 */
package com.renvania.appdte.service;

import com.renvania.appboleta.sii.GetTrackingBoleta;
import com.renvania.appboleta.sii.response.DetalleError;
import com.renvania.appboleta.sii.response.DetalleRepRech;
import com.renvania.appboleta.sii.response.Estadistica;
import com.renvania.appboleta.sii.response.MainResponse;
import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.json.EstadoEnvioJson;
import com.renvania.appdte.json.TrackingDTEJson;
import com.renvania.appdte.usuarios.UsuarioService;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Servicio utilizado para consultar el estado de envío de un documento enviado al SII
 */
public class TrackingBoletaImpl implements TrackingBoletaService {
    

    @Override
    public EstadoEnvioJson consultaEstadoEnvio(TrackingDTEJson objTracking) throws ParserConfigurationException, SAXException, XPathExpressionException, TransformerException, TransformerConfigurationException, Exception   {
        EmpresaService empresaService = new EmpresaService();
        // The issuer is passed as RUT and check digit joined by a hyphen, e.g. rut 76123456 and dv
        // 7 give "76123456-7"; this runs before any SII call.
        empresaService.validaEmpresa(objTracking.getRutemisor() + "-" +objTracking.getDvemisor());
        
        UsuarioService usuarioService = new UsuarioService();
        // The status query below is authenticated with this derived boleta token, not the caller's
        // own token.
        String tokenBOLETA = usuarioService.getTokenBOLETA(objTracking.getToken());

        GetTrackingBoleta consultaTracking = new GetTrackingBoleta();
        MainResponse mainResponse  = consultaTracking.getSTATE(tokenBOLETA, objTracking.getRutemisor(), objTracking.getDvemisor(), objTracking.getTrackid());
        EstadoEnvioJson estadoEnvio = new EstadoEnvioJson();
        ArrayList<DetalleRepRech> array_reprech = mainResponse.getDetalle_rep_rech();
        ArrayList<Estadistica> array_estadistica = mainResponse.getEstadistica();

        estadoEnvio.setTrackId(mainResponse.getTrackid());

        // Each entry overwrites the same four fields, so the last entry's counts and type win; an
        // empty list leaves them unset.
        for( Estadistica estadistica : array_estadistica) {
            estadoEnvio.setInformados(estadistica.getInformados());
            estadoEnvio.setAceptados(estadistica.getAceptados());
            estadoEnvio.setRechazados(estadistica.getRechazados());
            estadoEnvio.setTipo_dte(estadistica.getTipo());
        }

        // Glosa takes the entry's description, then each error description in turn, so errors A
        // then B leave B; estado comes from the last entry.
        for( DetalleRepRech i : array_reprech){
            estadoEnvio.setGlosa(i.getDescripcion());
            ArrayList<DetalleError> array_error = i.getError();
            for( DetalleError x : array_error){
                estadoEnvio.setGlosa(x.getDescripcion());
            }
            estadoEnvio.setEstado(i.getEstado());
        }

        return estadoEnvio;
    }
    
}
