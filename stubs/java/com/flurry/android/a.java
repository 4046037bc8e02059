// Stand-in for the Flurry analytics agent's holder class com.flurry.android.a, which the committed
// HolderRunnable reads: an event (b) and its parameters (a), as FlurryAgent.access$3800 takes them.
package com.flurry.android;

import java.util.Map;

final class a
{
	Map<String, String> a;
	String b;
}
