package unnamed;

/**
 * Gives the credentials and the user that a request made on the driver's behalf needs.
 */
public interface LoginCallback<N, P, U> {
    N getUsername();

    P getPassword();

    U getUser();
}
