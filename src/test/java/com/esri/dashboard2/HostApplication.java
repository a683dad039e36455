/*
 * Starts the launcher named by the launcher system property with a new workspace under target/ and
 * drives it over its standard streams: commands go to stdin, stdout lines queue up as console
 * answers and stderr lines form the log. send pairs each command with the queued lines up to one
 * starting with ok or error, so commands must go one at a time from one thread. The HTTP helpers
 * reach the server at port, fixed at launch or read from the log by logPort. close asks the
 * application to exit and kills it after 30 seconds.
 */
package com.esri.dashboard2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The application as its users run it: the README's launcher in a fresh workspace, driven through its console. */
class HostApplication implements AutoCloseable {
	/**
	 * etag is the response's etag header, or null without one; for a status of 400 or more body is
	 * the error text.
	 */
	record Response(int status, String etag, String body) {
	}

	/**
	 * A free port found at construction; given to the application with fixPort, otherwise replaced
	 * by logPort.
	 */
	int port;
	final Path workspace;
	private final Process process;
	private final PrintWriter console;
	/**
	 * Filled by a stdout reader thread and emptied by send; lines printed after an ok or error
	 * line stay for the next send.
	 */
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	/**
	 * A StringBuffer, since the stderr thread appends while the test thread reads it in log and
	 * logPort.
	 */
	private final StringBuffer log = new StringBuffer();

	/** With fixPort, the server's port is set to a free one; else the server picks it, see logPort. */
	HostApplication(boolean fixPort, String... properties) throws IOException {
		// Binding port 0 makes the system pick a free port; the socket is closed at once so the
		// application can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.createDirectories(Paths.get("target"));
		// A new directory for each instance, so data files of earlier launches are not seen.
		workspace = Files.createTempDirectory(Paths.get("target"), "workspace").toAbsolutePath();
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("launcher"), "-data",
				workspace.toString()));
		if (fixPort)
			command.add("-DsetDashboardPort=" + port);
		command.addAll(Arrays.asList(properties));
		process = new ProcessBuilder(command).start();
		// Auto-flush sends each command at once; without it send would wait for an answer to a
		// command not yet delivered.
		console = new PrintWriter(process.getOutputStream(), true, UTF_8);
		// Both streams are drained on their own threads, so a full pipe cannot block the
		// application.
		read(process.getInputStream(), answers::add);
		read(process.getErrorStream(), line -> log.append(line).append('\n'));
	}

	private static void read(InputStream stream, Consumer<String> lines) {
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(stream, UTF_8)).lines().forEach(lines));
		// Daemon threads do not keep the test JVM alive after the streams stall.
		reader.setDaemon(true);
		reader.start();
	}

	/** The console's answer to the command: its lines up to the one that starts with ok or error. */
	String send(String command) throws InterruptedException {
		console.println(command);
		StringBuilder answer = new StringBuilder();
		// Waits up to 90 seconds for each line; a timeout gives null, ends the loop and fails with
		// the partial answer and the log.
		for (String line; (line = answers.poll(90, SECONDS)) != null;) {
			answer.append(line).append('\n');
			if (line.startsWith("ok") || line.startsWith("error"))
				return answer.toString();
		}
		throw new AssertionError("no answer to " + command + ": " + answer + "\n" + log);
	}

	String log() {
		return log.toString();
	}

	/** The port of the server's n-th start, from the log, which the requests then go to. */
	int logPort(int n) throws InterruptedException {
		// Rescans the whole log every 100 ms for 20 seconds, counting announcements from the
		// first, so logPort(2) after a restart gives the second announced port.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			Matcher started = Pattern.compile("available in your browser at: http://localhost:(\\d+)").matcher(log);
			for (int i = 0; started.find();)
				if (++i == n)
					return port = Integer.parseInt(started.group(1));
		}
		throw new AssertionError("the server did not start " + n + " times:\n" + log);
	}

	Response http(String method, String path, String body, String etag) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod(method);
		if (etag != null)
			connection.setRequestProperty("etag", etag);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(UTF_8));
			}
		}
		int status = connection.getResponseCode();
		// For statuses of 400 and more getInputStream throws, so the error stream is read; it can
		// be null, which gives an empty body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), UTF_8);
		return new Response(status, connection.getHeaderField("etag"), text);
	}

	Response get(String path) throws IOException {
		return http("GET", path, null, null);
	}

	boolean serving() {
		try {
			get("/dashboards/globalEtag");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The dashboard's cards as the script reads them, once they contain the text or after 20 seconds. */
	String cardsWith(String text) throws InterruptedException {
		String cards = "";
		// Sleeps before every read, the first included; after 20 seconds it returns the last cards
		// read, with or without the text.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !cards.contains(text);) {
			Thread.sleep(300);
			cards = send("getDashboardCardsHTMLDom()");
		}
		return cards;
	}

	Path dataFile(String name) {
		// The demo scene opens from the workspace's demo folder, and its layout files lie in
		// demo/data.
		return workspace.resolve("demo/data/" + name);
	}

	@Override
	public void close() throws InterruptedException {
		// No answer is read; the process is waited for instead.
		console.println("command org.eclipse.ui.file.exit");
		if (!process.waitFor(30, SECONDS))
			process.destroyForcibly();
	}
}
