/*
 * Immutable push registration record whose state moves through RegistrationStore.State values.
 * builder() supplies the starting state and zero times. Every with method copies the current
 * instance through toBuilder(), changes a few fields and builds a new record, so all other fields
 * are carried over as they were. The is and needs methods compare only the state, so the token and
 * times never affect them.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stores everything related to the registration state for an app.
 * <p>
 * Can be an empty default registration.
 */
@ValueType
public abstract class PushRegistration {

    /**
     * Default empty registration.
     */
    @NonNull
    public static PushRegistration defaultRegistration = PushRegistration.builder().build();

    /**
     * @return A builder in the migration state with zeroed times.
     */
    @NonNull
    public static Builder builder() {
        // With these defaults, defaultRegistration and any registration built without an explicit
        // state start in ATTEMPT_MIGRATION. needsRegistration() is then true and isRegistered()
        // false, and the created and expiry times both start at 0.
        return new AutoValue_PushRegistration.Builder()
                .setState(RegistrationStore.State.ATTEMPT_MIGRATION)
                .setExpiresAt(0)
                .setCreatedAt(0);
    }

    /**
     * @return The current push token.
     */
    @Nullable
    public abstract String getToken();

    /**
     * @return The time when this registration was generated.
     */
    public abstract long getCreatedAt();

    /**
     * @return The sender ID.
     */
    @Nullable
    public abstract String getSenderId();

    /**
     * @return The reported error message when the registration failed.
     */
    @Nullable
    public abstract String getErrorMessage();

    /**
     * @return The app version that registered for pushes.
     */
    @Nullable
    public abstract String getAppVersion();

    /**
     * @return The current push registration state.
     */
    @NonNull
    public abstract RegistrationStore.State getState();

    /**
     * @return The expiration time of the token.
     */
    public abstract long getExpiresAt();

    /**
     * @return A new builder based on this existing instance.
     */
    @NonNull
    public abstract Builder toBuilder();

    /**
     * @return Whether the last registration attempt of this app resulted in an error.
     */
    public boolean isRegisterError() {
        // Only the REGISTER_ERROR state counts. The error message itself is not checked, so a
        // record can carry a message while this returns false.
        return getState() == RegistrationStore.State.REGISTER_ERROR;
    }

    /**
     * @return Whether this app needs to generate a new push token.
     */
    public boolean needsRegistration() {
        // A registration in REGISTER_ERROR or UNREGISTERED does not count as needing a token here.
        return getState() == RegistrationStore.State.NOT_GENERATED ||
               getState() == RegistrationStore.State.ATTEMPT_MIGRATION;
    }

    /**
     * @return Whether this app has already registered and generated a push token.
     */
    public boolean isRegistered() {
        return getState() == RegistrationStore.State.REGISTERED;
    }

    /**
     * @return Whether this app is unregistered.
     */
    public boolean isUnregistered() {
        // Among the with methods, only withUnregistered moves to this state.
        return getState() == RegistrationStore.State.UNREGISTERED;
    }

    /**
     * @return Whether this push registration is in the migration state.
     */
    public boolean isAttemptingMigration() {
        // True for a fresh builder() result, since that is the default state.
        return getState() == RegistrationStore.State.ATTEMPT_MIGRATION;
    }

    /**
     * Copy of the registration with new token info.
     *
     * @param pushAuthToken The token to save.
     * @param createdAt     The creation date for that token.
     * @param expiresAt     The expiration time for that token.
     * @return A push registration instance with the given token info.
     */
    @NonNull
    public PushRegistration withTokenInfo(@NonNull String pushAuthToken, long createdAt, long expiresAt) {
        // State, sender id, app version and error message are carried over; for instance, a
        // REGISTER_ERROR record stays in that state even with a fresh token.
        return toBuilder()
                .setToken(pushAuthToken)
                .setCreatedAt(createdAt)
                .setExpiresAt(expiresAt)
                .build();
    }

