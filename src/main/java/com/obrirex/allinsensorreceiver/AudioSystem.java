package com.obrirex.allinsensorreceiver;

import android.util.Log;

/**
 * Routes media playback to the loudspeaker through the platform's hidden
 * android.media.AudioSystem. Where the platform refuses the call, playback keeps its route.
 */
public class AudioSystem {
    private static final String TAG = AudioSystem.class.getSimpleName();

    // values of the platform's AudioSystem.FOR_MEDIA, FORCE_SPEAKER and FORCE_NONE
    private static final int FOR_MEDIA = 1;
    private static final int FORCE_SPEAKER = 1;
    private static final int FORCE_NONE = 0;

    public static void setSpeakerOn(boolean on) {
        try {
            Class.forName("android.media.AudioSystem")
                    .getMethod("setForceUse", int.class, int.class)
                    .invoke(null, FOR_MEDIA, on ? FORCE_SPEAKER : FORCE_NONE);
        } catch (Throwable e) {
            Log.e(TAG, "setSpeakerOn refused: " + e);
        }
    }
}
