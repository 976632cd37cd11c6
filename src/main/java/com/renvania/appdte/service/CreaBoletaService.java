/*
 * Contract that builds a boleta XmlResponse from a MainDTEJson request and may throw any
 * exception.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.XmlResponse;

public interface CreaBoletaService {

    XmlResponse creaBOLETA(MainDTEJson objJson) throws Exception;

}
