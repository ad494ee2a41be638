package es.ralranor.repository;

import es.ralranor.domain.IEntity;

import java.util.List;

/**
 * Interfaz a implementar por servicios repositorio de sólo lectura
 *
 *
 */
public interface IReadOnlyEntityRepository<T extends IEntity> {

	
	/**
	 * Búsqueda por Id
	 * @param id o model identifier
	 * @return la instancia buscada o null si no se encuentra
	 */
	public T findEntityById(Integer id);
	
	/**
	 * Cuenta el número de instancias que hay de esta entidad
	 * @return cuenta
	 */
	public int countAll();
	
	/**
     * Verificación de existencia para este Id (sin generar instancia)
     * @param id identificador
     * @return verdadero si existe
     */
    public boolean existsId(Integer id);
	
	/**
	 * Búsqueda simple de todas las instancias de objetos que hay en la base de datos
	 * @return todos los objetos que cumplen el filtro
	 */
	public List<T> findAll();
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de un proto-tipo (ejemplo de objeto sobre el que poner condiciones)
	 * @param example objeto sobre el que poner condiciones para buscar
	 * @return el número de objetos que cumplen el filtro
	 */
	@Deprecated
	public int countByExample(T example);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de un proto-tipo (ejemplo de objeto sobre el que poner condiciones)
	 * @param example objeto sobre el que poner condiciones para buscar
	 * @return todos los objetos que cumplen el filtro
	 */
	@Deprecated
	public List<T> findByExample(T example);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de un proto-tipo (ejemplo de objeto sobre el que poner condiciones)
	 * @param example objeto sobre el que poner condiciones para buscar
	 * @param firstResult primer resultado
	 * @param maxResults máximo resultados en cada página devuelta
	 * @return todos los objetos que cumplen el filtro
	 */
	@Deprecated	
	public List<T> findByExample(T example, int firstResult, int maxResults);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de un proto-tipo (ejemplo de objeto sobre el que poner condiciones)
	 * @param example objeto sobre el que poner condiciones para buscar
	 * @param orderBy nombre del campo
	 * @param ascending si es o no una ordenación ascendente
	 * @param firstResult primer resultado
	 * @param maxResults máximo resultados en cada página devuelta
	 * @return todos los objetos que cumplen el filtro
	 */
	@Deprecated
	public List<T> findByExample(T example, String orderBy, boolean ascending, int firstResult, int maxResults);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de una expresión textual restrictiva
	 * e.g, una expresión "=", "LIKE", "<", ">", "<=" o ">=" como la siguiente:
	 * <pre>
	 * str = "argument >= '0' AND argument <= '2000000' AND status != 'N'"
	 * </pre>
	 * @param sqlRestriction expresión SQL
	 * @return el número de objetos que cumplen el filtro
	 */
	@Deprecated
	public int countByRestriction(String sqlRestriction);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de una expresión textual restrictiva
	 * e.g, una expresión "=", "LIKE", "<", ">", "<=" o ">=" como la siguiente:
	 * <pre>
	 * str = "argument >= '0' AND argument <= '2000000' AND status != 'N'"
	 * </pre>
	 * @param sqlRestriction expresión SQL
	 * @return todos los objetos que cumplen el filtro
	 */
	@Deprecated
	public List<T> findByRestriction(String sqlRestriction);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de una expresión textual restrictiva
	 * e.g, una expresión "=", "LIKE", "<", ">", "<=" o ">=" como la siguiente:
	 * <pre>
	 * str = "argument >= '0' AND argument <= '2000000' AND status != 'N'"
	 * </pre>
	 * @param sqlRestriction expresión SQL
	 * @param firstResult primer resultado
	 * @param maxResults máximo resultados en cada página devuelta
	 * @return todos los objetos que cumplen el filtro
	 */
	@Deprecated
	public List<T> findByRestriction(String sqlRestriction, int firstResult, int maxResults);
	
	/**
	 * Búsqueda por criterios de búsqueda a partir de una expresión textual restrictiva
	 * e.g, una expresión "=", "LIKE", "<", ">", "<=" o ">=" como la siguiente:
	 * <pre>
	 * str = "argument >= '0' AND argument <= '2000000' AND status != 'N'"
	 * </pre>
	 * @param sqlRestriction expresión SQL
	 * @param orderBy nombre del campo
	 * @param ascending si es o no una ordenación ascendente
	 * @param firstResult primer resultado
	 * @param maxResults máximo resultados en cada página devuelta
	 * @return todos los objetos que cumplen el filtro
	 */
	@Deprecated
	public List<T> findByRestriction(String sqlRestriction, String orderBy, boolean ascending, int firstResult, int maxResults);

	/**
	 * Devolver listado a partir de ids, en orden.
	 * @param ids identificadores buscados
	 * @return las instancias encontradas
	 */
	public List<T> findByListOfIds(List<Integer> ids);

	/**
	 * Búsqueda simple de todas las instancias de objetos que hay en la base de datos
	 * @param firstResult primer registro
	 * @param maxResults máximo registro
	 * @return una lista de objetos
	 */
	public List<T> findAll(int firstResult, int maxResults);
	
	
	/**
	 * Búsqueda simple de todas las instancias de objetos que hay en la base de datos
	 * @param orderBy nombre del campo
	 * @param ascending si es o no una ordenación ascendente
	 * @param firstResult primer registro
	 * @param maxResults máximo registro
	 * @return una lista de objetos
	 */
	public List<T> findAll(String orderBy, boolean ascending, int firstResult, int maxResults);
	
	
}
