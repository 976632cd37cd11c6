/*
 * Contract that produces an envío String from an EnvioJson and may throw.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.EnvioJson;

public interface EnvioDTEService {
    String generaEnvio(EnvioJson objRequest) throws Exception;
}
