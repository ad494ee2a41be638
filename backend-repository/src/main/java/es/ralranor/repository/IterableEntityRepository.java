package es.ralranor.repository;

import es.ralranor.domain.IEntity;

import java.util.List;

/**
 * Only ids strictly above minId are returned; the next call passes the largest id seen.
 */
public interface IterableEntityRepository<T extends IEntity> {

    /**
     * Devuelve las entidades con id mayor que el id indicado, limitado por el numero de registros
     * 
     * @param minId id a partir del cual se busca
     * @param maxRecords número máximo de registros
     * @return las entidades encontradas
     */
    List<T> iterateById(int minId, int maxRecords);
}
