package unnamed;

/**
 * The registered company, the one row of CompanyTable.
 */
public class CompanyInfo {
    public int id;
    public String name;
    public String brandName;
    public String address;
    public String xnCode;
    public String phone;
    public String linkLogo;
    public String code;
    public String licenceKey;
    public int driverId;
    public String driverName;
}
