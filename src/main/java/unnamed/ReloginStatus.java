package unnamed;

/**
 * The optional trip block of a relogin reply: valid says whether a trip follows. ReloginModel
 * reads the block itself; written alone it is just the flag.
 */
public class ReloginStatus {
    @FieldIndex(index = 0)
    public boolean valid;
    public NewTripMessage data;
}
