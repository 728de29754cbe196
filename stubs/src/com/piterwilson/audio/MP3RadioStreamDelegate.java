/*
 * Stand-in for GSYRecordWave's stream player (CarGuo's recorder library; not served):
 * MP3RadioStreamDelegate hears the player's state, on the player's thread.
 */
package com.piterwilson.audio;

public interface MP3RadioStreamDelegate {

    void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player);

    void onRadioPlayerStopped(MP3RadioStreamPlayer player);

    void onRadioPlayerError(MP3RadioStreamPlayer player);

    void onRadioPlayerBuffering(MP3RadioStreamPlayer player);
}