    /**
     * Copy of the registration without the stored token.
     *
     * @return A token-less push registration instance.
     */
    @NonNull
    public PushRegistration withoutToken() {
        // Only the token is cleared: a REGISTERED record stays REGISTERED, so isRegistered() still
        // returns true with a null token.
        return toBuilder()
                .setToken(null)
                .build();
    }

    /**
     * Copy of the registration with an error state.
     *
     * @param errorMessage The error message to include in the registration.
     * @return A new registration with the error state flag.
     */
    @NonNull
    public PushRegistration withRegisterError(@NonNull String errorMessage) {
        // The token, sender id and times from the earlier record are kept beside the error.
        // needsRegistration() turns false because REGISTER_ERROR is not one of its states.
        return toBuilder()
                .setErrorMessage(errorMessage)
                .setState(RegistrationStore.State.REGISTER_ERROR)
                .build();
    }

    /**
     * Copy of the registration in the not generated state.
     *
     * @return A new registration in the not generated state.
     */
    @NonNull
    public PushRegistration withNotGenerated() {
        // Every other field is kept, including any earlier error message and token.
        return toBuilder()
                .setState(RegistrationStore.State.NOT_GENERATED)
                .build();
    }

    /**
     * Copy of the registration with new token based data.
     *
     * @param senderId   The sender ID to bind to this registration.
     * @param appVersion The app version that is generating this token.
     * @param expiresAt  The expiration time of the token.
     * @param fcmToken   The token to save.
     * @param createdAt  The date when the token was generated.
     * @return new registration with fresh token data.
     */
    @NonNull
    public PushRegistration withRegistered(@NonNull String senderId, @NonNull String appVersion, long expiresAt, @Nullable String fcmToken, long createdAt) {
        // Every field except the error message is replaced, so a message from an earlier
        // REGISTER_ERROR stays on the new REGISTERED record.
        return toBuilder()
                .setSenderId(senderId)
                .setState(RegistrationStore.State.REGISTERED)
                .setToken(fcmToken)
                .setAppVersion(appVersion)
                .setCreatedAt(createdAt)
                .setExpiresAt(expiresAt)
                .build();
    }

    /**
     * Copy with the given sender id in the UNREGISTERED state. The token, app version and times
     * are kept, so isUnregistered() turns true while getToken() may still return the old token.
     */
    @NonNull
    public PushRegistration withUnregistered(@NonNull String senderId) {
        return toBuilder()
                .setSenderId(senderId)
                .setState(RegistrationStore.State.UNREGISTERED)
                .build();
    }

    /**
     * Builder for push registrations.
     */
    @ValueType.Builder
    public abstract static class Builder {
        /**
         * Sets the push token.
         *
         * @param token The token to set.
         * @return Builder instance.
         */
        @NonNull
        public abstract Builder setToken(@Nullable String token);

        /**
         * Sets the push token creation time.
         *
         * @param timestamp The create time to set.
         * @return Builder instance.
         */
        @NonNull
        public abstract Builder setCreatedAt(long timestamp);

        /**
         * Sets the sender ID.
         *
         * @param senderId The sender ID to set.
         * @return Builder instance.
         */
        @NonNull
        public abstract Builder setSenderId(@NonNull String senderId);

        /**
         * Sets the error message.
         *
         * @param message The error message to set.
         * @return Builder instance.
         */
        @NonNull
        public abstract Builder setErrorMessage(@Nullable String message);

        /**
         * Sets the app version.
         *
         * @param version The app version to set.
         * @return Builder instance.
         */
        @NonNull
        public abstract Builder setAppVersion(@Nullable String version);

        /**
         * Sets the registration state.
         *
         * @param state the state to set.
         * @return Builder instance.
         */
        @NonNull
        public abstract Builder setState(@NonNull RegistrationStore.State state);

        /**
         * Sets the token expiration time; builder() starts it at 0.
         */
        @NonNull
        public abstract Builder setExpiresAt(long expiresAt);

        /**
         * Assembles the final registration.
         *
         * @return A new push registration.
         */
        @NonNull
        public abstract PushRegistration build();

    }
}
