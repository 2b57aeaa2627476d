/*
 * Abstract value type for one event record: an optional integer code, three long time values, an
 * optional encoded payload, optional raw payload bytes and an optional transport name. It and its
 * Builder carry @ValueType, and newBuilder returns an EventRecordBuilderImpl.Builder. Callers
 * outside the package start a record through ofString or ofBytes, fill the rest with the public
 * setters and finish with build().
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@ValueType
public abstract class EventRecord {
  private static EventRecord.Builder newBuilder() {
    return new EventRecordBuilderImpl.Builder();
  }

  @NonNull

  public static Builder ofString(@NonNull String string) {
    // Only the transport name is set here, so every other optional field is left to the caller.
    return newBuilder().setTransportName(string);
  }

  @NonNull

  public static Builder ofBytes(@NonNull byte[] bArr) {
    return newBuilder().setPayloadBytes(bArr);
  }

  @Nullable
  public abstract Integer getCode();

  public abstract long getEventMillis();

  public abstract long getUptimeMillis();

  @Nullable
  public abstract EventPayload getEncodedPayload();

  @Nullable
  public abstract byte[] getPayloadBytes();

  @Nullable
  public abstract String getTransportName();

  public abstract long getEventUptimeMillis();

  @ValueType.Builder
  public abstract static class Builder {
    @NonNull
    public abstract Builder setCode(@Nullable Integer code);

    @NonNull
    public abstract Builder setEventMillis(long l);

    @NonNull
    public abstract Builder setUptimeMillis(long l);

    @NonNull
    public abstract Builder setEncodedPayload(@Nullable EventPayload encodedPayload);

    /**
     * This setter and setTransportName are package-private, so outside code sets them only through
     * ofBytes and ofString.
     */
    @NonNull
    abstract Builder setPayloadBytes(@Nullable byte[] bArr);

    @NonNull
    abstract Builder setTransportName(@Nullable String string);

    @NonNull
    public abstract Builder setEventUptimeMillis(long l);

    @NonNull
    public abstract EventRecord build();
  }
}
