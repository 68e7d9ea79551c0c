/*
 * Starts app-wide networking when the process starts: onCreate stores this instance in a static
 * field, runs the Netty client's startClient on its own thread, and starts a Timer that sends a
 * TCP heartbeat every 30 seconds after a 10-second delay. onTerminate interrupts that thread and
 * cancels the timer.
 */
package com.ixrelix.rclib.app;

import android.app.Application;

import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.net.controller.TcpController;
import com.ixrelix.rclib.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RcLibApplication extends Application {

	public  static final  String TAG = RcLibApplication.class.getSimpleName();

	/**
	 * Set in onCreate, so getInstance returns null until then.
	 */
	public static RcLibApplication appContext = null;

	//子线程
	private Thread threadNetMain;

	//心跳包定时器
	private Timer timer;

	//心跳包定时器 任务
	private TimerTask task= new TimerTask(){
		public void run() {
			TcpController.sendHeart();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtils.e(TAG, "系统启动"+this.getApplicationContext().getApplicationInfo());
		appContext=this;

		//开启连接网络服务线程
		threadNetMain = new Thread() {
			@Override
			public void run() {
				NettyClient.getInstance().startClient();
			}
		};
		threadNetMain.start();
		initTime();
	}



	@Override
	public void onTerminate() {
		super.onTerminate();
		stopApp();
	}

	private void stopApp() {
		try {
			threadNetMain.interrupt();//关闭线程
			// The timer is created in onCreate, so it is non-null here; cancelling it stops
			// further heartbeats.
			timer.cancel();
			LogUtils.e(TAG,"退出应用");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void initTime() { //心跳机制定时器
		this.timer = new Timer();
		//10 s 后开始，每隔30s 发送一次心跳
		this.timer.schedule(this.task, 10000L, 30000L);
	}


	public static synchronized RcLibApplication getInstance() {
		return appContext;
	}
}
