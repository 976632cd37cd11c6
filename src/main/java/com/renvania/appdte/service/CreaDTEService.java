/*
 * Contract that builds a DTE XmlResponse from a MainDTEJson request.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.MainDTEJson;
import com.renvania.appdte.json.XmlResponse;

public interface CreaDTEService {

    XmlResponse creaDTE(MainDTEJson objson) throws Exception;

}
