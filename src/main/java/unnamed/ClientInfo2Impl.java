package unnamed;

import androidx.annotation.Nullable;

/**
 * Immutable value holding an optional client type and source. It compares equal to any ClientInfo2
 * with equal getters.
 */
final class ClientInfo2Impl extends ClientInfo2 {
   @Nullable
   private final AbstractClientInfo androidClientInfo;
   @Nullable
   private final ClientInfo2.ClientType clientType;

   @Override
   @Nullable
   public AbstractClientInfo getSource() {
      return this.androidClientInfo;
   }

   @Override
   @Nullable
   public ClientInfo2.ClientType getType() {
      return this.clientType;
   }

   /**
    * Compares type first, then source; a null field matches only null.
    */
   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(other == this) {
         return true;
      } else if(other instanceof ClientInfo2) {
         ClientInfo2 that = (ClientInfo2)other;
         ClientInfo2.ClientType type = this.clientType;
         if(type == null) {
            if(that.getType() != null) {
               return false;
            }
         } else if(!type.equals(that.getType())) {
            return false;
         }

         AbstractClientInfo source = this.androidClientInfo;
         if(source == null) {
            if(that.getSource() != null) {
               return false;
            }
         } else if(!source.equals(that.getSource())) {
            result = false;
         }

         return result;
      } else {
         return false;
      }
   }

   /**
    * Computes ((typeHash ^ 1000003) * 1000003) ^ sourceHash with int overflow wrapping. With both
    * fields null the result is -721379959.
    */
   @Override
   public int hashCode() {
      ClientInfo2.ClientType type = this.clientType;
      int sourceHash = 0;
      int typeHash;
      if(type == null) {
         typeHash = 0;
      } else {
         typeHash = type.hashCode();
      }

      int mixed = typeHash ^ 1000003;
      int scaled = mixed * 1000003;
      AbstractClientInfo source = this.androidClientInfo;
      if(source != null) {
         sourceHash = source.hashCode();
      }

      return sourceHash ^ scaled;
   }

   @Override
   public String toString() {
      return CommonUtils.newBuilder("ClientInfo{clientType=").append(this.clientType).append(", androidClientInfo=").append(this.androidClientInfo).append("}").toString();
   }

   /**
    * Instances are made only through Builder.
    */
   private ClientInfo2Impl(@Nullable ClientInfo2.ClientType clientType, @Nullable AbstractClientInfo androidClientInfo) {
      this.clientType = clientType;
      this.androidClientInfo = androidClientInfo;
   }

   /**
    * Both fields are optional; build does no checks, and unset fields stay null.
    */
   static final class Builder extends ClientInfo2.Builder {
      private AbstractClientInfo androidClientInfo;
      private ClientInfo2.ClientType clientType;

      @Override
      public ClientInfo2 build() {
         return new ClientInfo2Impl(this.clientType, this.androidClientInfo);
      }

      @Override
      public ClientInfo2.Builder setSource(@Nullable AbstractClientInfo source) {
         this.androidClientInfo = source;
         return this;
      }

      @Override
      public ClientInfo2.Builder setType(@Nullable ClientInfo2.ClientType type) {
         this.clientType = type;
         return this;
      }
   }
}
