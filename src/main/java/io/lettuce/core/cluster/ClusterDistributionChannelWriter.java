/*
 * Carries the caller's trace context on each cluster command so that the later write step, which
 * takes its context from the command rather than the thread, can time the send and record it. The
 * record names the target node's URI and flags, along with any error raised.
 */
package io.lettuce.core.cluster;

import io.lettuce.core.StatefulRedisConnectionImpl;
import io.lettuce.core.api.StatefulRedisConnection;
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
class ClusterDistributionChannelWriter {
	/**
	 * The context is stamped before the command is written, so writeCommand can find it on the
	 * ClusterCommand later.
	 */
	private <K, V, T> RedisCommand<K, V, T> doWrite(RedisCommand<K, V, T> command) {
        if (command instanceof ClusterCommand) {
        	((ClusterCommand) command)._ctx_ = TraceContextManager.getLocalContext();
        }
        return OriginMethod.call();
    }
	
	/**
	 * When the returned ClusterCommand is a different object from the input, it gets the current
	 * context too; when it is the same object, its existing _ctx_ is kept.
	 */
	private <K, V, T> ClusterCommand<K, V, T> getCommandToSend(RedisCommand<K, V, T> command) {
		ClusterCommand<K, V, T> out = OriginMethod.call(); 
		if( out != command) {
			out._ctx_ = TraceContextManager.getLocalContext();
		}
		return out;
	}
	
	private static <K, V> void writeCommand(RedisCommand<K, V, ?> command, boolean asking, StatefulRedisConnection<K, V> connection, Throwable throwable)
	{
		// Commands that are not ClusterCommand leave ctx null, so they are sent but not recorded.
		TraceContext ctx=null;
		if (command instanceof ClusterCommand) {
			ctx = ((ClusterCommand) command)._ctx_;
        }
		long stime = System.nanoTime()/1000/1000;
		Throwable thr = throwable;
		try {
			OriginMethod.call();
		}catch(Exception e) {
			thr = e; // redis의 작업중 에러가 발생 될때
			command.completeExceptionally(e);
		} finally {
			if(ctx != null) {
				
				long etime = System.nanoTime()/1000/1000;
				
				int elapsed = (int) (etime - stime );
				
				StringBuilder dbStr = new StringBuilder();
				// The node label is the node URI, a space, then its flags; it stays empty when the
				// connection is not this connection type or has no node set.
				if(connection instanceof StatefulRedisConnectionImpl){
	                RedisClusterNode weaveClusterNode = ((StatefulRedisConnectionImpl) connection).weaveClusterNode;
	                if(weaveClusterNode != null)
	                	dbStr.append(weaveClusterNode.getUri().toURI()).append(" ").append(weaveClusterNode.getFlags());

	            }
				if(command!=null) {
					String param=null;
					String sql = command.getType().name();
					if(ConfTrace.trace_sql_param_enabled && command.getArgs()!= null) {
						try {	
							@SuppressWarnings("rawtypes")
							CommandArgs args = command.getArgs();
							if (WeaveConf.trace_redis_lettuce_key_param_enabled) {
								if(WeaveConf.trace_redis_lettuce_key_enabled) {
									sql = args.argsToSqlString(args.getWeaveSingularArguments(), " ", sql);
								}
								
								if(WeaveConf.trace_redis_lettuce_param_enabled) {
									// Parameters here are joined with a space, unlike the comma
									// used in dispatch.
									param = args.argsToParamString(args.getWeaveSingularArguments(), " ");
								}
							}							
						} catch(Throwable t) {
							WeaveConf.logLettuceException("args", t);
						}
					}
					TxSql.sql(ctx, dbStr.toString(), sql,param,  elapsed, thr);
					
				}
				ctx.sql = null;
	      }
		}
	}
	static int argsErrCnt = 30;
}
