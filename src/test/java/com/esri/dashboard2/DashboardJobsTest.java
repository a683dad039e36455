/*
 * Drives one launched application through its console and its dashboard server's HTTP API to check
 * the Dashboard's jobs end to end. A single HostApplication is started once before all tests, in
 * debug mode with a fixed free port, and closed once after them, so every test shares one process,
 * one workspace and its data files. Before each test the demo scene is opened and the Dashboard
 * view shown again, since tests close the view, the scene or both. Assertions compare console
 * answers, HTTP status codes, etag headers, JSON bodies and files under the workspace's demo/data
 * folder.
 */
package com.esri.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the Dashboard through the application as its users run it (one launch, in debug mode): the demo scene
 * open, the Dashboard view open, the console, the dashboard server's HTTP answers and the files under data/.
 */
public class DashboardJobsTest {
	/**
	 * The layout files checked under data/ carry this scene's file name, city.txt, in their names.
	 */
	private static final String CITY = "/demo/scenes/city.txt";
	/**
	 * Shared by all tests, so state a test leaves in the process, such as a variant or a stored
	 * layout, is still there for later tests.
	 */
	private static HostApplication app;

	@BeforeClass
	public static void launch() throws Exception {
		// true makes HostApplication pass a free port to the server, so app.port is known before
		// the server announces it.
		app = new HostApplication(true, "-Dcom.esri.dashboard2.debug=true");
	}

	@AfterClass
	public static void exit() throws Exception {
		app.close();
	}

	@Before
	public void openSceneAndDashboard() throws Exception {
		// send returns at the first line starting with ok or error, so an error answer fails this
		// assertion instead of waiting.
		assertThat(app.send("open " + CITY), startsWith("ok opened"));
		// The exact text demands a single answer line with no other output before it.
		assertEquals("ok null\n", app.send("showDashboard()"));
	}

	/**
	 * The path goes after /dashboards/reports/ with its query string, as in GFA?hashtag=office;
	 * any status other than 200 fails the calling test.
	 */
	private static String report(String path) throws Exception {
		HostApplication.Response response = app.get("/dashboards/reports/" + path);
		assertEquals(200, response.status());
		return response.body();
	}

	@Test
	public void windowMenuOpensTheDashboardPage() throws Exception {
		// After the setup the Dashboard view is the active part, so closing it stops the server,
		// as the next assertion checks.
		app.send("command org.eclipse.ui.file.closePart");
		assertFalse(app.serving());
		assertEquals("ok ran New Dashboard\n", app.send("menu New Dashboard"));
		assertTrue(app.serving());
		// cardsWith keeps reading for up to 20 seconds and returns its last read, so this fails if
		// the text never appeared.
		assertThat(app.cardsWith(" elements"), containsString(" elements"));
		assertThat(app.get("/").body(), containsString("id=\"grid-stack\""));
		assertThat(app.get("/dashboard.html").body(), containsString("id=\"grid-stack\""));
		// With a fixed port the announced URL in the log must carry app.port.
		assertThat(app.log(), containsString("Dashboards are also available in your browser at: http://localhost:" + app.port));
	}

	@Test
	public void scriptReadsTheCardsOfTheOpenDashboardOnly() throws Exception {
		app.http("POST", "/dashboards/configuration", "{\"cards\":[{\"report\":\"GFA#office\"}]}", "1");
		// 2000 is the Sum of GFA#office that reportValuesPerVariantWithDefaults expects in
		// ReportRow-0, so this waits until the card has its values.
		String cards = app.cardsWith("2000");
		assertThat(cards, startsWith("[0] <b>GFA#office</b>"));
		assertThat(cards, containsString("ok 1 elements"));
		app.send("command org.eclipse.ui.file.closePart");
		// With the view closed the script answers null, even though a layout is still posted.
		assertEquals("ok null\n", app.send("getDashboardCardsHTMLDom()"));
	}

	@Test
	public void reportNamesOfTheVisibleShapes() throws Exception {
		String names = app.get("/dashboards/reports").body(); // in no particular order
		for (String name : new String[] { "GFA#office", "GFA#retail", "height", "length" })
			assertThat(names, containsString("\"" + name + "\":{}"));
		// Each of the four entries is present, so an equal length to the exact four-entry object
		// rules out any further entry whatever the order.
		assertEquals("{\"GFA#office\":{},\"GFA#retail\":{},\"height\":{},\"length\":{}}".length(), names.length());
		app.send("hide Buildings");
		app.send("hide Trees");
		app.send("hide Streets");
		// With the three layers hidden no shape is visible and the list answers 404, not an empty
		// object.
		assertEquals(404, app.get("/dashboards/reports").status());
		assertEquals(404, app.get("/dashboards/unknown").status());
	}

