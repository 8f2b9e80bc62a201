package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound: one MIDI resource at a time, through MMAPI. Where the phone can't play it,
 * the game goes on silent.
 */
public final class SharedData {
    private Player player;
    /**
     * Set when pause() stopped a playing sound, so that resume() starts it again.
     */
    private boolean resumePending = false;

    /**
     * Plays the MIDI resource at path loopCount times, or for ever with -1.
     */
    public void play(String path, int loopCount) {
        close();
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            this.player.setLoopCount(loopCount);
            this.player.start();
        } catch (Exception e) {
            System.out.println("sound " + path + ": " + e);
        }
    }

    public void stop() {
        this.resumePending = false;
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
            System.out.println("sound stop: " + e);
        }
    }

    public void pause() {
        if (this.player != null && this.player.getState() == Player.STARTED) {
            stop();
            this.resumePending = true;
        }
    }

    public void resume() {
        if (this.resumePending) {
            this.resumePending = false;
            try {
                this.player.start();
            } catch (Exception e) {
                System.out.println("sound resume: " + e);
            }
        }
    }

    /**
     * The pause list opened: the music stops until play is called again.
     */
    public void onPause() {
        stop();
    }

    public void close() {
        this.resumePending = false;
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
