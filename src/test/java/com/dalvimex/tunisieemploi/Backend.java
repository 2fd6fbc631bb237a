/*
 * Launches a Python server process on the port named by the app's URL_LAST string, but only when
 * nothing already accepts connections there, and records the process id in a JVM-wide system
 * property so stop() can find it later. listening() probes the port with a short connect.
 * ensureStarted and stop both poll that probe through waitUntil for up to 15 s. waitUntil also
 * drains Robolectric's main looper on each turn, so callbacks that the app's workers post there
 * get delivered while a test waits.
 */
package com.dalvimex.tunisieemploi;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Test support: the app's web server replacement (stubs/backend/server.py) on the port that the
 * app's URL strings name, started when nothing listens there and stopped when the tests end; and
 * a wait that runs the main looper while the app's worker threads answer.
 */
public final class Backend {
	/**
	 * System property key for the launched process id. Only ensureStarted sets it, so when it is
	 * absent the listener on the port was not started here.
	 */
	private static final String PID = "tunisieemploi.backend.pid";
	/**
	 * Keeps two addresses apart even when System.nanoTime returns the same value for two calls.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	private Backend() {
	}

	public static int port() {
		// The port comes from the app's own URL, so the server lands where the app connects. A URL
		// without an explicit port yields -1.
		return URI.create(RuntimeEnvironment.getApplication().getString(R.string.URL_LAST)).getPort();
	}

	private static boolean listening() {
		Socket socket = new Socket();
		try {
			// A 200 ms timeout keeps each probe short inside the polling loops. Any IOException,
			// whether refused or timed out, counts as not listening.
			socket.connect(new InetSocketAddress("localhost", port()), 200);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Starts the server unless one listens already. */
	public static synchronized void ensureStarted() throws Exception {
		// Returns early when a server is already up. If it was started by hand, no pid is
		// recorded, and stop() will later refuse it.
		if (listening()) {
			return;
		}
		// The script path is relative to the working directory. Output and errors are merged and
		// appended, so target/backend.log accumulates across runs.
		final Process process = new ProcessBuilder("python3", "stubs/backend/server.py", "" + port())
				.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/backend.log"))).start();
		System.setProperty(PID, "" + process.pid());
		// Ends the process when the JVM exits, even if stop() is never called.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
			}
		});
		// start() returns before the server binds, so this waits up to 15 s for the port to
		// accept. Otherwise the first request could be refused.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listening();
			}
		}, 15000);
	}

	/** Stops the server that the tests started. */
	public static synchronized void stop() throws Exception {
		String pid = System.getProperty(PID);
		if (pid == null) {
			throw new AssertionError("the server on port " + port() + " was not started by the tests");
		}
		// If the process has already exited, there is nothing to destroy. The property is cleared
		// either way, so a later ensureStarted launches afresh.
		ProcessHandle.of(Long.parseLong(pid)).ifPresent(ProcessHandle::destroy);
		System.clearProperty(PID);
		// Waiting for the port to close keeps a following ensureStarted from mistaking the dying
		// server for a live one.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !listening();
			}
		}, 15000);
	}

	/** An e-mail address no other test has used on this server. */
	public static String uniqueEmail(String prefix) {
		// For example, uniqueEmail("det") gives "det.<nanoTime>.<n>@test.tn", where n counts every
		// call in this JVM.
		return prefix + "." + System.nanoTime() + "." + COUNTER.incrementAndGet() + "@test.tn";
	}

	/** Runs the main looper until condition holds, failing after timeoutMs. */
	public static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The looper is idled only on the main thread; calls from other threads just poll.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.call()) {
				return;
			}
			// The condition is tested before the deadline, so one met on the last poll still
			// passes; a failure can arrive up to one 20 ms poll late.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			Thread.sleep(20);
		}
	}
}
