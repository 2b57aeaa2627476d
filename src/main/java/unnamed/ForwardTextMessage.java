package unnamed;

import com.google.gson.Gson;

/**
 * FORWARD_TEXT: a text forwarded to the driver. The text is JSON holding who sent it (type 3 is
 * the server) and what to show.
 */
public class ForwardTextMessage {
    @FieldIndex(index = 0)
    public String text;

    public ForwardPayload getPayload() {
        return new Gson().fromJson(text, ForwardPayload.class);
    }

    public static class ForwardPayload {
        public int type;
        public String text;
    }
}
