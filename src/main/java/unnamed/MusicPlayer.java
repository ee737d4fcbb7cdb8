/*
 * Keeps at most one media Player open, identified by the resource path it was made from. play
 * keeps that player when the path matches; otherwise it closes it and creates, realizes and
 * prefetches a new one, then applies the volume, sets the loop count and starts it. stop closes
 * the player and clears the path. Volume is a step from 0 to 5 scaled by 20 to a VolumeControl
 * level of 0..100, and at 0 play does nothing. Each close advances gcCounter, and System.gc runs
 * on every 12th close.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    /**
     * Step 0..5; the default of 3 gives level 60.
     */
    public byte volume;

    /**
     * Resource path of the loaded player; "" means none.
     */
    private String currentPath;
    private Player player;
    private VolumeControl volumeControl;
    /**
     * Counts closes; at 11 the next close runs System.gc and resets it instead of adding one.
     */
    private byte gcCounter;

    public MusicPlayer() {
        super();
        this.currentPath = "";
        this.volume = 3;
        this.gcCounter = 0;
    }

    /**
     * Returns false when muted, when playone is false and a player is already running, or when the
     * player cannot be created or started. When playone is true, a running player with the same
     * path is rewound and restarted, and one with another path is replaced.
     */
    public final boolean play(String jarpath, String mimetype, int loop, boolean playone) {
        boolean result = false;
        if ((this.volume == 0))
        {
            result = false;
        } else
        {
            if ((this.player != null))
            {
                if ((this.player.getState() != Player.STARTED))
                {
                    // A stopped player with the same path is kept for reuse; any other stopped
                    // player is closed.
                    if ((!(this.currentPath.equals(jarpath))))
                    {
                        this.volumeControl = null;
                        this.player.close();
                        this.player = null;
                        if ((this.gcCounter > 10))
                        {
                            System.gc();
                            this.gcCounter = 0;
                        } else this.gcCounter = (byte)(this.gcCounter + 1);
                    }
                } else
                {
                    // The player keeps running and nothing new is loaded, even for a different
                    // path.
                    if ((!playone)) return false;
                    try {
                        // Stopped here, then rewound below with setMediaTime(0) and started again
                        // by startPlayer.
                        if ((this.currentPath.equals(jarpath))) this.player.stop();
                        else
                        {
                            this.player.stop();
                            this.volumeControl = null;
                            this.player.close();
                            this.player = null;
                            this.currentPath = "";
                            if ((this.gcCounter > 10))
                            {
                                System.gc();
                                this.gcCounter = 0;
                            } else this.gcCounter = (byte)(this.gcCounter + 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if ((this.currentPath.equals(jarpath)))
            {
                if ((playone))
                {
                    try {
                        this.player.setMediaTime(0L);
                    } catch (Exception e) {
                    }
                }
            } else
            {
                // The path is set before loading, so when loading fails, stop clears it back to ""
                // and leaves player null.
                this.currentPath = jarpath;
                try {
                    this.player = Manager.createPlayer(getClass().getResourceAsStream(jarpath), mimetype);
                    this.player.realize();
                    this.player.prefetch();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("Loading Media files failed !");
                    this.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                    System.out.println("Loading Media files failed !");
                    this.stop();
                }
            }
            // Has no effect when player is null; the default step 3 gives 60.
            this.setVolumeLevel(20 * this.volume);
            if ((this.player != null))
            {
                // A running player keeps its current loop count.
                if ((this.player.getState() != Player.STARTED))
                {
                    if ((loop != -1)) this.player.setLoopCount(loop); else this.player.setLoopCount(-1);
                }
            }
            result = this.startPlayer();
        }
        return result;
    }

    public final void stop() {
        if ((this.player != null))
        {
            if ((this.player.getState() == Player.STARTED))
            {
                try {
                    this.player.stop();
                } catch (Exception e) {
                }
            }
            this.volumeControl = null;
            this.player.close();
            this.player = null;
            if ((this.gcCounter > 10))
            {
                System.gc();
                this.gcCounter = 0;
            } else this.gcCounter = (byte)(this.gcCounter + 1);
        }
        this.currentPath = "";
    }

    /**
     * Clamps to 0..5 (4 + 3 gives 5) and updates the level of any open player.
     */
    public final void changeVolume(int i) {
        this.volume += i;
        if ((this.volume > 5))
        {
            this.volume = 5;
        }
        else if ((this.volume < 0))
        {
            this.volume = 0;
        }
        this.setVolumeLevel(this.volume * 20);
    }

    public final boolean isSoundOn() {
        return this.volume > 0;
    }

    public final void setMuted(boolean flag) {
        if (flag)
        {
            this.volume = 0;
        } else
        {
            // Unmuting always restores step 3, not the step used before muting.
            this.volume = 3;
        }
        this.setVolumeLevel(this.volume * 20);
    }

    /**
     * True when a player exists and was already running or started now; false when there is no
     * player or start fails.
     */
    private boolean startPlayer() {
        if ((this.player != null))
        {
            try {
                if ((this.player.getState() != Player.STARTED)) this.player.start();
            } catch (MediaException e) {
                System.out.println("Playing media files failed !");
                return false;
            }
        }
        return this.player != null;
    }

    private boolean setVolumeLevel(int i) {
        boolean r1 = false;
        if ((((this.player != null) && (i >= 0)) && (i <= 100)))
        {
            r1 = true;
            // The control is fetched once per player and cached; every close sets it back to null,
            // so each new player gets its own.
            if ((this.volumeControl != null)) this.volumeControl.setLevel(i); else
            {
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
                this.volumeControl.setLevel(i);
            }
        }
        return r1;
    }
}
