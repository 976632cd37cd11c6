/*
 * Loads config.properties from the classpath once, at class initialization, and answers lookups by
 * key.
 */
package com.renvania.appdte.includes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Lee config.properties; una propiedad de sistema del mismo nombre tiene precedencia.
 */
public class Configuracion {

    private static final Properties propiedades = new Properties();

    static {
        // If the file is absent, the stream is null and loading fails during class initialization.
        try (InputStream in = Configuracion.class.getClassLoader().getResourceAsStream("config.properties")) {
            propiedades.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static String get(String clave) {
        // A key absent from both sources returns null.
        return System.getProperty(clave, propiedades.getProperty(clave));
    }
}
