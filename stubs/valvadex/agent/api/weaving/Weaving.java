/* Stand-in for the valvadex agent's API: marks a class to weave. */
package valvadex.agent.api.weaving;

public @interface Weaving {
}
