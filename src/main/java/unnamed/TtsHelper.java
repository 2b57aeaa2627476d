package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Reads text aloud with the system text-to-speech engine in Vietnamese. Text given before the
 * engine is ready, or when it lacks the language, is not spoken.
 */
public class TtsHelper implements TextToSpeech.OnInitListener {

    /**
     * Told once the engine has started whether it has the language.
     */
    public interface TtsInitCallback {
        boolean onLanguageReady(TextToSpeech tts);

        boolean onLanguageMissing(TextToSpeech tts);
    }

    private final TextToSpeech tts;
    private boolean ready;

    public TtsHelper(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS && tts.setLanguage(new Locale("vi")) >= TextToSpeech.LANG_AVAILABLE;
    }

    public void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    public void shutdown() {
        tts.shutdown();
    }
}
