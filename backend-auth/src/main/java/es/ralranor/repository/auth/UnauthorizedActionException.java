package es.ralranor.repository.auth;

import es.ralranor.auth.AuthorizationException;

/**
 * Carries the rejected repository class and action so handlers can report them.
 */
public class UnauthorizedActionException extends AuthorizationException {
    private static final long serialVersionUID = 1L;
    private final RepositoryAction action;
    private final Class<?> repository;

    /**
     * Constructs a new {@link UnauthorizedActionException} to reject access to a repository for the given action.
     * 
     * @param repository
     *            - The instance of {@link Class} corresponding to the repository that was attempted to be intercepted.
     * @param action
     *            - The {@link RepositoryAction} attempted when the exception was raised.
     */
    public UnauthorizedActionException(Class<?> repository, RepositoryAction action) {
        // Class.toString prefixes "class " or "interface " to the name, and a null repository
        // prints as "null".
        super("Repository " + repository + " does not permit action " + action);
        this.repository = repository;
        this.action = action;
    }

    public RepositoryAction getAction() {
        return action;
    }

    public Class<?> getRepositoryClass() {
        return repository;
    }
}
