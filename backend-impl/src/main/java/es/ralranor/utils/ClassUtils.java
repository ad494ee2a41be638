package es.ralranor.utils;

/**
 * Utilidades sobre clases
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * @param clazz clase
     * @return nombre completo de la clase, con su paquete, tal como lo usa Hibernate como nombre de entidad
     */
    public static String getFullClassName(final Class<?> clazz) {
        return clazz.getName();
    }
}
