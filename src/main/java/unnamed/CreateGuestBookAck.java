package unnamed;

/**
 * ACK_CREATE_GUEST_BOOK: the server took the guest booking; no caller reads a field.
 */
public class CreateGuestBookAck {
}
