package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private Player player;

    /**
     * id is not used. The MIDI is realized and prefetched up front, and a loop count of -1 repeats
     * it until stopped. On failure player stays null, and play and rewind do nothing.
     */
    public SoundPlayer(String fileName, int id) {
        System.out.println("fileName = " + fileName);

        try {
            this.player = Manager.createPlayer(BattleCanvas.getResourceStream(this.getClass(), fileName), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(-1);
            this.player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void play() {
        if (this.player == null) {
            return;
        }
        // Volume comes from the first settings byte. At level 0 playback never starts.
        VolumeControl volume = (VolumeControl) this.player.getControl("VolumeControl");
        byte level = GameState.backgroundMusic.settings[0];
        volume.setLevel(level);
        if (level != 0) {
            try {
                this.player.start();
            } catch (Exception e) {
            }

        }
    }

    public final void rewind() {
        if (this.player == null) {
            return;
        }
        try {
            // stop is only called on a running player.
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
            }

            this.player.setMediaTime(0L);
        } catch (MediaException ignored) {
        }
    }

    /**
     * After close, player is null and this object cannot play again.
     */
    public final void close() {
        try {
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
            }

            this.player.deallocate();
            this.player.close();
            this.player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
