/*
 * An immutable pair of long start and end times, built through TimeWindowBuilder. The Protobuf
 * annotations give the getters field tags 1 and 2 for the Firebase proto encoder. Fields that are
 * never set default to 0, and the shared default instance holds 0 for both.
 */
package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

public final class TimeWindow {
	private static final TimeWindow DEFAULT_INSTANCE = newBuilder().build();
	private final long startTime;
	private final long endTime;

	TimeWindow(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public static TimeWindow getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TimeWindowBuilder newBuilder() {
		return new TimeWindowBuilder();
	}

	@Protobuf(
			tag = 1
	)
	public long getStartTime() {
		return this.startTime;
	}

	@Protobuf(
			tag = 2
	)
	public long getEndTime() {
		return this.endTime;
	}

	public static final class TimeWindowBuilder {
		private long startTime = 0L;
		private long endTime = 0L;

		TimeWindowBuilder() {
		}

		public TimeWindow build() {
			return new TimeWindow(this.startTime, this.endTime);
		}

		public TimeWindowBuilder setStartTime(long startTime) {
			this.startTime = startTime;
			return this;
		}

		public TimeWindowBuilder setEndTime(long endTime) {
			this.endTime = endTime;
			return this;
		}
	}
}
