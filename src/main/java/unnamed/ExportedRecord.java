package unnamed;

/**
 * A customer of a trip as the customer form sends and loads it: the main form's fields, or one
 * extra row of the list (its code).
 */
public class ExportedRecord {
    @FieldIndex(index = 0)
    public String code;
    @FieldIndex(index = 1)
    public String fullName;
    @FieldIndex(index = 2)
    public String phone;
    @FieldIndex(index = 3)
    public String email;
    @FieldIndex(index = 4)
    public String address;
    @FieldIndex(index = 5)
    public String taxCode;
}
