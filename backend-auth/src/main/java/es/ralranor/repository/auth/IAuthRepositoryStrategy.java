package es.ralranor.repository.auth;

import es.ralranor.repository.auth.strategies.AllowAllAuthRepositoryStrategy;
import es.ralranor.repository.auth.strategies.DenyAllAuthRepositoryStrategy;

/**
 * Policy a repository consults before each action. A RESTRICTED result puts the per-item check on
 * the repository, which must call applyRestrictAction for every affected element.
 */
public interface IAuthRepositoryStrategy {
    /**
     * The shared instances below suit any caller, since both strategies hold no state and return
     * fixed results.
     */
    static final IAuthRepositoryStrategy ALLOW_ALL = new AllowAllAuthRepositoryStrategy();
    static final IAuthRepositoryStrategy DENY_ALL = new DenyAllAuthRepositoryStrategy();

    /**
     * Retrieves the {@link RepositoryAuthorization} for the specified parameters. If the result is
     * {@link RepositoryAuthorization#RESTRICTED RESTRICTED}, the repository is responsible to call {@link #applyRestrictAction(Class, RepositoryAction)
     * applyRestrictAction()} for each item of the validated collection (Collection, List, Map and so).
     * 
     * @param repositoryClass
     *            - The {@link Class} of the repository that needs authorization for some action.
     * @param action
     *            - The {@link RepositoryAction} to be validated for the given repository.
     * @return - The {@link RepositoryAuthorization} for the given parameters.
     */
    public RepositoryAuthorization isActionAuthorized(Class<?> repositoryClass, RepositoryAction action);

    /**
     * This is a complementary method for {@link #isActionAuthorized(Class, RepositoryAction) isActionAuthorized()} strategy, that may return
     * {@link RepositoryAuthorization#RESTRICTED RESTRICTED} as authorization result. Repository is responsible to make sure it honored this restriction.<br>
     * When this method is called, repository must iterate over all items in the collection being affected, and call applyRestrictAction()
     * strategy for each of them.<br>
     * If an element is valid for the permissions being applied for this request, this method will return {@code null}.
     * 
     * @param repositoryClass
     *            - The {@link Class} of the repository that needs authorization for some action.
     * @param action
     *            - The {@link RepositoryAction} to be validated for the given repository
     * @return - {@code null} if element is valid for being affected during this repository action.
     */
    public String applyRestrictAction(Class<?> repositoryClass, RepositoryAction action);
}
