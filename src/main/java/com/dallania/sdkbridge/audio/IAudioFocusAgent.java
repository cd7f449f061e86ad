package com.dallania.sdkbridge.audio;

/**
 * Audio focus calls from the game: the activity implements them by forwarding to its audio agent.
 */
public interface IAudioFocusAgent {

    /**
     * The activity returns its agent here; the base agent returns itself.
     */
    BaseAudioFocusAgent getAudioFocusAgent();

    void callInitAudioFocusAgent();

    boolean callRequestAudioFocus();

    void callAbandonAudioFocus();

    void onAudioFocusResult(String s);
}
