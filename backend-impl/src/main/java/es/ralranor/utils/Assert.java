package es.ralranor.utils;

/**
 * Comprobaciones de argumentos
 */
public final class Assert {

    private Assert() {
    }

    /**
     * @param argument valor del argumento
     * @param name nombre del argumento, para el mensaje de error
     * @throws IllegalArgumentException si el argumento es null
     */
    public static void argumentNotNull(final Object argument, final String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " cannot be a null value");
        }
    }
}
