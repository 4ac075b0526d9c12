/*
 * Stops find-phone alerts: it releases AskAndAnswer's media player after restoring the saved
 * volume, clears the player, then cancels the vibrator.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.normezo.watch.companion.findphone.AskAndAnswer;

/**
 * Ends AskAndAnswer's ringing and vibration (60 s after the request, or at once from stopAudio) and
 * gives the music volume back.
 */
public class StopAudioRunnable implements Runnable {

    @Override
    public void run() {
        MediaPlayer player = AskAndAnswer.getPlayer();
        // With no player, only the vibration is cancelled. Clearing the player makes a second run
        // skip the release.
        if (player != null) {
            AskAndAnswer.restoreVolumeAndRelease((AudioManager) AskAndAnswer.getContext().getSystemService(Context.AUDIO_SERVICE),
                    AskAndAnswer.originalVolume, player);
            AskAndAnswer.setPlayer(null);
        }
        Vibrator vibrator = (Vibrator) AskAndAnswer.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
