package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulates all the dropped events data for the given log source.
 */
public final class DropReport {

  /**
   * Shared default with an empty log source and an empty, unmodifiable event list.
   */
  private static final DropReport DEFAULT_INSTANCE = builder().build();

  /**
   * The log source of the dropped events.
   */
  private final String logSource;

  /**
   * The list of dropped events for the {@code logSource}.
   */
  private final List<DroppedEvent> droppedEvents;

  DropReport(String logSource, List<DroppedEvent> droppedEvents) {
    this.logSource = logSource;
    this.droppedEvents = droppedEvents;
  }

  public static DropReport getDefault() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Creates a new builder for building an instance of DropReport.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Encoded with field tag 1 for the log source and tag 2 for events; changing the tags breaks
   * reading of already-encoded reports.
   */
  @EncodingAnnotations.Named(name = "logEventDropped")
  @Protobuf(tag = 2)
  public List<DroppedEvent> getDroppedEvents() {
    return droppedEvents;
  }

  @Protobuf(tag = 1)
  public String getLogSource() {
    return logSource;
  }

  public static final class Builder {

    private String logSource = "";
    private List<DroppedEvent> droppedEvents = new ArrayList<>();

    Builder() {}

    public Builder addDroppedEvent(DroppedEvent value) {
      this.droppedEvents.add(value);
      return this;
    }

    public DropReport build() {
      // The list is wrapped, not copied, so later changes made through the builder still show in
      // the built report.
      return new DropReport(logSource, Collections.unmodifiableList(droppedEvents));
    }

    public Builder setDroppedEvents(List<DroppedEvent> droppedEvents) {
      // Keeps the caller's list by reference. Later addDroppedEvent calls add to it, so it must be
      // modifiable.
      this.droppedEvents = droppedEvents;
      return this;
    }

    public Builder setLogSource(String logSource) {
      this.logSource = logSource;
      return this;
    }
  }
}
