/*
 * Base for payment tasks that may block a worker thread until a payment status arrives. lock()
 * waits on mLock while the status is still Status.None, and unLock() stores a status and wakes it;
 * after waking, the result goes to the IFeeResult callback unless isCancel was set. Subclasses
 * start the work in submit() and stop callbacks in cancel().
 */
package com.torbedor.iReader.pay;

import android.app.Activity;

import com.torbedor.iReader.pay.FeeStatus.Status;

public abstract class AbsFeeTasker
{
	protected boolean isCancel;
	protected final Object mLock = new Object();
	protected final IFeeResult mIFee;
	protected final FeeResult mFeeResult;
	protected final Activity mAct;
	protected final String mUnique;

	AbsFeeTasker(Activity act, String unique, IFeeResult fee)
	{
		this.mIFee = fee;
		this.mAct = act;
		this.mUnique = unique;

		mFeeResult = new FeeResult();
		// None is the "no status yet" marker that lock() tests before waiting.
		mFeeResult.mPayStatus = Status.None;
	}

	/**
	 * 记录支付状态
	 * @param status
	 */
	void unLock(Status status)
	{
		// The status is stored before notify, so a lock() that has not started yet sees a status
		// other than None and skips waiting.
		mFeeResult.mPayStatus = status;
		synchronized (mLock)
		{
			mLock.notify();
		}
	}

	/**
	 * Reports the status to FeeHelper under this task's key, then delivers mFeeResult; the status
	 * argument itself is not written into mFeeResult.
	 */
	void onStatusCallBack(Status status)
	{
		FeeHelper.onLockStatus(mUnique, status);
		onResult();
	}

	void onResult()
	{
		PayTool.i("Result payStatus:" + mFeeResult.mPayStatus + " "
				+ mFeeResult.mMsg);
		// A cancelled task still logs the result but never calls back.
		if (isCancel)
			return;
		if(mIFee != null)
			mIFee.onPayResult(mFeeResult);
	}

	void lock()
	{
		synchronized (mLock)
		{
			try
			{
				// If a status was already stored by unLock, lock() returns the result at once
				// without waiting.
				if (mFeeResult.mPayStatus == Status.None)
				{
					mLock.wait();
				}
				PayTool.i("---Pay Lock notifyAll---" + mFeeResult.mPayStatus);
				if (isCancel)
					return;
				onResult();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	abstract void submit();
	
	
	abstract void cancel();
}
