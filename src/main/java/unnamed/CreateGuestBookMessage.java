/*
 * Message with fixed ID 15 carrying a subject, host and guest addresses and text. It reports
 * CREATE_GUEST_BOOK as its type and ACK_CREATE_GUEST_BOOK as its ack type.
 */
package unnamed;

import com.peltafen.model.parcelable.Address;

public class CreateGuestBookMessage extends BaseMessage {


    public static final int MESSAGE_ID = 15;

    @FieldIndex
    public String subject;

    @FieldIndex(index = 1)
    public Address hostAddress;

    @FieldIndex(index = 2)
    public Address guestAddress;

    @FieldIndex(index = 4)
    public String message;

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_CREATE_GUEST_BOOK;
    }

    @Override
    public MessageType getType() {
        return MessageType.CREATE_GUEST_BOOK;
    }

    /**
     * Null short-circuits to false before isAddressEmpty is called.
     */
    public boolean hasHostAddress() {
        return this.hostAddress != null && !this.hostAddress.isAddressEmpty();
    }

    @Override
    public int getMessageId() {
        return MESSAGE_ID;
    }

}
