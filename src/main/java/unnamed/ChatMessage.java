package unnamed;

/**
 * One trip of the driver's history, as the server sends it in a page of TripHistoryResult.
 * The money fields are the trip fare (width), the waiting fare (height), the surcharge
 * (orderIndex), the manual fare (version) and the total (type); extra is the promotion.
 */
public class ChatMessage {
    /**
     * The trip (book) id.
     */
    @FieldIndex(index = 0)
    public String title;
    /**
     * Server time in seconds.
     */
    @FieldIndex(index = 1)
    public long timestamp;
    /**
     * Pick-up address.
     */
    @FieldIndex(index = 2)
    public String content;
    /**
     * Drop-off address.
     */
    @FieldIndex(index = 3)
    public String senderName;
    /**
     * TripStatus code.
     */
    @FieldIndex(index = 4)
    public int status;
    /**
     * The status text, or the reason of a cancelled trip.
     */
    @FieldIndex(index = 5)
    public String url;
    @FieldIndex(index = 6)
    public float width;
    @FieldIndex(index = 7)
    public float height;
    @FieldIndex(index = 8)
    public float orderIndex;
    @FieldIndex(index = 9)
    public float version;
    @FieldIndex(index = 10)
    public float type;
    @FieldIndex(index = 11)
    public String extra;
    /**
     * Payment type: 0 cash, 1 QR pay, 2 ViettelPay, 3 QR pay in processing.
     */
    @FieldIndex(index = 12)
    public byte flagByte;
    /**
     * The QR pay image address.
     */
    @FieldIndex(index = 13)
    public String signature;
}
