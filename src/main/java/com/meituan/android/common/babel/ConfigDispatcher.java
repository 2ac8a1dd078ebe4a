/*
 * Singleton that sends a configuration message to the handler registered for its "type" value.
 */
package com.meituan.android.common.babel;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 配置分发器
 */

public class ConfigDispatcher {


	/**
	 * 处理句柄map
	 */
	private ConcurrentMap<String,ConfigHandler> handlers=new ConcurrentHashMap<String,ConfigHandler>();

	private static class DispatcherHolder
	{
		/**
		 * 单例分发器
		 */
		private static ConfigDispatcher instance = new ConfigDispatcher();
	}

	/**
	 * 私有构造函数
	 */
	private ConfigDispatcher()
	{

	}
	
	/**
	 * 获取分发器单例对象的引用
	 * @return 分发器单例对象
	 */
	public static ConfigDispatcher getInstance()
	{
		return DispatcherHolder.instance;
	}

	
	/**
	 * 配置分发器的配置通知触发器
	 * @param message 消息体
	 */
	public synchronized void dispatch(Map<String,Object> message)
	{
		if(handlers==null){
			return;
		}
		try {
			// A missing or empty type does nothing; a null message or a type that is not a String
			// throws inside the try and is silently ignored.
			String key = (String)message.get("type");
			if(!TextUtils.isEmpty(key)){
				ConfigHandler handler = handlers.get(key);
				if(handler!=null){
					// Handlers run while the dispatcher's lock is held, so dispatches run one at a
					// time.
					handler.handle(message);
				}
			}
		} catch (Exception e) {
		}
	}
}
