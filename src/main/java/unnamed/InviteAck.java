/*
 * Payload class listed for ACK_INVITE; its fields are ordered by FieldIndex, and getId returns
 * label.
 */
package unnamed;

public class InviteAck implements Identifiable {

    @FieldIndex(index = 0)
    public String label;
    @FieldIndex(index = 1)
    public boolean active;
    @FieldIndex(index = 2)
    public String detail;

    @Override
    public String getId() {
        return label;
    }
}