	@Test
	public void reportValuesPerVariantWithDefaults() throws Exception {
		String office = report("GFA?hashtag=office");
		// The asserted Avg, 1000.0, is the Sum 2000.0 over N 2, between Min 800.0 and Max 1200.0.
		assertThat(office, containsString("\"ReportRow-0\":{\"Report\":\"GFA#office\",\"N\":2,\"Sum\":2000.0,"
				+ "\"Percent\":86.95652173913044,\"PercentTotal\":40.0,\"Avg\":1000.0,\"Min\":800.0,\"Max\":1200.0,\"NaNs\":0}"));
		assertThat(office, containsString("\"ReportRow-1\":{\"Report\":\"GFA#office\",\"N\":1,\"Sum\":2500.0,"));
		// ReportRow-n follows variant bit n (ReportRow-5 appears once variant 5 exists); a row
		// without values has N -1 and Sum 0.
		assertThat(office, containsString("\"ReportRow-2\":{\"Report\":\"GFA#office\",\"N\":-1,\"Sum\":0,"));
		// Nothing is selected yet, so the selection row reports N -1.
		assertThat(office, containsString("\"ReportRowOnSelection-0\":{\"Report\":\"GFA#office\",\"N\":-1,"));
		assertThat(report("GFA?hashtag=retail"), containsString("\"ReportRow-0\":{\"Report\":\"GFA#retail\",\"N\":1,\"Sum\":300.0,"));
		assertThat(report("GFA?hashtag=retail"), containsString("\"NaNs\":1}"));
	}

	@Test
	public void variantsFollowTheScene() throws Exception {
		String variants = app.get("/dashboards/variants").body();
		// Default has bit 0 and is listed first; Towers is the active variant at open.
		assertThat(variants, startsWith("{\"variants\":[{\"bitSet\":0,\"name\":\"Default\",\"active\":false,\"color\":\"#808080\","));
		assertThat(variants, containsString("{\"bitSet\":1,\"name\":\"Towers\",\"active\":true,\"color\":\"#ff8000\","));
		assertThat(variants, containsString("{\"bitSet\":2,\"name\":\"Park\",\"active\":false,\"color\":\"#00a040\","));
		// Reusing bit 2 renames that variant and recolors it; bit 5 is new, and activating it
		// makes Towers inactive.
		app.send("variant 2 Meadow #00ff00");
		app.send("variant 5 Lake #0000ff");
		app.send("activate 5");
		variants = app.get("/dashboards/variants").body();
		assertThat(variants, containsString("{\"bitSet\":1,\"name\":\"Towers\",\"active\":false,"));
		assertThat(variants, containsString("{\"bitSet\":2,\"name\":\"Meadow\",\"active\":false,\"color\":\"#00ff00\","));
		assertThat(variants, containsString("{\"bitSet\":5,\"name\":\"Lake\",\"active\":true,\"color\":\"#0000ff\","));
		// The new variant has no shapes, so its height row has N -1.
		assertThat(report("height"), containsString("\"ReportRow-5\":{\"Report\":\"height\",\"N\":-1,"));
	}

	@Test
	public void sceneAndSelectionRowsFollowTheHost() throws Exception {
		String etag = app.get("/dashboards/globalEtag").etag();
		// Two requests with no change in between must give the same etag; the selection below must
		// change it.
		assertEquals(etag, app.get("/dashboards/globalEtag").etag());
		// Selects b1 and a face of b3; each ReportRowOnSelection row holds only the selected
		// shapes of its variant.
		app.send("select b1 b3:face");
		assertNotEquals(etag, app.get("/dashboards/globalEtag").etag());
		String office = report("GFA?hashtag=office");
		assertThat(office, containsString("\"ReportRowOnSelection-0\":{\"Report\":\"GFA#office\",\"N\":1,\"Sum\":1200.0,"));
		assertThat(office, containsString("\"ReportRowOnSelection-1\":{\"Report\":\"GFA#office\",\"N\":1,\"Sum\":2500.0,"));
		// A command with no objects clears the selection, so the selection row is back to N -1.
		app.send("select");
		assertThat(report("GFA?hashtag=office"), containsString("\"ReportRowOnSelection-0\":{\"Report\":\"GFA#office\",\"N\":-1,"));

		app.send("hide Buildings");
		assertThat(report("height"), containsString("\"ReportRow-0\":{\"Report\":\"height\",\"N\":1,\"Sum\":8.0,"));
		// Buildings is shown again before hiding s2, so the next sum has all buildings and every
		// street but s2.
		app.send("show Buildings");
		app.send("hide s2");
		assertThat(report("height"), containsString("\"ReportRow-0\":{\"Report\":\"height\",\"N\":3,\"Sum\":80.0,"));
		assertThat(report("height"), containsString("\"NaNs\":0}"));
		app.send("delete b1");
		// Deleting b1 takes N from 3 to 2 and Sum from 80.0 to 38.0, so b1 counted 42.0.
		assertThat(report("height"), containsString("\"ReportRow-0\":{\"Report\":\"height\",\"N\":2,\"Sum\":38.0,"));
	}

