package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the child elements of an XML resource's root into objects of one class: each attribute
 * sets the public field of the same name. A resource reference gives its id to an int field and its
 * text to a String field.
 */
public class XmlListParser {

    public static <T> List<T> parse(Context context, int xmlRes, Class<T> type) {
        List<T> items = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                    continue;
                }
                T item = type.newInstance();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    Field field = type.getField(parser.getAttributeName(i));
                    int resId = parser.getAttributeResourceValue(i, 0);
                    if (field.getType() == String.class) {
                        field.set(item, resId != 0 ? context.getString(resId) : parser.getAttributeValue(i));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(item, parser.getAttributeBooleanValue(i, false));
                    } else {
                        field.setInt(item, resId != 0 ? resId : parser.getAttributeIntValue(i, 0));
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            LogHelper.logDebugError("XmlListParser", e);
        } finally {
            parser.close();
        }
        return items;
    }
}
