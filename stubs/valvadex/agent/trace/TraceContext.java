/* Stand-in for the valvadex agent's transaction. */
package valvadex.agent.trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TraceContext {
	public String sql;
	public final List<String> steps = new CopyOnWriteArrayList<>();
}
