package unnamed;

/**
 * The app variants. The id is the app type sent to the server and passed as the APP_TYPE extra.
 */
public enum AppFlavor {
    TAXI(1, R.drawable.ic_marker_blue_taxi),
    CAR(2, R.drawable.ic_car);

    private final int id;
    private final int markerIcon;

    AppFlavor(int id, int markerIcon) {
        this.id = id;
        this.markerIcon = markerIcon;
    }

    public int getId() {
        return id;
    }

    /**
     * The vehicle icon of this variant, used for the map marker.
     */
    public int getMarkerIcon() {
        return markerIcon;
    }

    /**
     * An unknown id gives TAXI.
     */
    public static AppFlavor forAppType(int id) {
        for (AppFlavor flavor : values()) {
            if (flavor.id == id) {
                return flavor;
            }
        }
        return TAXI;
    }
}
