package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.IReadOnlyEntityRepository;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Interfaz que proporciona funciones extendidas a las existentes
 * en {@link IReadOnlyEntityRepository} de cara a facilitar la implementación de los DAO donde se va a
 * usar la capa de persistencia Hibernate siguiendo la metodología del patrón DAO.
 */
public interface IBaseReadOnlyRepositorySpringImpl<T extends IEntity> extends IReadOnlyEntityRepository<T> {

    /**
     * Función propia de Hibernate y que se usa para obtener un conjunto de entidades a partir de una
     * query definida mediante el objeto {@link DetachedCriteria}.
     *
     * @param criteria Objeto de tipo Criteria con los requisitos de búsqueda.
     * @return Lista de objetos persitentes de tipo T.
     */
    List<T> findByCriteria(DetachedCriteria criteria);

    /**
     * Función propia de Hibernate y que se usa para obtener un conjunto de entidades a partir de una
     * query definida mediante el objeto {@link DetachedCriteria} y aplicando paginación de resultados.
     *
     * @param criteria    Objeto de tipo Criteria con los requisitos de búsqueda.
     * @param firstResult registro de la base de datos a partir del cuál se obtienen valores (para paginación).
     * @param maxResults  número de resultados que se obtienen máximo (para paginación).
     * @return Lista de objetos persitentes de tipo T.
     */
    List<T> findByCriteria(DetachedCriteria criteria, int firstResult, int maxResults);

    /**
     * Función propia de Hibernate para obtener un conjunto de entidades a partir de una
     * query definida mediante el objeto {@link DetachedCriteria}, aplicando paginación de resultados y
     * ordenación de resultados por una propiedad determinada.
     *
     * @param criteria    Objeto de tipo Criteria con los requisitos de búsqueda.
     * @param orderBy Nombre de la propiedad a través de la que se va a ordenar los resultados.
     * @param isAscending Boolean que especifica si la ordenación es ascendente o descendente.
     * @param firstResult registro de la base de datos a partir del cuál se obtienen valores (para paginación).
     * @param maxResults  número de resultados que se obtienen máximo (para paginación).
     * @return Lista de objetos persitentes de tipo T.
     */
    List<T> findByCriteria(DetachedCriteria criteria, String orderBy,
            boolean isAscending, int firstResult, int maxResults);

    /**
     * Función propia de Hibernate que permite obtener el número de entidades que han sido
     * devueltas por la query definida mediante un objeto {@link DetachedCriteria}.
     *
     * @return valor que representa el número de elementos recuperados.
     */
    int countByCriteria(final DetachedCriteria criteria);

    /**
     * Función propia que permite obtener el tipo de entidad de la clase persistente
     * relacionada con el repositorio.
     *
     * @return Clase persistente de la clase de base de datos relacionada a traves de Hibernate.
     */
    Class<T> getPersistedClass();

    /**
     * Función propia que permite especificar la propiedad de la entidad con la que se va
     * a ordenar habitualmente los resultados.  Es muy util a la hora de hacer consultas en las que se usa
     * paginación y los resultados pueden no encontrarse en el mismo orden.
     *
     * @return Nombre de la propiedad por la cual se ordena por defecto.
     */
    String getDefaultOrderBy();
}
