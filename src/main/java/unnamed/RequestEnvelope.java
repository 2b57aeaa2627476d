package unnamed;

/**
 * JSON body of an ApiRequest call: the serialized, enciphered request.
 */
public class RequestEnvelope {
    public byte[] data;
}
