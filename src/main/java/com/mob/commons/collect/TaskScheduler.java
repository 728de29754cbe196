package com.mob.commons.collect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mob.commons.DataReporter;
import com.mob.commons.SdkState;
import com.mob.commons.TextCipher;
import com.mob.commons.ThreadPools;
import com.mob.tools.MobHandlerThread;
import com.mob.tools.MobLog;

public class TaskScheduler implements Handler.Callback {

	/**
	 * Class messages get a what outside the fixed codes 1002 to 1005. A hashCode of 5 gives 10005,
	 * and -5 gives -10005.
	 */
	private final static int SCHEDULE_HEAD = 10000;

	private Handler handler;
	private static TaskScheduler instance = new TaskScheduler();

	/**
	 * 初始化
	 */
	private TaskScheduler() {
		String threadName = "M-";
		// threadName is never empty here, so the handler thread is always named with the pool prefix plus
		// the decoded suffix.
		if (!TextUtils.isEmpty(threadName)) {
			threadName = ThreadPools.namePrefix + truncate("004,fjhjijhm");
		} else {
			threadName = null;
		}
		handler = MobHandlerThread.newHandler(threadName, this);
	}

	/**
	 * 获取实例
	 */
	public static TaskScheduler getInstance() {
		return instance;
	}

	/**
	 * 获取消息处理器
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 获取消息队列
	 */
	public Looper getLooper() {
		return handler == null ? null : handler.getLooper();
	}

	/**
	 * 调度一个定时任务
	 * 
	 * @param delay
	 *            延迟执行任务的时间，单位为秒
	 * @param clazz
	 *            要执行的对象类
	 * @param arguments
	 *            要传入的参数
	 * @param mode
	 *            1 移除等待中的同类任务，2 已有等待中的同类任务时不再添加
	 */
	public void schedule(long delay, Class<? extends BaseTask> clazz,
			Object[] arguments, int mode) {
		int what = taskId(clazz);
		// Every message for one class shares one what. Removal therefore cancels all pending runs
		// of that class, whatever their arguments.
		if (mode == 1) {
			// 移除正在等待的同类任务
			handler.removeMessages(what);
		} else if (mode == 2) {
			// 如果有正在等待的同类任务，则不再添加新任务
			if (handler.hasMessages(what)) {
				return;
			}
		}
		Message msg = Message.obtain();
		msg.what = what;
		/**
		 * 第一个元素为要添加的任务的类型，第二个元素为传入的参数的数组
		 */
		msg.obj = new Object[] {clazz, arguments};
		// Delay is in seconds and becomes milliseconds here. A zero or negative delay sends the
		// message at once.
		sendMessage(msg, delay * 1000);
	}

	/**
	 * 延迟执行一个一次性任务
	 * 
	 * @param delay
	 *            延迟执行任务的时间，单位为秒
	 * @param r
	 *            要执行的任务
	 * @return 任务是否被成功的提交
	 */
	public boolean postDelayed(long delay, Runnable r) {
		// At most one postDelayed runnable can wait at a time. A second one is dropped and false
		// is returned.
		return postRunnable(1003, delay * 1000, r);
	}

	/**
	 * 延迟执行一个任务
	 * 
	 * @param delay
	 *            延迟执行任务的时间，单位为秒
	 * @param r
	 *            要执行的任务
	 * @return 任务是否被成功的提交
	 */
	public boolean postDelayedIdle(long delay, Runnable r) {
		return postRunnable(1004, delay * 1000, r);
	}

	/**
	 * 执行一个一次性任务
	 * 
	 * @param t
	 *            延迟执行任务的时间，单位为毫秒
	 * @param r
	 *            要执行的任务
	 * @return 任务是否被成功的提交
	 */
	public boolean postImmediate(long t, Runnable r) {
		// t is already in milliseconds, and these runnables are never deduplicated.
		return sendRunnable(1005, t, r);
	}

	/**
	 * 执行一个函数事件调度计划
	 * 
	 * @param delay
	 *            延迟执行事件的时间，单位为秒
	 * @param arg1
	 *            间隔时间，执行后间隔这么多秒再次执行
	 * @param e
	 *            事件任务
	 */
	public void scheduleTask(long delay, int arg1, DataReporter.Job e) {
		Message msg = Message.obtain();
		msg.what = 1002;
		msg.arg1 = arg1;
		msg.obj = e;
		sendMessage(msg, delay * 1000);
	}

	/**
	 * 取消循环行为
	 */
	public void cancelRepeat() {
		// This only removes the pending repeat. A job already handed to the pool keeps running.
		handler.removeMessages(1002);
	}

	private boolean postRunnable(int what, long delay, Runnable r) {
		if (handler.hasMessages(what)) {
			return false;
		}
		return sendRunnable(what, delay, r);
	}

	private boolean sendRunnable(int what, long delay, Runnable r) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = r;
		sendMessage(msg, delay);
		return true;
	}

	private int taskId(Class<? extends BaseTask> clazz) {
		int id = clazz.getName().hashCode();
		if (id > 0) {
			return SCHEDULE_HEAD + id;
		} else {
			return -(SCHEDULE_HEAD - id);
		}
	}

	private void sendMessage(Message msg, long delay) {
		if (delay > 0) {
			handler.sendMessageDelayed(msg, delay);
		} else {
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// The Looper recycles msg after this returns, so a copy is re-posted 60 seconds later.
			// The copy keeps its what, so mode 1 or cancelRepeat can still remove it.
			if (!SdkState.isReady()) {
				Message msgNew = Message.obtain();
				msgNew.copyFrom(msg);
				handler.sendMessageDelayed(msgNew, 60 * 1000);
				return false;
			}


			if(msg.what == 1003 || msg.what == 1004) {
				Runnable r = (Runnable) msg.obj;
				if (r != null) {
					ThreadPools.taskPool.execute(r);
				}
			} else if(msg.what == 1002) {
				DataReporter.Job task = (DataReporter.Job) msg.obj;
				if (task != null) {
					if (!task.scheduled) {
						task.scheduled = true;
					}
					ThreadPools.taskPool.execute(task);
					int arg1 = msg.arg1;
					Message msgNew = Message.obtain();
					msgNew.what = 1002;
					msgNew.obj = task;
					msgNew.arg1 = arg1;
					// The job reschedules itself with the same interval. An interval of 0 or less
					// re-queues it immediately.
					sendMessage(msgNew, arg1 * 1000);
				}
			} else if(msg.what == 1005) {
				Runnable r = (Runnable) msg.obj;
				if (r != null) {
					ThreadPools.immediatePool.execute(r);
				}
			} else if (msg.what >= SCHEDULE_HEAD || msg.what < -SCHEDULE_HEAD) {
				Object[] arr = (Object[])msg.obj;
				Class<? extends BaseTask> clazz = (Class<? extends BaseTask>) arr[0];
				if (clazz != null) {
					BaseTask task = BaseTask.getTask(clazz);
					if (task != null) {
						Object[] arguments = (Object[]) arr[1];
						task.code = (Integer) arguments[0];
						task.arguments = arguments[1];
						task.execute();
					}
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}

		return false;
	}

	public static String truncate(String s) {
		return TextCipher.decode(s, 100);
	}
}
