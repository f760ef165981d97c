/*
 * Integration tests against a local Redis server check the trace step recorded for each lettuce
 * command. They cover standalone and cluster connections, the key and parameter options, and a
 * tiny parameter length. Before each test, options are set as system properties and pushed to
 * observers, and a fresh trace is started on the test thread.
 */
package valvadex.lettuce5_1;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisException;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.cluster.RedisClusterClient;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.conf.ConfObserver;

public class TraceTest {
	/**
	 * JUnit builds a new instance for each test, so each test opens its own connection.
	 */
	private final StatefulRedisConnection<String, String> redis = RedisClient.create("redis://127.0.0.1:7000").connect();
	private List<String> steps;

	@Before
	public void start() {
		ConfTrace.trace_sql_param_enabled = true;
		conf("trace_redis_lettuce_key_param_enabled", true);
		conf("trace_redis_lettuce_key_enabled", true);
		conf("trace_redis_lettuce_param_enabled", true);
		conf("trace_redis_param_length", 80);
		steps = TraceContextManager.start().steps;
	}

	private static void conf(String name, Object value) {
		// Options live in system properties, and ConfObserver.run() makes the registered observers
		// reload them.
		System.setProperty(name, "" + value);
		ConfObserver.run();
	}

	private String last() {
		return steps.get(steps.size() - 1);
	}

	@Test
	public void standalone() throws Exception {
		redis.sync().set("k1", "v1");
		assertTrue(last().startsWith("redis://127.0.0.1:7000:7000 | SET key<k1> | value<v1> | "));
		// This GET runs on another thread, which has none of this test's trace, so it adds no
		// step. The later size check of 2 counts only the SET and the GET that fails after close.
		Thread outside = new Thread(() -> redis.sync().get("k1"));
		outside.start();
		outside.join();
		redis.close();
		assertThrows(RedisException.class, () -> redis.sync().get("k1"));
		assertEquals(2, steps.size());
		assertTrue(last().contains("| GET key<k1> | "));
	}

	@Test
	public void cluster() {
		RedisClusterClient.create("redis://127.0.0.1:7000").connect().sync().set("k1", "v1");
		assertTrue(last().matches("redis://127.0.0.1:7000 \\[.*MASTER.*] \\| SET key<k1> \\| value<v1> \\| .*"));
	}

	@Test
	public void options() {
		// Three keys are deleted, yet only two are expected in the step. With key count 0, one key
		// is still expected.
		conf("trace_redis_lettuce_key_max_count", 2);
		conf("trace_redis_lettuce_key_count", 3);
		redis.sync().del("{k}a", "{k}b", "{k}c");
		assertTrue(last().contains("| DEL key<{k}a> key<{k}b> | "));
		conf("trace_redis_lettuce_key_count", 0);
		redis.sync().del("{k}a", "{k}b", "{k}c");
		assertTrue(last().contains("| DEL key<{k}a> | "));
		conf("trace_redis_param_length", 5);
		redis.sync().set("k1", "v1");
		assertTrue(last().contains("| SET key<k1> | val | "));
		conf("trace_redis_lettuce_key_param_enabled", false);
		redis.sync().set("k1", "v1");
		assertTrue(last().contains("| SET | null | "));
	}

	@Test
	public void failure() {
		// The SET must still return OK while its step shows null as the parameter.
		conf("trace_redis_param_length", 1);
		assertEquals("OK", redis.sync().set("k1", "v1"));
		assertTrue(last().contains("| SET key<k1> | null | "));
	}
}
