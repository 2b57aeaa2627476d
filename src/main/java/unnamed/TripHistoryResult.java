package unnamed;

import java.util.List;

/**
 * The trips of one requested page.
 */
public class TripHistoryResult {
    @FieldIndex(index = 0)
    public List<ChatMessage> trips;
}
