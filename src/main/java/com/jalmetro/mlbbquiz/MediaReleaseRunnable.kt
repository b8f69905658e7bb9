/*
 * Releases the given MediaPlayer when run, typically after a posted delay.
 */
package com.jalmetro.mlbbquiz

import android.media.MediaPlayer

class MediaReleaseRunnable(val mp: MediaPlayer) : Runnable {
    override fun run() {
        mp.release()
    }

}
