package com.renvania.appdte.service;

import com.renvania.appdte.json.EnvioJson;

/**
 * Arma el EnvioBOLETA, igual que el EnvioDTE.
 */
public class EnvioBoletaImpl implements EnvioBoletaService {

    @Override
    public String generaEnvio(EnvioJson objRequest) {
        try {
            return EnvioDTEImpl.armaEnvio("EnvioBOLETA", objRequest);
        } catch (Exception e) {
            // EnvioBoletaService no declara excepciones
            throw new IllegalArgumentException("No se pudo armar el EnvioBOLETA: " + e.getMessage(), e);
        }
    }
}
