/*
 * Answers DENIED for every action on every repository and ignores both arguments.
 */
package es.ralranor.repository.auth.strategies;

import es.ralranor.repository.auth.IAuthRepositoryStrategy;
import es.ralranor.repository.auth.RepositoryAction;
import es.ralranor.repository.auth.RepositoryAuthorization;

public class DenyAllAuthRepositoryStrategy implements IAuthRepositoryStrategy {

    @Override
    public RepositoryAuthorization isActionAuthorized(Class<?> repositoryClass, RepositoryAction action) {
        return RepositoryAuthorization.DENIED;
    }

    @Override
    public String applyRestrictAction(Class<?> repositoryClass, RepositoryAction action) {
        // Null would mark an element valid, but the interface asks for this call only after
        // RESTRICTED, which this strategy never returns.
        return null;
    }

}
