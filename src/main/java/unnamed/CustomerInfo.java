package unnamed;

/**
 * The customer a trip's electronic invoice is made out to.
 */
public class CustomerInfo {
    /**
     * Server id of a saved customer; 0 when not known.
     */
    public long id;
    public String name;
    public String email;
    public String taxCode;
    public String address;
    public String companyName;
    public String buyerName;
}
