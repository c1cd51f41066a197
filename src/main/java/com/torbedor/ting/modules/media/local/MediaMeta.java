/*
 * Holds a media file's duration and rate; MediaMetaParser fills in only the duration, so the rate
 * stays 0 unless it is set elsewhere.
 */
package com.torbedor.ting.modules.media.local;

public class MediaMeta {
    private long duration;
    private long rate;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }
}
