/*
 * Woven into lettuce's client, so that a standalone connection records the RedisURI it is built
 * for before OriginMethod.call() runs the original connection-building method.
 */
package io.lettuce.core;

import java.net.SocketAddress;

import reactor.core.publisher.Mono;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;

@Weaving
public abstract class AbstractRedisClient {
	protected void connectionBuilder(Mono<SocketAddress> socketAddressSupplier, ConnectionBuilder connectionBuilder, RedisURI redisURI) {
		Object connection = connectionBuilder.connection();
		// Other connection types get no URI here.
		if (connection instanceof StatefulRedisConnectionImpl)
			((StatefulRedisConnectionImpl) connection).weaveRedisURI = redisURI;
		OriginMethod.call();
	}
}
