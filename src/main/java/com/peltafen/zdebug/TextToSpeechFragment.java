package com.peltafen.zdebug;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;

import unnamed.R;
import unnamed.TtsHelper;

/**
 * Debug screen that reads the typed text aloud with the app's text-to-speech engine.
 */
public class TextToSpeechFragment extends BaseFragment implements BackPressListener {
    private BaseActivity activity;
    private TtsHelper ttsHelper;

    public static TextToSpeechFragment newInstance() {
        TextToSpeechFragment fragment = new TextToSpeechFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_text_to_speech_title, R.layout.zdebug_text_to_speech_fragment));
        return fragment;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (BaseActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        ttsHelper = new TtsHelper(activity);
        EditText textInput = view.findViewById(R.id.zdebug_tts_text);
        view.findViewById(R.id.zdebug_tts_speak).setOnClickListener(v -> ttsHelper.speak(textInput.getText().toString()));
    }

    @Override
    public void onDestroy() {
        if (ttsHelper != null) {
            ttsHelper.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}
