package unnamed;

/**
 * The driver's profile at the company: ids, names and the servers it gives.
 */
public class Company {
    public int id;
    public int companyId;
    public int userId;
    public String userName;
    public int profileId;
    public int accountId;
    public String name;
    public String server;
    public String token;
    public int vehicleType;
    public int version;
}
