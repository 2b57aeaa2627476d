package unnamed;

/**
 * Ways of scaling an image down while decoding it.
 */
public enum DownsampleStrategy {
  NONE,

  NONE_SAFE,

  IN_SAMPLE_POWER_OF_2,

  IN_SAMPLE_INT,

  EXACTLY,

  EXACTLY_STRETCHED
}
