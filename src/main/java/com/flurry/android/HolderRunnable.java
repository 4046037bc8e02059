/*
 * Runnable that passes the stored holder's b and a values to a FlurryAgent helper.
 */
package com.flurry.android;

final class HolderRunnable implements Runnable {
    private a holder;

    HolderRunnable(a holder) {
        this.holder = holder;
    }

    public final void run() {
        FlurryAgent.access$3800(this.holder.b, this.holder.a);
    }
}
