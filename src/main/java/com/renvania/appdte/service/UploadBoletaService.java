package com.renvania.appdte.service;

import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.json.UploadJson;

/**
 * Interfaz para el envío de boleta a través de una clase Java
 */
public interface UploadBoletaService {

    /**
     * Método para enviar una boleta al SII utilizando la clase java
     * @param valorTokenBoleta token del SII
     * @param objUploadJson Objeto java para envío de boleta
     * @throws Exception
     * @return TrackID trackingID de la boleta enviada al SII
     */
    public TrackID uploadBoleta(String valorTokenBoleta, UploadJson objUploadJson) throws Exception;

}
