package unnamed;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.peltafen.base.base.BaseActivity;

import java.util.Locale;

/**
 * Waiting dialog shown while the text-to-speech engine is checked: first its voice data (an
 * activity result the screen forwards), then whether it has the language; initListener is told
 * which.
 */
public class TtsManager extends LoadingDialog implements TextToSpeech.OnInitListener {
    public static final int REQUEST_CHECK_TTS_DATA = 174;

    public TtsHelper.TtsInitCallback initListener;
    private TextToSpeech tts;

    public TtsManager(BaseActivity activity) {
        super(activity, true);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    @Override
    public void show() {
        super.show();
        activity.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), REQUEST_CHECK_TTS_DATA);
    }

    /**
     * Starts the engine when the voice data is there, otherwise offers to install it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHECK_TTS_DATA) {
            return;
        }
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            tts = new TextToSpeech(activity, this);
        } else {
            dismissDialog();
            activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && tts.isLanguageAvailable(new Locale("vi")) >= TextToSpeech.LANG_AVAILABLE) {
            initListener.onLanguageReady(tts);
        } else {
            initListener.onLanguageMissing(tts);
        }
    }

    /**
     * Stops the engine; the close button has already closed the dialog.
     */
    public void close() {
        if (tts != null) {
            tts.shutdown();
        }
    }

    public void dismiss() {
        dismissDialog();
        close();
    }
}
