/*
 * Value type describing the client behind a request: an optional source info object and an
 * optional ClientType. Instances come from builder(), which returns a ClientInfo2Impl.Builder;
 * callers set the type and source on it, then call build().
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@ValueClass
public abstract class ClientInfo2 {
    /**
     * Loại client gửi yêu cầu, mã hóa thành số.
     */
    public enum ClientType {
        UNKNOWN(0),
        ANDROID_FIREBASE(23);

        /**
         * Numeric code for each constant, separate from its position: ANDROID_FIREBASE sits at
         * ordinal 1 but carries 23.
         */
        private final int code;

        ClientType(int code) {
            this.code = code;
        }

    }

    @Nullable
    public abstract AbstractClientInfo getSource();

    @Nullable
    public abstract ClientType getType();

    @NonNull
    public static Builder builder() {
        return new ClientInfo2Impl.Builder();
    }

    @ValueClass.Builder
    public static abstract class Builder {

        @NonNull
        public abstract Builder setType(@Nullable ClientType type);

        @NonNull
        public abstract Builder setSource(@Nullable AbstractClientInfo source);

        @NonNull
        public abstract ClientInfo2 build();
    }

}
