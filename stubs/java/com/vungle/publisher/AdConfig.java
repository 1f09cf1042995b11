// Stand-in for the Vungle SDK's AdConfig: how an ad is played.
package com.vungle.publisher;

public class AdConfig {
    private boolean soundEnabled;

    /**
     * The value is kept, but nothing here reads it, whereas Vungle applies it to the ad it plays.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
