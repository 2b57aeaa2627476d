/*
 * Holds a notification whose fields are numbered 0 to 4 by FieldIndex, regardless of declaration
 * order, and turns it into a NotifyItem.
 */
package unnamed;

import android.renderscript.Element;
import android.text.TextUtils;

import com.peltafen.sdriver.general.InfoType;
import com.peltafen.widget.notify.NotifyItem;

public class NotificationItem {
    @FieldIndex(index = 2)
    public byte level;
    @FieldIndex(index = 3)
    public String link;
    @FieldIndex(index = 4)
    public InfoType source;

    @FieldIndex(index = 0)
    public String message;
    @FieldIndex(index = 1)
    public String title;

    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum SourceType {
        SERVER,
        OPERATOR
    }

    public NotifyItem toNotifyItem() {
        NotifyItem item = new NotifyItem();
        item.createTime = System.currentTimeMillis();
        // message is treated as HTML and reduced to its text; a null or empty message gives empty
        // content.
        if (!TextUtils.isEmpty(message)) {
            item.content = UiUtils.fromHtmlCompat(message.trim()).toString();
        } else {
            item.content = "";
        }
        item.subtitle = title;
        item.title = link;
        // source must not be null here, and the item's level comes from its ordinal, not from the
        // level field.
        item.level = source.ordinal();
        item.time = System.currentTimeMillis();
        return item;
    }
}
