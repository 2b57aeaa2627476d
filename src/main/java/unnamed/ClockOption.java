package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * Each option pairs a drawable with title and description string ids. Both options share the same
 * icon.
 */
public enum ClockOption {

    BINH_ANH(AppResources.DrawableResources.ic_lock_distance, AppResources.StringIds.setting_clock_peltafen, AppResources.StringIds.setting_clock_peltafen_desc),
    NOT_BINH_ANH(AppResources.DrawableResources.ic_lock_distance, AppResources.StringIds.setting_clock_not_peltafen, AppResources.StringIds.setting_clock_not_peltafen_desc);

    /**
     * These fields are public and not final. Assigning one changes it for every use of that
     * constant.
     */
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
