/*
 * Drives a periodic message check: init builds a MsgConfig and a BroadcastReceiverRate, and
 * enableAlarmChannel registers that receiver for MsgConfig.MSG_ACTION and schedules a repeating
 * alarm that broadcasts the same action. Each broadcast reaches execute, which submits a config
 * task with id MSG_TASK_ID_CONFIG to the config's TaskChannel after attaching that channel's lock
 * for the id. Taskers report back through onEvent and onEventVersion, which clear the old-user
 * flag and forward to the listener. init must run before the other instance methods, since each
 * one reads mConfig, and the public instance methods are synchronized on the single instance.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.content.Context;
import android.content.IntentFilter;

import java.util.concurrent.locks.ReentrantLock;

public class AlarmChannelManager
{

    /**
     * 如何触发检查机制
     */
    private BroadcastReceiverRate mBroadcastReceiverRate;
    /**
     * 配置
     */
    private MsgConfig mConfig;
    // 单例
    private static AlarmChannelManager mInstance;

    public static AlarmChannelManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (AlarmChannelManager.class)
            {
                if (mInstance == null)
                    mInstance = new AlarmChannelManager();
            }
        }
        return mInstance;
    }

    private AlarmChannelManager()
    {

    }

    /**
     * Unregisters the receiver of any earlier init before replacing mConfig, because
     * releaseReceiver needs the old context and receiver; the new receiver is not registered until
     * enableAlarmChannel.
     */
    public synchronized void init(Context context, MsgChannelListener listener, String isOldUser)
    {
        releaseReceiver();
        mConfig = new MsgConfig(context, listener, isOldUser);
        mBroadcastReceiverRate = new BroadcastReceiverRate();
    }

    /**
     * Same as the three-argument init, with the old-user flag fixed to "N".
     */
    public synchronized void init(Context context, MsgChannelListener listener)
    {
        releaseReceiver();
        mConfig = new MsgConfig(context, listener, "N");
        mBroadcastReceiverRate = new BroadcastReceiverRate();
    }

    public synchronized void enableAlarmChannel()
    {
        try
        {
            // 监听时钟
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(MsgConfig.MSG_ACTION);
            // A registration failure is caught, so the alarm below is still scheduled; the
            // receiver is registered on the application context kept by MsgConfig.
            mConfig.mCtx.registerReceiver(mBroadcastReceiverRate, iFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        //设置时钟
        mConfig.registerReceiver();
    }

    public synchronized void stopAlarmChannel()
    {
        // Unregistering has its own try block, so a receiver that was never registered does not
        // skip cancelling the alarm; other exceptions still skip the steps after them.
        try
        {
            // 停止任务通道
            mConfig.mTaskChannel.stop();
            // 取消自身注册
            releaseReceiver();
            
            //取消时钟
            mConfig.cancelAlarm();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void execute()
    {
        executeConfig();
    }

    /**
     * The lock must be attached before the task is handed over, because the base Tasker.run does
     * nothing while its lock is null.
     */
    public synchronized void submit(Tasker tasker)
    {
        prepare(tasker);
        mConfig.mTaskChannel.submit(tasker);
    }

    /**
     * Clears the old-user flag before the callback, so the next config task built by executeConfig
     * carries "N".
     */
    final void onEventVersion(int id, String version, String json)
    {
        // 取消老用户标记
        mConfig.disableOldUser();
        // 回调
        if (mConfig.mListener != null)
            mConfig.mListener.onEventVersion(id, version, json);
    }

    /**
     * Clears the old-user flag before the callback, so the next config task built by executeConfig
     * carries "N".
     */
    final void onEvent(int id, String version, String path, String msg)
    {
        // 取消老用户标记
        mConfig.disableOldUser();
        // 回调
        if (mConfig.mListener != null)
            mConfig.mListener.onEventMsg(id, version, path, msg);
    }

    // Unregisters the current receiver, if any: before init replaces it, and when the channel stops.
    private void releaseReceiver()
    {
        if (mConfig != null && mBroadcastReceiverRate != null)
        {
            try
            {
                mConfig.mCtx.unregisterReceiver(mBroadcastReceiverRate);
            }
            catch (IllegalArgumentException e)
            {
                // not registered
            }
        }
    }

    // 消息配置
    private void executeConfig()
    {
        // Each alarm tick builds a fresh config task from the current old-user flag and passes it
        // through submit, which attaches the lock.
        TaskerConfig tasker = new TaskerConfig(MsgConfig.MSG_TASK_ID_CONFIG, mConfig.mOldUser);
        submit(tasker);
    }
    // 准备互斥锁
    private void prepare(Tasker tasker)
    {
        if(tasker != null)
        {
            ReentrantLock lock = mConfig.mTaskChannel.getLock(tasker.getId());
            tasker.setLock(lock);
        }
    }

}
