/*
 * Times each dispatched Redis command and, when the calling thread has a trace context, records an
 * SQL-style entry with the command type name, optional key and parameter text, the endpoint and
 * the elapsed milliseconds.
 */
package io.lettuce.core;

import io.lettuce.core.cluster.models.partitions.RedisClusterNode;
import io.lettuce.core.protocol.CommandArgs;
import io.lettuce.core.protocol.RedisCommand;

import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lettuce5_1.WeaveConf;

@Weaving
public class StatefulRedisConnectionImpl<K, V> {
	public RedisURI weaveRedisURI;
	public RedisClusterNode weaveClusterNode;

	public <T> RedisCommand<K, V, T> dispatch(RedisCommand<K, V, T> command)
	{
		// Dividing nanoseconds twice by 1000 gives milliseconds, and only the difference is used,
		// so 7,400,000 ns of work records 7 or 8 depending on truncation.
		long stime = System.nanoTime()/1000/1000;
		
		TraceContext ctx = TraceContextManager.getLocalContext();
		try {
			return OriginMethod.call();
		} finally {
			// Running in finally means a call that throws is still recorded, but with a null
			// error; without a trace context nothing is recorded.
			if(ctx != null) {
				
				long etime = System.nanoTime()/1000/1000;
				
				int elapsed = (int) (etime - stime );
				
				StringBuilder dbStr = new StringBuilder();
				if(weaveRedisURI != null)
					dbStr.append(weaveRedisURI.toURI()).append(":").append(weaveRedisURI.getPort());
				
				if(command!=null) {
					String param=null;
					String sql = command.getType().name();
					// Argument text needs both the global SQL-parameter switch and the key_param
					// switch; the key flag then rewrites sql with space-joined arguments, and the
					// param flag builds a comma-joined string.
					if(ConfTrace.trace_sql_param_enabled && command.getArgs()!= null) {
						try {	
							@SuppressWarnings("rawtypes")
							CommandArgs args = command.getArgs();
							
							if (WeaveConf.trace_redis_lettuce_key_param_enabled) {
								if(WeaveConf.trace_redis_lettuce_key_enabled) {
									sql = args.argsToSqlString(args.getWeaveSingularArguments(), " ", sql); 
								}
								if(WeaveConf.trace_redis_lettuce_param_enabled) {
									param = args.argsToParamString(args.getWeaveSingularArguments(), ",");
								}
							}							
						} catch(Throwable t) {
							// A formatting failure is only logged, so the entry is still written
							// with the plain type name.
							WeaveConf.logLettuceException("args" , t);
						}
					}
					TxSql.sql(ctx, dbStr.toString(), sql,param, elapsed, null);
					
				}
				ctx.sql = null;
	      }
		}
	}
	static int argsErrCnt = 30;
}
