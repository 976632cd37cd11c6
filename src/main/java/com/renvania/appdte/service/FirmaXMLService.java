/*
 * Contract for signing an XMLJson request and returning an XmlFirmadoResponse.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.XMLJson;
import com.renvania.appdte.json.XmlFirmadoResponse;

public interface FirmaXMLService {
    
    XmlFirmadoResponse processDte(XMLJson objDTE) throws Exception;
}
