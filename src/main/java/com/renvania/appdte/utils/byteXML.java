/*
 * Round-trips text through ISO-8859-1, so characters outside that charset become '?', then removes
 * every "&#13;" sequence.
 */
package com.renvania.appdte.utils;

import java.io.IOException;

public class byteXML {
     
    public String cleanXML(String xmlString) throws IOException{
        System.setProperty("file.encoding", "ISO-8859-1");
        byte[] xmlBytes = xmlString.getBytes("ISO-8859-1");
        String strCleaned = new String(xmlBytes, "ISO-8859-1");
        strCleaned = strCleaned.replaceAll("&#13;",""); // borro el caracter de retorno de carro
        return strCleaned;
    }
}
