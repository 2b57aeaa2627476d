package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.model.parcelable.Address;

/**
 * UPDATE_CONTRACT_MONEY: the destination, the agreed price and the note the driver set for the
 * trip; answered by ACK_UPDATE_CONTRACT_MONEY.
 */
public class UpdateContractMoneyRequest extends BaseMessage {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public Address toAddress;
    @FieldIndex(index = 2)
    public boolean electronicInvoice;
    /**
     * Metres.
     */
    @FieldIndex(index = 3)
    public int distance;
    /**
     * Seconds.
     */
    @FieldIndex(index = 4)
    public int duration;
    @FieldIndex(index = 5)
    public LatLng pickupPoint;
    @FieldIndex(index = 6)
    public LatLng dropPoint;
    @FieldIndex(index = 7)
    public int price;
    @FieldIndex(index = 8)
    public int finalPrice;
    @FieldIndex(index = 9)
    public String note;

    @Override
    public MessageType getType() {
        return MessageType.UPDATE_CONTRACT_MONEY;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_UPDATE_CONTRACT_MONEY;
    }
}
