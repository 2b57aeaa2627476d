/*
 * Singleton Firebase ObjectEncoder that passes each value, with its context cast to
 * ObjectEncoderContext, to EncoderSupport.encodeValue.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class CrashReportEncoder implements ObjectEncoder {

  public static final CrashReportEncoder INSTANCE = new CrashReportEncoder();

  private CrashReportEncoder() {}

  @Override
  public final void encode(Object value, Object context) {
    EncoderSupport.encodeValue(value, (ObjectEncoderContext) context);
    throw null;
  }
}
