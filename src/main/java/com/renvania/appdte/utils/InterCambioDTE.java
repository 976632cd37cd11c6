package com.renvania.appdte.utils;

import org.w3c.dom.Node;

/**
 * Saca el DTE firmado de un envío guardado, para armar con él un nuevo envío (intercambio).
 */
public class InterCambioDTE {

    /**
     * @param envio XML del EnvioDTE / EnvioBOLETA firmado
     * @return el primer DTE, con su firma, escrito tal cual (ISO-8859-1 con declaración)
     */
    public String getDTE(String envio) throws Exception {
        Node dte = SignXML.leeXml(envio).getElementsByTagName("DTE").item(0);
        if (dte == null) {
            throw new IllegalArgumentException("El envío no contiene un DTE");
        }
        return SignXML.escribeXml(dte, true);
    }
}
