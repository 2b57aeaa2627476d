/*
 * Holds twelve device and client attributes, any of which may be null: SDK level, hardware and
 * build names, fingerprint, locale, country, network code and app build. Instances come only from
 * the nested builder, which collects values through chained setters and passes them to the private
 * constructor on build(). The fields are final after that. equals compares field by field against
 * any AbstractClientInfo through its getters, hashCode combines the same twelve fields, and
 * toString lists them all.
 */
package unnamed;

import androidx.annotation.Nullable;

final class AndroidClientInfo extends AbstractClientInfo {
	/**
	 * Boxed, so it can be null, and equals compares it with equals rather than by reference.
	 */
	private final Integer sdkVersion;
	private final String model;
	private final String hardware;
	private final String device;
	private final String product;
	private final String osBuild;
	private final String manufacturer;
	private final String fingerprint;
	private final String locale;
	private final String country;
	private final String mccMnc;
	private final String applicationBuild;

	@Override
	@Nullable
	public String getApplicationBuild() {
		return this.applicationBuild;
	}

	@Override
	@Nullable
	public String getCountry() {
		return this.country;
	}

	@Override
	@Nullable
	public String getDevice() {
		return this.device;
	}

	@Override
	@Nullable
	public String getFingerprint() {
		return this.fingerprint;
	}

	/**
	 * Accepts any AbstractClientInfo, not only this class, and reads the other side through its
	 * getters. For each field, two nulls count as equal, but a null against a value does not.
	 * Fields are checked in declaration order, and the first difference returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof AbstractClientInfo) {
			AbstractClientInfo other = (AbstractClientInfo)o;
			if (this.sdkVersion == null) {
				if (other.getSdkVersion() != null) {
					return false;
				}
			} else if (!this.sdkVersion.equals(other.getSdkVersion())) {
				return false;
			}

			if (this.model == null) {
				if (other.getModel() != null) {
					return false;
				}
			} else if (!this.model.equals(other.getModel())) {
				return false;
			}

			if (this.hardware == null) {
				if (other.getHardware() != null) {
					return false;
				}
			} else if (!this.hardware.equals(other.getHardware())) {
				return false;
			}

			if (this.device == null) {
				if (other.getDevice() != null) {
					return false;
				}
			} else if (!this.device.equals(other.getDevice())) {
				return false;
			}

			if (this.product == null) {
				if (other.getProduct() != null) {
					return false;
				}
			} else if (!this.product.equals(other.getProduct())) {
				return false;
			}

			if (this.osBuild == null) {
				if (other.getOsBuild() != null) {
					return false;
				}
			} else if (!this.osBuild.equals(other.getOsBuild())) {
				return false;
			}

			if (this.manufacturer == null) {
				if (other.getManufacturer() != null) {
					return false;
				}
			} else if (!this.manufacturer.equals(other.getManufacturer())) {
				return false;
			}

			if (this.fingerprint == null) {
				if (other.getFingerprint() != null) {
					return false;
				}
			} else if (!this.fingerprint.equals(other.getFingerprint())) {
				return false;
			}

			if (this.locale == null) {
				if (other.getLocale() != null) {
					return false;
				}
			} else if (!this.locale.equals(other.getLocale())) {
				return false;
			}

			if (this.country == null) {
				if (other.getCountry() != null) {
					return false;
				}
			} else if (!this.country.equals(other.getCountry())) {
				return false;
			}

			if (this.mccMnc == null) {
				if (other.getMccMnc() != null) {
					return false;
				}
			} else if (!this.mccMnc.equals(other.getMccMnc())) {
				return false;
			}

			if (this.applicationBuild == null) {
				if (other.getApplicationBuild() != null) {
					return false;
				}
			} else if (!this.applicationBuild.equals(other.getApplicationBuild())) {
				return false;
			}

			// All twelve fields matched.
			return true;
		} else {
			return false;
		}
	}

	@Override
	@Nullable
	public String getHardware() {
		return this.hardware;
	}

	@Override
	@Nullable
	public String getLocale() {
		return this.locale;
	}

	@Override
	@Nullable
	public String getManufacturer() {
		return this.manufacturer;
	}

	/**
	 * Uses a multiply-and-xor scheme with the odd constant 1000003. The running value takes in
	 * each field's hash by xor and is then multiplied, and int overflow wraps silently. A null
	 * field contributes 0. The two locals alternate only to carry the running value forward.
	 */
	@Override
	public int hashCode() {
		int lastHash = 0;
		int left = this.sdkVersion == null ? 0 : this.sdkVersion.hashCode();
		// Xoring the first hash with 1000003 and then multiplying is the same as starting from
		// 1000003 and folding the first hash in. When sdkVersion is null, this step gives 1000003
		// squared wrapped to an int, which is -721379959.
		left = (left ^ 1000003) * 1000003;
		int right = this.model == null ? 0 : this.model.hashCode();
		right = (left ^ right) * 1000003;
		left = this.hardware == null ? 0 : this.hardware.hashCode();
		left = (right ^ left) * 1000003;
		right = this.device == null ? 0 : this.device.hashCode();
		right = (left ^ right) * 1000003;
		left = this.product == null ? 0 : this.product.hashCode();
		left = (right ^ left) * 1000003;
		right = this.osBuild == null ? 0 : this.osBuild.hashCode();
		right = (left ^ right) * 1000003;
		left = this.manufacturer == null ? 0 : this.manufacturer.hashCode();
		left = (right ^ left) * 1000003;
		right = this.fingerprint == null ? 0 : this.fingerprint.hashCode();
		right = (left ^ right) * 1000003;
		left = this.locale == null ? 0 : this.locale.hashCode();
		left = (right ^ left) * 1000003;
		right = this.country == null ? 0 : this.country.hashCode();
		right = (left ^ right) * 1000003;
		left = this.mccMnc == null ? 0 : this.mccMnc.hashCode();
		left = (right ^ left) * 1000003;
		// applicationBuild is the last field, and it is xored in without a final multiply.
		if (this.applicationBuild != null) {
			lastHash = this.applicationBuild.hashCode();
		}

		return left ^ lastHash;
	}

