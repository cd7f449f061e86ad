/*
 * Wraps AudioManager focus on the music stream for the game. The manager is fetched lazily from
 * the application. Each request's code is both returned as granted-or-not and sent to the game,
 * while one shared listener forwards later focus changes.
 */
package com.dallania.sdkbridge.audio;

import android.content.Context;
import android.media.AudioManager;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.BasePlayerApplication;

/**
 * Default audio focus behaviour through AudioManager: requests and abandons music focus. Focus
 * changes reach the game as recvAudioFocusChange and request results as recvAudioFocusResult,
 * each with the AudioManager code as text.
 */
public abstract class BaseAudioFocusAgent implements IAudioFocusAgent {
    protected AudioManager audioManager;
    /**
     * The same listener instance goes to both request and abandon, so the system can match the
     * abandon to the earlier request.
     */
    protected final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            focusChange -> BasePlayerActivity.sendMessage("recvAudioFocusChange", String.valueOf(focusChange));

    @Override
    public BaseAudioFocusAgent getAudioFocusAgent() {
        return this;
    }

    @Override
    public void callInitAudioFocusAgent() {
        audioManager = (AudioManager) BasePlayerApplication.application.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean callRequestAudioFocus() {
        // Lazy setup lets request or abandon run before callInitAudioFocusAgent; it needs
        // BasePlayerApplication.application already set.
        if (audioManager == null) {
            callInitAudioFocusAgent();
        }
        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        onAudioFocusResult(String.valueOf(result));
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void callAbandonAudioFocus() {
        if (audioManager == null) {
            callInitAudioFocusAgent();
        }
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    @Override
    public void onAudioFocusResult(String s) {
        BasePlayerActivity.sendMessage("recvAudioFocusResult", s);
    }
}
