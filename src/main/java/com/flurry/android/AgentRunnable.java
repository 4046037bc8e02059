/*
 * Runnable that, when run, first calls one FlurryAgent helper with the stored context only while
 * the agent's flag t is false, then always calls a second helper with the context and force flag.
 */
package com.flurry.android;

import android.content.Context;

final class AgentRunnable implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean force;

    AgentRunnable(FlurryAgent agent, Context context, boolean force) {
        this.agent = agent;
        this.context = context;
        this.force = force;
    }

    public final void run() {
        if (!this.agent.t) {
            FlurryAgent.access$3400(this.agent, this.context);
        }
        FlurryAgent.access$3500(this.agent, this.context, this.force);
    }
}
