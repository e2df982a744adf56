/*
 * Detects a pause in writing: each StartTimer call records the time and replaces the scheduled
 * task with one that checks every 20 ms on the Timer's background thread. Once more than 700 ms
 * pass without a restart, it sends message 0 to the handler and cancels itself.
 */
package com.calrino.android.handwrite;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {
	private long start = 0;
	private long end = 0;
	private Handler mHandler = null;
	private  Timer mTimer=null; 
	private TimerTask mTimerTask=null;
	
	public TimerUtils(Handler handler){	
		mHandler = handler;		
		mTimer = new Timer();
	}
	
	//开始计时
	public void StartTimer(){
		start = System.currentTimeMillis();
		if(mTimer!=null){
            // Cancelling the old task first stops earlier checks, so timing counts from the latest
            // call.
            if(mTimerTask!=null){
                mTimerTask.cancel();
            }
            mTimerTask = new MyTimerTask();
            //立即开始，每20ms检查一次
            mTimer.schedule(mTimerTask,0,20);        
		}	
	}	
	
	//直接结束，不再等待
	public void stopTimerNow(){
		//取消计时并立即发送结束消息
                if(mTimerTask!=null){
                        // mTimerTask is never reset to null, so the message is sent even if the
                        // task has already fired.
                        mTimerTask.cancel();
                        mHandler.sendEmptyMessage(0);
                }
	}	
	
		
	//计时器
	 class MyTimerTask extends TimerTask{
		 @Override
		public void run(){		
			end = System.currentTimeMillis();			
			if(end-start > 700){
				//超过700ms无新操作，认定为书写结束
				mHandler.sendEmptyMessage(0);
				 if(mTimerTask!=null){
	                    mTimerTask.cancel();
	                 }
			}	
		}	
	 }
	
}
