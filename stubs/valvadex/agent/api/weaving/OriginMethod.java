/* Stand-in for the valvadex agent's API: woven, it calls the replaced method. */
package valvadex.agent.api.weaving;

public class OriginMethod {
	public static <T> T call() {
		throw new IllegalStateException("class not woven");
	}
}
