/*
 * Maps geocoding status strings onto a fixed set of constants, with FAIL as the fallback.
 */
package unnamed;

public enum GeocodingStatus {
    OK("OK"),
    FAIL("FAIL"),
    REQUEST_DENIED("REQUEST_DENIED"),
    OVER_QUERY_LIMIT("OVER_QUERY_LIMIT");
    
    private final String text;
    
    GeocodingStatus(String text) {
        this.text = text;
    }
    
    /**
     * Compares the text case-insensitively, so "ok" yields OK. A null or unrecognised string
     * yields FAIL rather than an exception.
     */
    public static GeocodingStatus parse(String status) {
        if(status == null) {
            return FAIL;
        }
        for(GeocodingStatus geocodingStatus : GeocodingStatus.values()) {
            if(geocodingStatus.text.equalsIgnoreCase(status)) {
                return geocodingStatus;
            }
        }
        return FAIL;
    }
    
    @Override
    public String toString() {
        return text;
    }
}
