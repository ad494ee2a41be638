package es.ralranor.repository.impl;

/**
 * The repository of the tests, as a calling application writes it.
 */
@SuppressWarnings("serial")
public class NodeRepository extends BaseHierarchicalRepositorySpringImpl<Node> {

    @Override
    public Class<Node> getPersistedClass() {
        return Node.class;
    }

    @Override
    public String getDefaultOrderBy() {
        return "id";
    }

    @Override
    public String getParentProperty() {
        return "parent";
    }
}
