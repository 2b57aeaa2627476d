/*
 * Reacts to text-to-speech setup for one settings item. When the language is ready it shows a
 * three-button dialog through the owning fragment's activity; when the language is missing it
 * shows a toast and closes the fragment's TTS dialog.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import com.peltafen.widget.SettingItemView;

class TtsInitListener implements TtsHelper.TtsInitCallback {
    final SettingFragment owner;

    final SettingItemView itemView;

    TtsInitListener(SettingFragment owner, SettingItemView itemView) {
        this.owner = owner;
        this.itemView = itemView;
    }

    @Override
    public boolean onLanguageReady(TextToSpeech tts) {
        ThreeButtonDialog dialog = new ThreeButtonDialog(this.owner.activity,
                R.string.setting_choice_app_alert, R.string.btn_dismiss, R.string.btn_ok, R.string.btn_setting);

        // The left button opens the system TTS settings, the center button turns TTS on for the
        // stored item, and the right button dismisses the fragment's TTS dialog. Each listener
        // reads the owner's fields when tapped, not when it is set.
        dialog.setLeftListener(view -> owner.activity.openTtsSettings());

        dialog.setCenterListener(view -> owner.setTtsEnabled(itemView, true));

        dialog.setRightListener(view -> owner.ttsDialog.dismiss());

        this.owner.activity.showAppDialog(dialog);
        return false;
    }

    @Override
    public boolean onLanguageMissing(TextToSpeech tts) {
        ToastUtil.showToastNoBackground(this.owner.activity, R.string.setting_not_support_language_alert);
        this.owner.ttsDialog.dismiss();
        return true;
    }
}
