/* Stand-in for the valvadex agent's API: records one step of a transaction. */
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;

public class TxSql {
	public static void sql(TraceContext ctx, String dbc, String sql, String param, int elapsed, Throwable thr) {
		ctx.steps.add(dbc + " | " + sql + " | " + param + " | " + elapsed + " ms" + (thr == null ? "" : " | " + thr));
	}
}
