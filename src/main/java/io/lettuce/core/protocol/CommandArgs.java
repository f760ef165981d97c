/*
 * Exposes lettuce's singular command arguments and formats them for a trace. Keys follow the
 * command text, and other arguments become quoted, shortened parameters; each list is capped by a
 * WeaveConf count.
 */
package io.lettuce.core.protocol;

import java.util.List;
import java.util.StringJoiner;

import valvadex.agent.api.weaving.Weaving;
import valvadex.lettuce5_1.WeaveConf;

@Weaving
public class CommandArgs<K, V> {
	List<Object> singularArguments;

	public List<Object> getWeaveSingularArguments() {
		return singularArguments;
	}

	public String argsToSqlString(List<Object> args, String sep, String sql) {
		StringJoiner out = new StringJoiner(sep).add(sql);
		int count = 0;
		for (Object arg : args) {
			// count++ runs only for keys, after the instanceof check. With a cap of 2 and keys a,
			// b, c: a (0<2) and b (1<2) are added, and c (2<2) is dropped.
			if (arg instanceof KeyArgument && count++ < WeaveConf.trace_redis_lettuce_key_count)
				out.add(arg.toString());
		}
		return out.toString();
	}

	public String argsToParamString(List<Object> args, String sep) {
		StringJoiner out = new StringJoiner(sep);
		int count = 0;
		for (Object arg : args) {
			if (!(arg instanceof KeyArgument) && count++ < WeaveConf.trace_redis_lettuce_param_count)
				out.add(WeaveConf.cutRedisParam("\"" + arg + "\""));
		}
		return out.toString();
	}

	@Weaving
	static class KeyArgument {
	}
}
