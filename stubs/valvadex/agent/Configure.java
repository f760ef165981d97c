/* Stand-in for the valvadex agent's configuration: options are system properties. */
package valvadex.agent;

public class Configure {
	private static final Configure instance = new Configure();

	public static Configure getInstance() {
		return instance;
	}

	public int getInt(String key, int def) {
		return Integer.getInteger(key, def);
	}

	public int getInt(String key, int def, int min) {
		return Math.max(getInt(key, def), min);
	}

	public boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(System.getProperty(key, "" + def));
	}
}
