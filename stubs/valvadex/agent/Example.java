/* Stand-in for an application that the agent traces. */
package valvadex.agent;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisStringCommands;
import io.lettuce.core.cluster.RedisClusterClient;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class Example {
	public static void main(String[] args) {
		TraceContext ctx = TraceContextManager.start();
		send(RedisClient.create(args[0]).connect().sync());
		send(RedisClusterClient.create(args[0]).connect().sync());
		for (String step : ctx.steps)
			System.out.println(step);
		System.exit(0);
	}

	private static void send(RedisStringCommands<String, String> redis) {
		redis.set("k1", "v1");
		redis.get("k1");
	}
}
