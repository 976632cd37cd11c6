package com.renvania.appdte.service;

import com.renvania.appdte.json.TimbreJSON;

/**
 * Interfaz para la generación de timbre para el DTE
 */
public interface TimbreDTEService {

    /**
     * Método abstracto para generación del timbre del documento
     * @param objTimbreJSON Objeto Java para generar el timbre
     * @throws Exception
     * @return DTE Timbrado
     */
    public String creaTimbreDTE(TimbreJSON objTimbreJSON) throws Exception;

}
