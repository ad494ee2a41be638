package es.ralranor.repository.auth;

/**
 * The constructor is private, so GRANTED, DENIED and RESTRICTED are the only instances. Results
 * can therefore be compared with ==.
 */
public class RepositoryAuthorization {
    /** {@code GRANTED} means permission is granted for accessing the repository for the given action. */
    public static final RepositoryAuthorization GRANTED = new RepositoryAuthorization("GRANTED");

    /** {@code DENIED} means permission is denied for accessing the repository for the given action. */
    public static final RepositoryAuthorization DENIED = new RepositoryAuthorization("DENIED");

    /**
     * {@code RESTRICTED} means permission is granted for accessing the repository and for performing the given action, but the item being
     * actually returned or manipulated must be checked.
     */
    public static final RepositoryAuthorization RESTRICTED = new RepositoryAuthorization("RESTRICTED");

    /** The name of this authorization result */
    private final String name;

    /**
     * Private constructor
     * 
     * @param name
     *            - this enumerated type name
     */
    private RepositoryAuthorization(String name) {
        // A null or zero-length name is rejected. Only the three constants above ever reach this
        // check.
        if ((name == null) || (name.length() == 0)) {
            throw new IllegalArgumentException("Name argument may not be null, whitespace or the empty string");
        }
        this.name = name;
    }

    /**
     * Get the name of this authorization result.
     * 
     * @return - the authorization result name
     */
    public String getName() {
        return this.name;
    }

    /** @see java.lang.Object#toString() */
    @Override
    public String toString() {
        return this.name;
    }
}
