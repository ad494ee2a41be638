package es.ralranor.repository;

import es.ralranor.domain.IEntity;

import java.util.List;

/**
 * Servicio para la navegación eficiente de objetos persistentes, sin utilizar paginación, manteniendo
 * un número máximo definido de instancias en la caché 1ª nivel.
 *
 */
public interface EntityIterator<T extends IEntity> {
   
	/**
	 * Interfaz para definir un callback con el procesamiento a realizar en cada lectura
	 */
    public interface IterateEntitiesCallback<E extends IEntity> {
        /**
         * Codigo a ejecutar cuando se leen entidades desde base de datos
         * @param entities entidades leídas
         */
        public void onReadEntities(List<E> entities);
    }

    /**
     * Iterar entidades como se describe en {@link EntityIterator}
     * @param startId id a partir del cual se itera: sólo se leen entidades con id mayor
     * @param iterateCallback callback para realizar el procesamiento que ha sido definido
     * @return número total de entidades procesadas
     */
    public int iterate(int startId, IterateEntitiesCallback<T> iterateCallback);
    
    /**
     * Iterar entidades como se describe en {@link EntityIterator}
     * con el tamaño de partición por defecto
     * @param iterateCallback callback con el procesamiento que ha sido definido
     * @return número total de entidades procesadas
     */
    public int iterate(IterateEntitiesCallback<T> iterateCallback);

    
    /**
     * Callback de procesamiento con seguimiento de entidades eliminadas
     */
    public interface DeletedEntitiesCallback<E extends IEntity> extends IterateEntitiesCallback<E> {
        /**
         * Number of entities this callback itself deleted while handling the batches passed to
         * onReadEntities. It is separate from the value iterate returns, which counts every entity
         * read. An implementation must update this count inside onReadEntities, since the
         * interface has no other hook.
         */
        public int getDeletedEntities();
    }
}
