package es.ralranor.repository;

import es.ralranor.domain.IEntity;

/**
 * Interfaz base a implementar por cada servicio repositorio 
 *
 *
 */
public interface IEntityRepository<T extends IEntity> extends IReadOnlyEntityRepository<T>{
	
    /**
     * Persistir una instancia en base de datos
     * @param instance objeto persistente
     */
    public void persist(T instance);

    /**
     * Eliminar una instancia en base de datos
     * @param instance objeto persistente
     */
    public void delete(T instance);
	
}