	@Test
	public void layoutIsStoredWithTheScene() throws Exception {
		String layout = "{\"cards\":[{\"report\":\"height\"}]}";
		// The etag header sent with the layout is kept and given back by the GET below.
		assertEquals(200, app.http("POST", "/dashboards/configuration", layout, "42").status());
		HostApplication.Response configuration = app.get("/dashboards/configuration");
		assertEquals(layout, configuration.body());
		assertEquals("42", configuration.etag());
		// The posted layout is written at once to a .tmp file beside the scene's layout file.
		assertEquals(layout, Files.readString(app.dataFile("confDashboard-v2-city.txt.tmp")).trim());

		assertEquals("ok saved\n", app.send("save"));
		// A second save with no change in between saves nothing.
		assertEquals("ok nothing to save\n", app.send("save"));
		app.get("/dashboards/globalEtag"); // the server writes at its next request, as the page polls
		assertEquals(layout, Files.readString(app.dataFile("confDashboard-v2-city.txt"), StandardCharsets.UTF_8).trim());

		app.send("close");
		// Without an open scene the configuration answers the text NO_SCENE_LOADED, and the .tmp
		// file is gone.
		assertEquals("NO_SCENE_LOADED", app.get("/dashboards/configuration").body());
		assertFalse(Files.exists(app.dataFile("confDashboard-v2-city.txt.tmp")));
		app.send("open " + CITY);
		// Reopening the scene reads back the layout that was saved.
		assertEquals(layout, app.get("/dashboards/configuration").body());
		assertEquals("ok new scene\n", app.send("new")); // a scene without a file
		assertEquals("NO_SCENE_LOADED", app.get("/dashboards/configuration").body());
	}

	@Test
	public void closingTheViewStopsTheServerAndANewViewServesOnTheSamePort() throws Exception {
		// Opens the Properties view so that it, not the Dashboard, is the part closed next.
		app.send("command org.eclipse.ui.views.showView(org.eclipse.ui.views.showView.viewId=org.eclipse.ui.views.PropertySheet)");
		app.send("command org.eclipse.ui.file.closePart"); // another part closes first
		app.send("showDashboard()");
		app.send("command org.eclipse.ui.file.closePart");
		assertFalse(app.serving());
		// serving probes app.port, which is fixed, so this checks the new view serves on the same
		// port.
		app.send("showDashboard()");
		assertTrue(app.serving());
		assertThat(app.send("memory"), containsString("HTTPServer port " + app.port + ": "));
	}

	@Test
	public void startAndStopCommandsAreEnabledOnlyWhenTheyCanAct() throws Exception {
		// While the server runs, startServer is not enabled, and the console answer carries
		// NotEnabledException.
		assertThat(app.send("command com.esri.dashboard2.startServer"), containsString("NotEnabledException"));
		assertEquals("ok executed com.esri.dashboard2.stopServer\n", app.send("command com.esri.dashboard2.stopServer"));
		assertFalse(app.serving());
		assertThat(app.send("command com.esri.dashboard2.stopServer"), containsString("NotEnabledException"));
		assertEquals("ok executed com.esri.dashboard2.startServer\n", app.send("command com.esri.dashboard2.startServer"));
		assertTrue(app.serving());
	}

	@Test
	public void memoryTrackerListsTheServerWithItsSize() throws Exception {
		String memory = app.send("memory");
		assertThat(memory, containsString("HTTPServer port " + app.port + ": "));
		// The server's entry must report a size other than 0 bytes.
		assertThat(memory, not(containsString(": 0 bytes")));
	}
}
