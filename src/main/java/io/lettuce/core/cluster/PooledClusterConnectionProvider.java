/*
 * Wraps lettuce's async cluster connection lookup. It takes the original method's future and, once
 * that future completes, tags the connection with the partition that serves the requested slot.
 */
package io.lettuce.core.cluster;

import java.util.concurrent.CompletableFuture;

import io.lettuce.core.StatefulRedisConnectionImpl;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.cluster.ClusterConnectionProvider.Intent;
import io.lettuce.core.cluster.models.partitions.Partitions;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;

@Weaving
class PooledClusterConnectionProvider<K, V> {
	private Partitions partitions;

	public CompletableFuture<StatefulRedisConnection<K, V>> getConnectionAsync(Intent intent, int slot) {
		CompletableFuture<StatefulRedisConnection<K, V>> future = OriginMethod.call();
		// The tag is set inside thenApply, so it is applied only when the future completes
		// normally. A failed future passes its exception on unchanged, and the caller gets the
		// same connection object back.
		return future.thenApply(connection -> {
			((StatefulRedisConnectionImpl) connection).weaveClusterNode = partitions.getPartitionBySlot(slot);
			return connection;
		});
	}
}
