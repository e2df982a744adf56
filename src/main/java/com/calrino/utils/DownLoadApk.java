/*
 * Downloads one of several fixed APKs chosen by a number, shows the progress in an ongoing
 * status-bar notification and opens the package installer when the file is complete. showDialog or
 * downApp first fill in the name, URL and file name through setWhichApp, then post the progress
 * notification and start startDownload on a new thread. The worker thread reports back only
 * through the handler: progress with what 0, completion with 1 and cancellation with 2. The
 * handler then updates or replaces the notifications on the thread that created this object.
 */
package com.calrino.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.calrino.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/** 
 * 下载apk 
 */
public class DownLoadApk
{
	private Context context = null;                      //上下文 
	private String fileName = "";                        //文件名称
	private String downName = "";                        //下载时询问的名称
	private String downUrl  = "";                        //下载连接
	private File   downFile;                             //下载的文件
	private NotificationManager	mNotificationManager;	      //通知
	private Notification        mNotification;
	/**
	 * Offset by the app number in showDialog and downApp, so the first call with which 3 gives
	 * 100004. It stays above 10, which makes createNotification build the progress layout.
	 */
	private int    NOTIFY_DOW_ID = 100001;               //下载中的id
	/**
	 * After the same offset it is 1 + which, for example 6 for which 5, so createNotification
	 * takes its completion branch.
	 */
	private int    NOTIFY_OK_ID  = 1;                    //下载成功后的id
	/**
	 * Value of getContentLength, which is -1 when the server sends no length.
	 */
	private int    fileSize;
	private int    downSize;
	private int    progress;                             //进度
	/**
	 * Size of the last chunk read. The progress text shows it in KB.
	 */
	private int    readSize;
	/**
	 * Checked before each read, so setting it stops the loop after the current chunk. The
	 * completion branch of createNotification sets it to true.
	 */
	private boolean cancelled;                           //关闭下载

	public DownLoadApk(Context context)
	{
		this.context = context;	
	}
	
	/**
	 * 显示下载应用对话框（对话框的方式）
	 * @param which
	 */
	public void showDialog(int which)
	{
		// Any number other than 1 to 5 leaves the name, URL and file name as they were, which at
		// first are empty strings.
		setWhichApp(which);	
		NOTIFY_DOW_ID += which;
	    NOTIFY_OK_ID  += which;
		new AlertDialog.Builder(context).setTitle(downName)
			.setPositiveButton("下载", new DialogInterface.OnClickListener() 
			{
			     @Override
			     public void onClick(DialogInterface dialog, int which) 
			     {
			    	// Fetched here, before createNotification, because createNotification posts
			    	// through this manager.
			    	mNotificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	   				createNotification(NOTIFY_DOW_ID);	
	   				new Thread(new Runnable() 
	   				{  
	   					@Override    
	   					public void run()
	   					{  
	   						startDownload(downUrl);  
	   					}
	   				}).start();  
			    }
			 })
			 .setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * 直接下载应用（Notification方式）
	 */
	public void downApp(int which)
	{
		setWhichApp(which);
		NOTIFY_DOW_ID += which;
	    NOTIFY_OK_ID  += which;
		mNotificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		createNotification(NOTIFY_DOW_ID);	
		new Thread(new Runnable() 
		{  
			@Override    
			public void run()
			{  
				startDownload(downUrl);  
			}
		}).start();  
	}
	
	
	/**
	 * 设置名字
	 * @param which
	 */
	private void setWhichApp(int which)
	{
		switch(which)
		{
			case 1 :
				downName = "是否下载【微笔记】";
				downUrl  = "https://d.vendor.example/download/android/VNoteEnterprise.apk";
				fileName = "微笔记";
				break;
			case 2 :
				downName = "是否下载【手迹Pro】"; 
				downUrl  = "https://d.vendor.example/download/android/handwrite_normal.apk";
				fileName = "手迹Pro";
				break;
			case 3 :
				downName = "是否下载【海知笔记】"; 
				downUrl  = "https://d.vendor.example/download/android/notes.apk";
				fileName = "海知笔记";
				break;
			case 4 :
				downName = "是否下载【知己知彼】"; 
				downUrl  = "https://d.vendor.example/download/android/knowsomething_contacts.apk";
				fileName = "知己知彼";
				break;
			case 5 :
				downName = Setting.DOWN_FILE_5;
				downUrl  = Setting.DOWN_URL_5;
				fileName = Setting.APP_5;
				break;
		}
	}
	
	/**
	 * 安装应用
	 * @param file
	 */
	protected void installApk(File file) 
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Marks the file URI with the APK MIME type so the system offers its package
			// installer.
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		catch(Exception e)
		{
			// A failed launch is ignored and no message is shown.
			return;
		}
	}
	
