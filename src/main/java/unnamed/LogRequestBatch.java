/*
 * Holds a batch of EventRecord2 entries for one log request, built by create as a
 * LogRequestBatchImpl; createJsonEncoder builds a DataEncoder, configured with
 * EncoderConfig.config, that leaves null values out of its output.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.DataEncoder;

import java.util.List;

@GeneratedAnnotation
@FirelogEndpoint
public abstract class LogRequestBatch {

    @GeneratedAnnotation.Field(name = "logRequest")
    @NonNull
    public abstract List<EventRecord2> logRequests();

    @NonNull
    public static LogRequestBatch create(@NonNull List<EventRecord2> logRequests) {
        return new LogRequestBatchImpl(logRequests);
    }

    @NonNull
    public static DataEncoder createJsonEncoder() {
        DataEncoder jsonEncoder =
                new EncoderHelper()
                        .configureWith(EncoderConfig.config)
                        .ignoreNullValues(true)
                        .build();

        return jsonEncoder;
    }
}
