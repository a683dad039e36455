package com.esri.dashboard2;

import static org.junit.Assert.assertNotEquals;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;

import org.junit.Test;

/** Without a set port, a restarted server binds a new one, and the Dashboard view reloads its page from there. */
public class ServerRestartTest {
	@Test
	public void viewReloadsFromTheNewPort() throws Exception {
		try (HostApplication app = new HostApplication(false, "-Dcom.esri.dashboard2.debug=true")) {
			app.send("open /demo/scenes/city.txt");
			app.send("showDashboard()");
			int first = app.logPort(1);
			app.send("command com.esri.dashboard2.stopServer");
			app.send("command com.esri.dashboard2.startServer");
			assertNotEquals(first, app.logPort(2));
			app.http("POST", "/dashboards/configuration", "{\"cards\":[{\"report\":\"length\"}]}", "7");
			assertThat(app.cardsWith("<b>length</b>"), containsString("<b>length</b>"));
		}
	}
}
