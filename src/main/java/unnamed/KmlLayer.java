/*
 * Builds a map layer from a KML document. The input is parsed with a namespace-aware pull parser,
 * and the styles, style maps, placemarks, containers and ground overlays it yields go to a
 * KmlRenderer. That renderer is passed to the base Layer through v. The remaining methods hand
 * calls to base-class methods unchanged.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.Layer;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KmlLayer extends Layer {
    private static XmlPullParser createParser(InputStream stream) throws XmlPullParserException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        // A null encoding lets the pull parser detect the encoding from the document itself.
        parser.setInput(stream, null);
        return parser;
    }

    /**
     * KML 레이어를 생성합니다.
     */
    public KmlLayer(GoogleMap map, int resourceId, Context context)
            throws IOException, XmlPullParserException {
        // The raw resource stream is opened here; the other constructor closes it after parsing.
        this(map, context.getResources().openRawResource(resourceId), context);
    }

    /**
     * InputStream에서 KML 데이터가 있는 KmlLayer를 생성합니다.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context)
            throws IOException, XmlPullParserException {
        if (stream == null) {
            throw new IllegalArgumentException("KML InputStream cannot be null");
        }

        KmlRenderer renderer = new KmlRenderer(map, context);
        XmlPullParser parser = createParser(stream);
        KmlDocumentParser documentParser = new KmlDocumentParser(parser);

        // Parsing must finish before the getters below are read, since they supply the parsed
        // results to the renderer.
        documentParser.parseKml();
        stream.close();
        renderer.storeKmlData(documentParser.getStyles(), documentParser.getStyleMaps(),
                documentParser.getPlacemarks(), documentParser.getContainers(), documentParser.getGroundOverlays());
        v(renderer);
    }


    /**
     * {@link KmlContainer}의 반복기를 반환합니다.
     */
    @Override
    public Iterable<KmlContainer> f() {
        return super.f();
    }

    /**
     * {@link KmlStyle}의 반복기를 반환합니다.
     */
    @Override
    public Iterable<KmlStyle> l() {
        return super.l();
    }

    @Override
    public boolean n() {
        return super.n();
    }

    public void clear() {
        super.d();
    }

    /**
     * 해당 Kml 파일에서 생성된 모든 {@link PlacemarkFeature}의 반복기를 반환합니다.
     */
    public Iterable<PlacemarkFeature> getPlacemarks() {
        // Unchecked cast of the base-class result; its elements are taken to be PlacemarkFeature.
        return (Iterable<PlacemarkFeature>) k();
    }

    public boolean isLoaded() {
        return o();
    }
}
