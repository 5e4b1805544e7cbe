package com.quaralia.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.LoginAction;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.request.LoginCheckTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server (fresh data per test class) and runs the app's tasks against it. */
public abstract class OaStandIn {

	/**
	 * Static, so one server serves every test in the class. result and done hold a single answer,
	 * so run must not be nested.
	 */
	protected static StandInServer server;
	private static Object result;
	private static boolean done;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start(18080);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "18080");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The stand-in's live "oa" data. */
	protected static JsonObject oa() {
		return server.data().getAsJsonObject("oa");
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Callbacks posted to the main looper only run when it is idled. The sleep lets
			// background threads progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts the task as the app does and waits for the answer it hands on. */
	protected static JsonObject run(BaseTask task) throws InterruptedException {
		// Reset before start, or the previous run's flag would end the wait at once.
		done = false;
		task.callback = r -> {
			result = r;
			done = true;
		};
		task.start();
		waitFor(() -> done);
		// The callback's answer must be a JsonObject.
		return (JsonObject) result;
	}

	protected static boolean ok(JsonObject answer) {
		// No context, so a failing answer shows no toast.
		return MoaApiHelper.checkResponse(answer, false, null);
	}

	protected static void assertRefused(JsonObject answer, String description) {
		// A refusal is ReturnInfo Code "0" with the given description.
		assertEquals("0", answer.getAsJsonObject("ReturnInfo").get("Code").getAsString());
		assertEquals(description, answer.getAsJsonObject("ReturnInfo").get("Description").getAsString());
	}

	/** Signs in as the app does after a sign-in answer (LoginCheckTask, then LoginAction). */
	protected static void signIn(String loginId, String password) throws InterruptedException {
		LoginCheckTask task = new LoginCheckTask();
		task.loginId = loginId;
		task.password = password;
		JsonObject answer = run(task);
		assertTrue(ok(answer));
		// Stores the sign-in state as the app does after a good answer.
		LoginAction.dealLoginResult(answer, loginId, password);
	}

	/** The visible text view with this text in the view tree, or null. */
	protected static TextView textView(View view, String text) {
		// Depth-first; the first visible match wins, and hidden views with the same text are
		// skipped.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
