package unnamed;

/**
 * One payment method offered to the passenger, as built by PaymentMethods.
 */
public class PaymentMethod {
    public int type;
    public String name;
    public int logoRes;
    public String link;
    public boolean enabled;
    public int order;
    // 0 when the logo keeps its own colours
    public int colorRes;
    // the trip fare paid with this method, set when it is chosen
    public int fare;
    // the method the driver chose before
    public boolean selected;
}
