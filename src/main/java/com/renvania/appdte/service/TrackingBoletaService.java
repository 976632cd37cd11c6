package com.renvania.appdte.service;

import com.renvania.appdte.json.EstadoEnvioJson;
import com.renvania.appdte.json.TrackingDTEJson;

/**
 * Interfaz para consultar el estado de envío de un documento enviado al SII
 */
public interface TrackingBoletaService {

    /**
     * Método para consultar el estado de envío de un documento empresa al SII
     * @param objTracking Objeto Java para consulta de envío
     * @throws Exception
     * @return EstadoEnvioJson objeto con el estado de envío
     */
    public EstadoEnvioJson consultaEstadoEnvio(TrackingDTEJson objTracking) throws Exception;

}
