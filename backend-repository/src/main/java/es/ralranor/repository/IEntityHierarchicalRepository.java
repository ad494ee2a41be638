package es.ralranor.repository;

import es.ralranor.domain.IEntity;

import java.util.List;

/**
 * Interfaz para entidades jerárquicas, con estructura de árbol
 *
 */
public interface IEntityHierarchicalRepository<T extends IEntity> {


	/**
	 * @param childId id del hijo
	 * @return entidad padre
	 */
	public T findParent(Integer childId);
	
	/**
	 * @param parentId id del padre
	 * @return número de hijos
	 */
	public int countChildren(Integer parentId);

	/**
	 * @param parentId id del padre
	 * @param firstResult primer resultado
	 * @param maxResults máximo resultados en cada página devuelta
	 * @return List<T> los hijos, paginados
	 */
	public List<T> findChildren(Integer parentId, int firstResult, int maxResults);
	
}
