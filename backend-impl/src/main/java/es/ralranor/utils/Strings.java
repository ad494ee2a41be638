package es.ralranor.utils;

/**
 * Utilidades sobre cadenas de texto
 */
public final class Strings {

    private Strings() {
    }

    /**
     * @param value cadena a comprobar
     * @return verdadero si la cadena es null o no tiene caracteres
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }
}
