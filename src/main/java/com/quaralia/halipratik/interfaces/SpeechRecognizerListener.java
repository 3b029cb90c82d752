package com.quaralia.halipratik.interfaces;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Writes the best match of a speech recognition into the given field. Errors and the other
 * callbacks change nothing, so the field keeps what it had.
 */
public class SpeechRecognizerListener implements RecognitionListener {

    private EditText editText;

    public SpeechRecognizerListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onResults(Bundle results) {
        // The matches come best first, so only the first one is used.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && !matches.isEmpty()) {
            editText.setText(matches.get(0));
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
