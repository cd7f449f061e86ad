package com.dallania.sdkbridge;

/**
 * A platform agent that BasePlayerActivity creates through AgentFinder. An agent that needs the
 * activity's lifecycle sets lifeCycleCallback; the activity skips agents that leave it null.
 */
public abstract class AndroidAgent {
    public LifeCycleCallback lifeCycleCallback;
    /**
     * Set only by link(). No method here resets it, so a linked agent stays linked.
     */
    private boolean linked;

    public abstract void init(String appId);

    /**
     * Called by the game side once it has taken this agent from getUnlinkAgent, so the same agent
     * is not handed out twice.
     */
    public void link() {
        linked = true;
    }

    public boolean isLinked() {
        return linked;
    }
}
