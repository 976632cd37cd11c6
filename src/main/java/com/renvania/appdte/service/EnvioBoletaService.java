/*
 * Contract that produces an envío String from an EnvioJson and declares no checked exceptions.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.EnvioJson;

public interface EnvioBoletaService {
    String generaEnvio(EnvioJson objRequest);
}
