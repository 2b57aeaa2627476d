/*
 * Defines an abstract event record with nullable device, code, message, status and log-event list,
 * plus two primitive time values. Instances are made only through the builder that newBuilder
 * returns. The public code and message setters forward to package-private setters that also accept
 * null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@EncodableAnnotation
public abstract class EventRecord2 {
    @NonNull
    public static EventRecordBuilder newBuilder() {
        // The concrete builder is EventRecord2Impl.Builder, so every record built here is an
        // EventRecord2Impl instance.
        return new EventRecord2Impl.Builder();
    }

    @Nullable
    public abstract ClientInfo2 getDevice();

    @Nullable
    public abstract Integer getCode();

    @Nullable
    public abstract String getMessage();

    @Nullable
    public abstract RecordStatus getStatus();

    /**
     * The list carries the name logEvent in its annotation, which differs from the getter's own
     * name.
     */
    @GeneratedAnnotation.Named(name = "logEvent")
    @Nullable
    public abstract List<EventRecord> getLogEvents();

    /**
     * Start and end times are primitive longs, so unlike the other properties they can never be
     * null.
     */
    public abstract long getStartTime();

    public abstract long getEndTime();

    @EncodableAnnotation.GeneratedBuilderMarker
    public static abstract class EventRecordBuilder {
        @NonNull
        public abstract EventRecordBuilder setDevice(@Nullable ClientInfo2 device);

        /**
         * The primitive int is boxed for setCodeValue, so public callers can set a code but cannot
         * clear it to null.
         */
        @NonNull
        public EventRecordBuilder setCode(int code) {
            return setCodeValue(code);
        }

        /**
         * Only setMessageValue, which is package-private, accepts a null message; this public path
         * is marked non-null.
         */
        @NonNull
        public EventRecordBuilder setMessage(@NonNull String message) {
            return setMessageValue(message);
        }

        @NonNull
        public abstract EventRecordBuilder setStatus(@Nullable RecordStatus status);

        @NonNull
        public abstract EventRecordBuilder setLogEvents(@Nullable List<EventRecord> events);

        @NonNull
        public abstract EventRecordBuilder setStartTime(long startTime);

        @NonNull
        public abstract EventRecordBuilder setEndTime(long endTime);

        @NonNull
        public abstract EventRecord2 build();

        @NonNull
        abstract EventRecordBuilder setMessageValue(@Nullable String message);

        @NonNull
        abstract EventRecordBuilder setCodeValue(@Nullable Integer code);
    }
}
