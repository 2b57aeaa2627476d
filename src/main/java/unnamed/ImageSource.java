package unnamed;

/**
 * There are 3 possible image sources: {@linkplain #NETWORK network}, {@linkplain #DISC_CACHE disc cache} and
 * {@linkplain #MEMORY_CACHE memory cache}.
 */
public enum  ImageSource {
    /** Image is loaded from network */
    NETWORK,
    /** Image is loaded from disc cache */
    DISC_CACHE,
    /** Image is taken from memory cache */
    MEMORY_CACHE
}
