/*
 * Holds title, subtitle and icon; only the two strings carry field indexes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppItem {

    @FieldIndex(index = 1)
    public String title;

    @FieldIndex(index = 2)
    public String subtitle;

    public Drawable icon;

}
