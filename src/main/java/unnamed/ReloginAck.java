package unnamed;

import com.peltafen.model.parcelable.ReloginModel;

/**
 * The server's answer to RELOGIN. On failure sessionKey carries the server's text; on success
 * the payload holds the ReloginModel of the session.
 */
public class ReloginAck {
    @FieldIndex(index = 0)
    public boolean success;
    @FieldIndex(index = 1)
    public byte[] sessionKey;
    @FieldIndex(index = 2)
    public byte[] payload;
    /** The command the developer screen's simulated relogin carries; not on the wire. */
    public int commandCode;

    public ReloginModel getModel() {
        return ByteSerializer.deserialize(ReloginModel.class, payload);
    }

    public boolean hasSessionKey() {
        return sessionKey != null && sessionKey.length > 0;
    }

    /**
     * The key's checksum must equal the route id of the relogin data.
     */
    public boolean isSessionValid(int routeId) {
        return hasSessionKey() && SessionCipher.checksum(sessionKey) == routeId;
    }
}
