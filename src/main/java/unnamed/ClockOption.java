/*
 * Enum that pairs each clock setting with an icon, a title and a description resource id for
 * display.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public enum ClockOption {

    /**
     * Both constants share the same icon; only their title and description strings differ.
     */
    BINH_ANH(R.drawable.ic_lock_distance, R.string.setting_clock_peltafen, R.string.setting_clock_peltafen_desc),
    NOT_BINH_ANH(R.drawable.ic_lock_distance, R.string.setting_clock_not_peltafen, R.string.setting_clock_not_peltafen_desc);

    @DrawableRes
    public int iconRes; // icon
    @StringRes
    public int titleRes; // title
    @StringRes
    public int descriptionRes; // description

    ClockOption(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int descriptionRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }
}
