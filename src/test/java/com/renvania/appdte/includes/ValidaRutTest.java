package com.renvania.appdte.includes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidaRutTest {

    @Test
    void moduloOnce() {
        for (String valido : new String[] {"76543210-3", "76.543.210-3", "11111111-1", "5126663-3", "60803000-K", "60803000-k", "10000013-K"}) {
            assertTrue(ValidaRut.validarRut(valido), valido);
        }
        for (String invalido : new String[] {"76543210-4", "60803000-0", "11111111-K", "765432103", "abc-1", "", null}) {
            assertFalse(ValidaRut.validarRut(invalido), String.valueOf(invalido));
        }
    }
}
