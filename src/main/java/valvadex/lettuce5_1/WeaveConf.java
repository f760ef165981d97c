/*
 * Holds the Lettuce tracing switches and limits as static fields, loads them from the agent
 * configuration when the class initialises, and registers an observer that reloads them on every
 * configuration change.
 */
package valvadex.lettuce5_1;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.lang.conf.ConfObserver;

public class WeaveConf {
	/* Configure */
	public static String weaving_plugin_title = "weaving@lettuce-5.1";
	public static boolean trace_redis_param_enabled = false;
	public static int trace_redis_param_length = 80;
	public static  int trace_redis_lettuce_key_count=5;
	public static  int trace_redis_lettuce_key_max_count=10;
	public static boolean trace_redis_lettuce_key_enabled=false;
	public static  int trace_redis_lettuce_param_count=5;
	public static  int trace_redis_lettuce_param_max_count=10;
	public static boolean trace_redis_lettuce_param_enabled=false;
	public static boolean trace_redis_lettuce_key_param_enabled=false;
	private static int argsErrCnt = 30;
	
	static{
		config();
		// Registering under the plugin title makes later configuration changes re-run config, so
		// the tracing paths read the new values on their next check.
		ConfObserver.add(weaving_plugin_title, new Runnable() {
			public void run() 
			{
				config();
			}
		});
	}
	
	protected static void config() {
        Configure conf = Configure.getInstance();
        // Math.min caps the count at the configured maximum: a key count of 20 with the default
        // maximum of 10 yields 10.
        trace_redis_lettuce_key_count       = Math.min(conf.getInt("trace_redis_lettuce_key_count", 5, 1), conf.getInt("trace_redis_lettuce_key_max_count",  10));// 로깅될 key 개수, 최소 1, 최대 trace_redis_lettuce_key_max_count
        trace_redis_lettuce_key_enabled      = conf.getBoolean("trace_redis_lettuce_key_enabled", false); // true시 key 정보를 추출함
        trace_redis_lettuce_param_count       =Math.min(conf.getInt("trace_redis_lettuce_param_count", 5, 1), conf.getInt("trace_redis_lettuce_param_max_count",  10));// 로깅될 param 개수, 최소 1, 최대 trace_redis_lettuce_param_max_count
        trace_redis_lettuce_param_enabled  = conf.getBoolean("trace_redis_lettuce_param_enabled", false); // true시 param 값을 추출함
        trace_redis_param_length = conf.getInt("trace_redis_param_length",  80);
        trace_redis_lettuce_key_param_enabled = conf.getBoolean("trace_redis_lettuce_key_param_enabled",  false);
    }
	
	/**
	 * Logging happens only when Logger.checkOk allows it; each logged failure decrements
	 * argsErrCnt, which never goes below zero.
	 */
	public static void logLettuceException(String param, Throwable t) {
		if (Logger.checkOk("lettuce-5.1", 10)) {
			if(argsErrCnt > 0) {
				argsErrCnt --;
			}
			Logger.println("lettuce-5.1 " + param, t);
		}
	}
	
	/**
	 * Only values ending in a double quote are changed: the first character is dropped and the end
	 * is cut to the limit minus one, so a quoted abc becomes abc. Other values are returned as
	 * given, even when longer than the limit.
	 */
	public static String cutRedisParam(String p){
		int paramLen = Math.min(p.length(), trace_redis_param_length);
		if(p.endsWith("\"") ){
			p= p.substring(1, paramLen -1);
		}
		return p;
	}
	
}
