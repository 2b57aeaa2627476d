/*
 * Holds a map marker's id, type, position and label, and converts between that and a
 * semicolon-separated string. parse reads "id;type;longitude;latitude;label" and returns null
 * unless the first four fields are present and numeric. toString writes the same order and leaves
 * off trailing fields that are null.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.model.LatLng;

public class MapMarkerInfo {

    /**
     * Mục đích: Lớp quản lý thông tin maker cho bản đồ.
     */

    public static final String FIELD_SEPARATOR = ";";
    public static final String LEGACY_SEPARATOR = "#@#";
    public int markerId = -1;
    public int markerType = -1;
    public LatLng position = null;
    public String label = null;
    public int version;

    /**
     * Constructs a MapMarkerInfo object from the specified strData.
     * <p/>
     * String format:
     * [markerId[";"markerType[";"longitude[";"latitude[";"[additionalData]]]]]]
     *
     * @param strData data to parse
     */
    public MapMarkerInfo(String strData) {
        // A failed parse leaves markerId and markerType at -1 and position and label null.
        MapMarkerInfo parsed = parse(strData);
        if (parsed != null) {
            this.markerId = parsed.markerId;
            this.markerType = parsed.markerType;
            this.position = parsed.position;
            this.label = parsed.label;
        }
    }

    public MapMarkerInfo(int id, int type, LatLng pos, String label) {
        this.markerId = id;
        this.markerType = type;
        this.position = pos;
        this.label = label;
    }

    public MapMarkerInfo() {
    }

    public static MapMarkerInfo parse(String strData) {
        if (strData == null || "".equalsIgnoreCase(strData)) {
            return null;
        }

        MapMarkerInfo marker = new MapMarkerInfo();
        // split drops trailing empty fields, and any ';' ends a field, so a label cannot contain
        // the separator and fields after index 4 are ignored; e.g. "1;2;3;4;a;b" gets label "a".
        String[] values = strData.split(FIELD_SEPARATOR);
        try {
            marker.markerId = Integer.parseInt(values[0]);
        } catch (NumberFormatException e) {
            marker.markerId = -1;
            return null;
        }

        try {
            if (values.length > 1) {
                marker.markerType = Integer.parseInt(values[1]);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            marker.markerType = -1;
            return null;
        }

        try {
            if (values.length > 3) {
                // Longitude comes before latitude: "12;3;106.7;10.8;Home" yields LatLng(10.8,
                // 106.7) with label "Home".
                double longitude = Double.parseDouble(values[2]);
                double latitude = Double.parseDouble(values[3]);
                marker.position = new LatLng(latitude, longitude);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            marker.position = null;
            return null;
        }
        // A string with only four fields, such as "12;3;106.7;10.8", parses with a null label.
        if (values.length > 4) {
            marker.label = values[4];
        } else {
            marker.label = null;
        }
        return marker;
    }

    /**
     * String format:
     * [markerId[";"markerType[";"longitude[";"latitude[";"[additionalData]]]]]]
     */
    @Override
    public String toString() {
        StringBuilder retVal = new StringBuilder();
        retVal.append(markerId).append(FIELD_SEPARATOR).append(markerType);
        // A marker without a position is written as "id;type", which parse rejects, and the label
        // is written only when a position is present.
        if (position == null) {
            return retVal.toString();
        }
        retVal.append(FIELD_SEPARATOR).append(position.longitude).append(FIELD_SEPARATOR).append(position.latitude);
        if (label == null) {
            return retVal.toString();
        }
        return retVal.append(FIELD_SEPARATOR).append(label).toString();
    }

}
