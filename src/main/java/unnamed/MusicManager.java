/*
 * Holds at most one SoundPlayer at a time, plus a settings array whose first byte is the volume
 * level, with 0 meaning sound off. The array is persisted as record 1 of the music record store.
 * Each method that starts music closes the previous player first. playTrack and restartMusic start
 * playback only when the level is nonzero, while setMusic plays regardless of it.
 */
package unnamed;

public final class MusicManager {

    public SoundPlayer musicPlayer;
    public String currentMusic;

    public byte[] settings = new byte[2];

    public final void setVolume(int level) {
        // Changes only the in-memory level. The running player is untouched, and nothing is stored
        // until saveSettings runs.
        settings[0] = (byte) level;
    }

    public final void setMusic(String path) {
        // A null or empty path only stops and drops the player. currentMusic keeps its old value,
        // so a later call with that same path starts it again.
        if (path == null || path.equals("")) {
            if (musicPlayer != null) {
                musicPlayer.close();
                musicPlayer = null;
                System.gc();
            }
            return;
        }

        // Asking for the track already playing is a no-op, so repeated calls do not restart it.
        if (!path.equals(currentMusic) || musicPlayer == null) {
            currentMusic = path;

            if (musicPlayer != null) {
                musicPlayer.close();
                musicPlayer = null;
                System.gc();
            }

            musicPlayer = new SoundPlayer(path, -1);
            musicPlayer.play();
        }
    }

    /**
     * 保存音乐设置。
     */
    public final void saveSettings() {
        SaveStore.setRecord("condorhero2_music", 1, settings);
    }

    public final void playTrack(boolean boss) {
        stopMusic();

        if (boss) {
            musicPlayer = new SoundPlayer("/ftboss.mid", -1);
        } else {
            musicPlayer = new SoundPlayer("/ft.mid", -1);
        }

        if (settings[0] != 0) {
            musicPlayer.play();
        }
    }

    public final void restartMusic() {
        stopMusic();

        musicPlayer = new SoundPlayer(currentMusic, -1);

        if (settings[0] != 0) {
            musicPlayer.play();
        }
    }

    public final void setSoundOn(boolean on) {
        if (on) {
            // Turning sound on reuses the stored settings, or stores a new record with level 50 if
            // none exists. A stored level of 0 is raised to 50 in memory only. Turning sound off
            // stores a record only when the store is empty, so an existing record keeps its old
            // level.
            byte[] readData = SaveStore.getRecord("condorhero2_music", 1);
            if (readData == null) {
                settings[0] = 50;
                SaveStore.addRecord("condorhero2_music", settings);
                return;
            }
            settings = readData;
            if (settings[0] == 0) {
                settings[0] = 50;
            }
        } else {
            settings[0] = 0;
            if (SaveStore.getNumRecords("condorhero2_music") <= 0) {
                SaveStore.addRecord("condorhero2_music", settings);
            }
        }
    }

    public final void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
    }
}
