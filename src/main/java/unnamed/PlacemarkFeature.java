/*
 * Map feature that carries an inline style and hands out marker, polygon and polyline options from
 * it.
 */
package unnamed;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.Geometry;

import java.util.HashMap;

public class PlacemarkFeature extends com.google.maps.android.data.Feature {
    private final String styleId;
    private final PlacemarkStyle inlineStyle;

    public PlacemarkFeature(Geometry geometry, String styleId, PlacemarkStyle inlineStyle, HashMap<String, String> properties) {
        // The style id also serves as the feature id in the base class, which is the value
        // getStyleId later reads back.
        super(geometry, styleId, properties);
        this.styleId = styleId;
        this.inlineStyle = inlineStyle;
    }

    public PlacemarkStyle getStyle(){
        return inlineStyle;
    }

    /**
     * These getters delegate to the inline style, so they require one to have been passed in.
     */
    public MarkerOptions getMarkerOptions() {
        return inlineStyle.getMarkerOptions();
    }

    public PolygonOptions getPolygonOptions() {
        return inlineStyle.getPolygonOptions();
    }

    public PolylineOptions getPolylineOptions() {
        return inlineStyle.getPolylineOptions();
    }

    public String getStyleId() {
        return super.getId();
    }

    @Override
    public String toString() {
        // Multi-line debug text showing the style id and the inline style's own string form.
        return "Placemark" +
                "{\n" +
                " style id=" + styleId +
                ",\n inline style=" + inlineStyle +
                "\n}\n";
    }
}
