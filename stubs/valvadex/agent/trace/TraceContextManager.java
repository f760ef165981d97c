/* Stand-in for the valvadex agent's transactions, one a thread. */
package valvadex.agent.trace;

public class TraceContextManager {
	private static final ThreadLocal<TraceContext> local = new ThreadLocal<>();

	public static TraceContext getLocalContext() {
		return local.get();
	}

	public static TraceContext start() {
		local.set(new TraceContext());
		return local.get();
	}
}
