package es.ralranor.repository.auth;

/**
 * The actions on a repository that an {@link IAuthRepositoryStrategy} authorizes.
 */
public enum RepositoryAction {
    CREATE, READ, UPDATE, DELETE
}
