/* Stand-in for the valvadex agent's log. */
package valvadex.agent;

import java.util.HashMap;
import java.util.Map;

public class Logger {
	private static final Map<String, Long> last = new HashMap<>();

	public static synchronized boolean checkOk(String id, int sec) {
		long now = System.currentTimeMillis();
		Long t = last.get(id);
		if (t != null && now - t < sec * 1000L)
			return false;
		last.put(id, now);
		return true;
	}

	public static void println(String msg, Throwable t) {
		System.err.println(msg);
		t.printStackTrace();
	}
}
