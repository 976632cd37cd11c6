/*
 * Contract for getting a CAF as a Base64 string from a company RUT, folio and CAF type.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.exceptions.CafException;

import java.sql.SQLException;

public interface CafService {
    
     public String getBase64CAF(String empresa_rut, String folio_dte,String tipo_caf) throws SQLException, CafException;
    
    
}
