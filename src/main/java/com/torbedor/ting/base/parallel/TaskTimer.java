package com.torbedor.ting.base.parallel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the ticked handler every interval on a background timer thread until stopped.
 */
public class TaskTimer {
    private long interval = 1000;
    private Runnable onTickedHandler;
    private Timer timer;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnTickedHandler(Runnable handler) {
        this.onTickedHandler = handler;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("TaskTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Runnable handler = onTickedHandler;
                if (handler != null) {
                    try {
                        handler.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, interval, interval);
    }

    /**
     * Stops the ticks; does nothing when the timer is not running.
     */
    public synchronized void tryStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
