package es.ralranor.auth;

/**
 * Unchecked, so that it can be thrown from repository methods that declare no exceptions.
 */
public class AuthorizationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}
