/*
 * Recomputes a RUT check digit and compares it with the one given.
 */
package com.renvania.appdte.includes;

public class ValidaRut {

    /**
     * Valida un RUT chileno (cuerpo-dv, con o sin puntos) con el módulo 11.
     */
    public static boolean validarRut(String rut) {
        if (rut == null) {
            return false;
        }
        String limpio = rut.replace(".", "").trim().toUpperCase();
        if (!limpio.matches("\\d{1,8}-[\\dK]")) {
            return false;
        }
        int suma = 0;
        int factor = 2;
        // Starts before the hyphen and dv and weights digits right to left by 2 to 7, cycling. For
        // 12345678-5 the sum is 138; 138 % 11 = 6 and 11 - 6 = 5, so the RUT is valid.
        for (int i = limpio.length() - 3; i >= 0; i--) {
            suma += (limpio.charAt(i) - '0') * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int resto = 11 - (suma % 11);
        char dv = resto == 11 ? '0' : resto == 10 ? 'K' : (char) ('0' + resto);
        return limpio.charAt(limpio.length() - 1) == dv;
    }
}
