package es.ralranor.domain;

/**
 * Interfaz a implementar por cada entidad persistente gestionada por los repositorios
 *
 */
public interface IEntity {

    /**
     * @return identificador de la entidad, la propiedad "id" que consultan los repositorios
     */
    public Integer getIdEntity();
}
