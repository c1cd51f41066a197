/*
 * Declares the low-level player contract: playing remote or local media with an optional starting
 * position, pausing, resuming, stopping and seeking, querying duration and position, and holding
 * wake and Wi-Fi locks. Because it extends IDispose, every implementation also takes on that
 * interface's contract.
 */
package com.torbedor.ting.modules.media;

import com.torbedor.ting.base.IDispose;

public interface IPlayer extends IDispose {
    public void playRemoteMedia(String uri);
    
    public void playRemoteMedia(String uri, int initPosition);
    
    public void playLocalMedia(String localPath, int initPosition);
    
    public void pause();
    
    public void resume();
    
    public void stop();
    
    public void seekTo(long pos);    
    
    public long getDuration();
    
    public int getCurrentPosition();
    
    public boolean isPlayingRemoteMedia();
    
    public String getLastPlayingMediaUri();

    public String getLastPlayingLocalMedia();

    public void aquirePlayerWakeLocker();
    
    public void releasePlayerWakeLocker();
    
    public void aquirePlayerWifiLocker();
    
    public int getInitPlayPosition();

    public void alterInitPlayPosition(long millis);
    
}