	@Override
	@Nullable
	public String getMccMnc() {
		return this.mccMnc;
	}

	@Override
	@Nullable
	public String getModel() {
		return this.model;
	}

	@Override
	@Nullable
	public String getOsBuild() {
		return this.osBuild;
	}

	@Override
	@Nullable
	public String getProduct() {
		return this.product;
	}

	@Override
	@Nullable
	public Integer getSdkVersion() {
		return this.sdkVersion;
	}

	/**
	 * Null fields print as the word null, so a missing value never makes this throw.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AndroidClientInfo{sdkVersion=");
		builder.append(this.sdkVersion);
		builder.append(", model=");
		builder.append(this.model);
		builder.append(", hardware=");
		builder.append(this.hardware);
		builder.append(", device=");
		builder.append(this.device);
		builder.append(", product=");
		builder.append(this.product);
		builder.append(", osBuild=");
		builder.append(this.osBuild);
		builder.append(", manufacturer=");
		builder.append(this.manufacturer);
		builder.append(", fingerprint=");
		builder.append(this.fingerprint);
		builder.append(", locale=");
		builder.append(this.locale);
		builder.append(", country=");
		builder.append(this.country);
		builder.append(", mccMnc=");
		builder.append(this.mccMnc);
		builder.append(", applicationBuild=");
		builder.append(this.applicationBuild);
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Private, so build() is the only way to make an instance. Values are stored as given, with no
	 * checks.
	 */
	private AndroidClientInfo(@Nullable Integer sdkVersion, @Nullable String model, @Nullable String hardware, @Nullable String device, @Nullable String product, @Nullable String osBuild, @Nullable String manufacturer, @Nullable String fingerprint, @Nullable String locale, @Nullable String country, @Nullable String mccMnc, @Nullable String applicationBuild) {
		this.sdkVersion = sdkVersion;
		this.model = model;
		this.hardware = hardware;
		this.device = device;
		this.product = product;
		this.osBuild = osBuild;
		this.manufacturer = manufacturer;
		this.fingerprint = fingerprint;
		this.locale = locale;
		this.country = country;
		this.mccMnc = mccMnc;
		this.applicationBuild = applicationBuild;
	}


	/**
	 * Every field starts null, and a field that is never set stays null in the built object.
	 * build() can be called again after more setters; each call makes a new instance from the
	 * current values and leaves earlier instances unchanged.
	 */
	static final class AndroidClientInfoBuilder extends AbstractClientInfo.AbstractClientInfoBuilder {
		private Integer sdkVersion;
		private String model;
		private String hardware;
		private String device;
		private String product;
		private String osBuild;
		private String manufacturer;
		private String fingerprint;
		private String locale;
		private String country;
		private String mccMnc;
		private String applicationBuild;

		@Override
		public AbstractClientInfo build() {
			return new AndroidClientInfo(this.sdkVersion, this.model, this.hardware, this.device, this.product, this.osBuild, this.manufacturer, this.fingerprint, this.locale, this.country, this.mccMnc, this.applicationBuild);
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setApplicationBuild(@Nullable String applicationBuild) {
			this.applicationBuild = applicationBuild;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setCountry(@Nullable String country) {
			this.country = country;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setDevice(@Nullable String device) {
			this.device = device;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setFingerprint(@Nullable String fingerprint) {
			this.fingerprint = fingerprint;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setHardware(@Nullable String hardware) {
			this.hardware = hardware;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setLocale(@Nullable String locale) {
			this.locale = locale;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setManufacturer(@Nullable String manufacturer) {
			this.manufacturer = manufacturer;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setMccMnc(@Nullable String mccMnc) {
			this.mccMnc = mccMnc;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setModel(@Nullable String model) {
			this.model = model;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setOsBuild(@Nullable String osBuild) {
			this.osBuild = osBuild;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setProduct(@Nullable String product) {
			this.product = product;
			return this;
		}

		@Override
		public AbstractClientInfo.AbstractClientInfoBuilder setSdkVersion(@Nullable Integer sdkVersion) {
			this.sdkVersion = sdkVersion;
			return this;
		}
	}
}
