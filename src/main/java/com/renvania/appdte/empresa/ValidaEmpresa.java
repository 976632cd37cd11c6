/*
 * Checks a company form's request parameters and throws DatosInvalidosException with a Spanish
 * message at the first failure, returning normally only when every check passes. The order is
 * fixed: company RUT, business name, document limit, SII resolution date and number, then receiver
 * RUT.
 */
package com.renvania.appdte.empresa;

import com.renvania.appdte.exceptions.DatosInvalidosException;
import com.renvania.appdte.includes.ValidaRut;

import jakarta.servlet.http.HttpServletRequest;

public class ValidaEmpresa {
    public static void validaEmpresa(HttpServletRequest request) throws DatosInvalidosException{
            String empresarut = request.getParameter("empresaRut");
			String empresaraz = request.getParameter("empresaRaz");
			String limitedte = request.getParameter("limite_dte");
			String fecharesolucion= request.getParameter("fecha_resolucion_sii");
			String nro_resolucion= request.getParameter("nro_resolucion_sii");
            String rut_receptor = request.getParameter("rut_receptor_caratula");

			// isBlank makes a whitespace-only value such as "  " count as missing. A present value
			// must also pass ValidaRut.validarRut.
			if (empresarut != null && !empresarut.isBlank()){
            	if (!ValidaRut.validarRut(empresarut)){
                	throw new DatosInvalidosException("Rut Empresa inválido");
				}
			}else{
                throw new DatosInvalidosException("Debe ingresar rut de empresa");
            }


			if (empresaraz == null || empresaraz.isBlank()){
                throw new DatosInvalidosException("Debe ingresar razón social de empresa");                
			}

			// Only presence is checked here, not format. A value such as "abc" passes the check.
			if (limitedte == null || limitedte.isBlank()){
                throw new DatosInvalidosException("Debe ingresar cantidad de documentos");                
			}

			if (fecharesolucion == null || fecharesolucion.isBlank()){
                throw new DatosInvalidosException("Debe ingresar fecha resolucion SII");                
			}
			if (nro_resolucion == null || nro_resolucion.isBlank()){
                throw new DatosInvalidosException("Debe ingresar nro resolucion SII");                
			}
            // The caratula receiver RUT gets the same two checks as the company RUT: a blank value
            // is rejected first, then the format is checked with ValidaRut.
            if (rut_receptor == null || rut_receptor.isBlank()){
                throw new DatosInvalidosException("Debe ingresar rut receptor de carátula SII");                
			} else {
                if (!ValidaRut.validarRut(rut_receptor)){
                	throw new DatosInvalidosException("Rut receptor de carátula inválido");
				}
            }
    }    
}
