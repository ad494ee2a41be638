/*
 * Grants every action on every repository and ignores both arguments, so callers never need
 * item-level checks.
 */
package es.ralranor.repository.auth.strategies;

import es.ralranor.repository.auth.IAuthRepositoryStrategy;
import es.ralranor.repository.auth.RepositoryAction;
import es.ralranor.repository.auth.RepositoryAuthorization;

public class AllowAllAuthRepositoryStrategy implements IAuthRepositoryStrategy {

    @Override
    public RepositoryAuthorization isActionAuthorized(Class<?> repositoryClass, RepositoryAction action) {
        return RepositoryAuthorization.GRANTED;
    }

    @Override
    public String applyRestrictAction(Class<?> repositoryClass, RepositoryAction action) {
        // Null marks any element as valid, which matches the unconditional grant above.
        return null;
    }

}