	/**
	 * 创建通知状态栏
	 */
	private void createNotification(int notifyId)  
	{
		// The branch is chosen by the id value: ids above 10 build the ongoing progress
		// notification and smaller ids build the finished notification.
		if(notifyId > 10)
		{
			int    icon     = R.drawable.down;
			CharSequence tickerText = "开始下载";
			long   when     = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;		
			RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.download_notification_layout);    
			// The rate and progress bar views of this layout are filled in later by handler
			// message 0.
			contentView.setTextViewText(R.id.fileName, "正在下载：" + fileName);  //设置显示文件名
			mNotification.contentView = contentView;
			Intent notificationIntent = new Intent();    
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);    
			mNotification.contentIntent = contentIntent;  					
		}
		else
		{
			int    icon     = R.drawable.down;
			CharSequence tickerText = "【" + fileName + "】下载完毕";
			long   when     = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;     
			Intent notificationIntent = new Intent();    
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);  				
			mNotification.setLatestEventInfo(context, "下载完毕", "【" + fileName + "】已下载完毕", contentIntent);
			// Marks the download as finished. startDownload checks this flag before each read.
			cancelled   = true;            //下载完成
		}
		mNotificationManager.notify(notifyId, mNotification);	
	}  
		
	/** 
	 * 下载资料 
	 * @param dowUrl 
	 */  
	private void startDownload(String dowUrl)
	{
		// Resets the counters so the percentages start from zero on each run.
		this.fileSize = 0;
		this.readSize = 0;		
		this.downSize = 0;
		this.progress = 0;
		InputStream  is  = null;  
		FileOutputStream fos = null;
		try
		{
			URL    myURL = new URL(dowUrl);
			URLConnection  conn = myURL.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			this.fileSize = conn.getContentLength();
			is = conn.getInputStream(); 
			if(is == null)
			{
				Log.d("tag", "error");
				throw new RuntimeException("stream is null");
			}
			// The APK is written to the root of external storage as the file name plus ".apk".
			downFile = new File(Environment.getExternalStorageDirectory(),fileName + ".apk");
			fos = new FileOutputStream(downFile);
			// The buffer holds 1 MB, so a progress check happens at most once per megabyte read.
			byte[] buf = new byte[1024 * 1024];
			while (!cancelled && (this.readSize = is.read(buf)) > 0)
			{
				fos.write(buf, 0, this.readSize);
				this.downSize += this.readSize;
				//通知进度
				sendMessage(0);            
			} 
			// A cancelled download deletes the partial file and only removes the progress
			// notification. A completed one goes on to installation through message 1.
			if(cancelled)
			{
				handler.sendEmptyMessage(2);
				downFile.delete();
			}
			else
			{
				//下载完毕
				handler.sendEmptyMessage(1);
			}
		} 
		catch (MalformedURLException e)
		{
		}  
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Both streams are closed whether the download worked or not. Any exception above is
			// dropped without a message to the handler, so the progress notification stays.
			try
			{
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}  
	}  
	
	/**
	 * Created when the object is built, so it delivers messages on the thread that constructs
	 * DownLoadApk. That lets the worker thread change the notifications only through this handler.
	 */
	private Handler handler = new Handler()     
    {     
    	@Override   
    	public void handleMessage(Message msg) 
    	{     
			switch (msg.what)
			{     
			case 0:    
			{
				RemoteViews contentView = mNotification.contentView; 
				// The rate is the size of the last chunk divided by 1000 and is followed by the
				// percent from arg1. A full 1 MB chunk shows as 1048.576KB/s.
				contentView.setTextViewText(R.id.rate, (readSize < 0? (float)0.0 : (float)readSize/1000) + "KB/s   " + msg.arg1 + "%");   //这里设置额定的值
				contentView.setProgressBar(R.id.progress, 100, msg.arg1, false);  
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification); 	
				break;     
			}     
			case 1:      
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				createNotification(NOTIFY_OK_ID);
				installApk(downFile);                   //安装
				break; 
			case 2:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				break;
			}  
    	}     
    };  
    
    /**
     * 进度增加超过1%时发送进度消息
     * @param what
     */
    public void sendMessage(int what)
    {
    	// The percent is taken in double and then truncated. For example, 3,000,000 of 10,000,000
    	// bytes gives 30. When fileSize is -1 the result is negative, so no progress message is
    	// sent.
    	int num = (int)((((double)this.downSize)/this.fileSize) * 100);
        // A message is sent only when the percent has risen by at least two points. For example,
        // with progress at 10, 11 sends nothing and 12 sends a message.
        if(num > this.progress + 1)
        {
        	this.progress = num;
        	Message msg0 = handler.obtainMessage();     
    		msg0.what = what; 
    		msg0.arg1 = this.progress;
    		handler.sendMessage(msg0);           		
        }
    }
}
