/* Stand-in for the valvadex agent's trace options. */
package valvadex.agent.conf;

import valvadex.agent.Configure;

public class ConfTrace {
	public static boolean trace_sql_param_enabled = Configure.getInstance().getBoolean("trace_sql_param_enabled", false);
}
