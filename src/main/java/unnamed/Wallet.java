package unnamed;

/**
 * The driver's wallet as the login reply describes it.
 */
public class Wallet {
    public String info;

    public Wallet(String info) {
        this.info = info;
    }
}
