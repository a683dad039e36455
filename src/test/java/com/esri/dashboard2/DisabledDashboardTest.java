/*
 * Launches its own application with -DdisableDashboard and checks that the Dashboard view still
 * opens but starts no server and logs no browser URL.
 */
package com.esri.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;

import org.junit.Test;

/** -DdisableDashboard: the view opens with its message, and no server starts. */
public class DisabledDashboardTest {
	@Test
	public void noServerStarts() throws Exception {
		try (HostApplication app = new HostApplication(true, "-DdisableDashboard")) {
			app.send("open /demo/scenes/city.txt");
			assertEquals("ok null\n", app.send("showDashboard()"));
			// The port is fixed, so false means nothing listens on it.
			assertFalse(app.serving());
			assertThat(app.log(), not(containsString("Dashboards are also available")));
		}
	}
}
