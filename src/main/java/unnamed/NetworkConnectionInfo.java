/*
 * Immutable value holding an optional network type and an optional mobile subtype. Its constructor
 * is private, so outside code creates it through the nested Builder. Equality, hashing and
 * toString all use both fields, and equality and hashing treat null as a value of its own.
 */
package unnamed;

import androidx.annotation.Nullable;

final class NetworkConnectionInfo extends EncodedPayload {
    private final EncodedPayload.NetworkType networkType;
    private final EncodedPayload.MobileSubtype mobileSubtype;

    @Override
    @Nullable
    public EncodedPayload.MobileSubtype mobileSubtype() {
        return this.mobileSubtype;
    }

    @Override
    @Nullable
    public EncodedPayload.NetworkType networkType() {
        return this.networkType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the other object's accessors, so a different EncodedPayload class with
        // equal values also counts as equal.
        if (obj instanceof EncodedPayload) {
            EncodedPayload other = (EncodedPayload) obj;
            EncodedPayload.NetworkType networkType = this.networkType;
            if ((networkType != null ? networkType.equals(other.networkType()) : other.networkType() == null)) {
                EncodedPayload.MobileSubtype mobileSubtype = this.mobileSubtype;
                if (mobileSubtype != null ? mobileSubtype.equals(other.mobileSubtype()) : other.mobileSubtype() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        EncodedPayload.NetworkType networkType = this.networkType;
        int i = 0;
        // With both fields null this is 1000003 * 1000003 wrapped to int, which is -721379959. A
        // non-null subtype's hash is then XORed in, and a null subtype contributes 0.
        int hashCode = (1000003) * (((networkType == null ? 0 : networkType.hashCode()) ^ 1000003));
        EncodedPayload.MobileSubtype mobileSubtype = this.mobileSubtype;
        if (mobileSubtype != null) {
            i = mobileSubtype.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return "NetworkConnectionInfo{networkType=" + networkType + ", mobileSubtype=" + mobileSubtype + "}";
    }

    private NetworkConnectionInfo(@Nullable EncodedPayload.NetworkType networkType, @Nullable EncodedPayload.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    /**
     * Both fields start null, so build may be called before either setter runs and then yields an
     * object whose accessors return null. Each setter returns this, so calls can be chained.
     */
    static final class Builder extends BuilderImpl {
        private EncodedPayload.NetworkType networkType;
        private EncodedPayload.MobileSubtype mobileSubtype;

        Builder() {
        }

        @Override
        public EncodedPayload build() {
            return new NetworkConnectionInfo(networkType, mobileSubtype);
        }

        @Override
        public BuilderImpl mobileSubtype(@Nullable MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override
        public BuilderImpl networkType(@Nullable NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }
    }
}
