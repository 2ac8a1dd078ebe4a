package com.sankuai.xm.login;

/**
 * 时间修正辅助类，委托 LoginManager 计算。
 */
@Deprecated
public class ServerTimeHelper {

	// 用于惰性初始化
	private static class InstanceHolder
	{
		/**
		 * Built on the first getInstance call. Class initialization makes creation thread-safe.
		 */
		static final ServerTimeHelper instance = new ServerTimeHelper();
	}

	private ServerTimeHelper() {
	}

	public static ServerTimeHelper getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 对给定时间进行修正
	 *
	 * @param localTime 待修正的时间
	 * @return 修正后的时间
	 */
	public long correctTime(long localTime) {
		// Holds no offset itself, so the result follows LoginManager's current correction.
		return LoginManager.getInstance().correctTime(localTime);
	}

}
