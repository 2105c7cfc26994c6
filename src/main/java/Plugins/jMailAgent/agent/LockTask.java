package Plugins.jMailAgent.agent;

import java.util.TimerTask;

/**
 * Timed steps of the screen lock: 1 locks if '#' is still held in a list, 2 redraws the lock
 * screen, 3 unlocks if '#' is still held on the lock screen.
 */
public class LockTask extends TimerTask {
    private int action;

    public LockTask(int action) {
        this.action = action;
    }

    public void run() {
        switch (this.action) {
            case 1:
                // If '#' was released within the second, keyReleased has cleared the flag and
                // nothing happens.
                if (ListScreen.lockPending) {
                    // Cleared first so the same press cannot lock a second time.
                    ListScreen.lockPending = false;
                    Notifier.setLocked(true);
                }
                break;
            case 2:
                SplashCanvas.getInstance().repaintAll();
                break;
            case 3:
                if (SplashCanvas.unlockPending) {
                    SplashCanvas.unlock();
                }
                break;
        }
    }
}
