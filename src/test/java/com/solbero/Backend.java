/*
 * JUnit rule that wraps each test so the backend server starts and the app is pointed at its port
 * before the test body runs, then stops afterwards.
 */
package com.solbero;

import com.solbero.stubs.server.BackendServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/** The backend replacement as a test rule: started on a free port with the app pointed at it, stopped after the test. */
public class Backend extends BackendServer implements TestRule {

	@Override
	public Statement apply(final Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				// start returns the port that pointAppAt uses to build the app's server address.
				Host.pointAppAt(start());
				try {
					test.evaluate();
				} finally {
					// In finally, so the server stops even when the test fails or throws.
					stop();
				}
			}
		};
	}
}
