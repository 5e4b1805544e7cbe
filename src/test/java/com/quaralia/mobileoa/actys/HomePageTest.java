package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.common.GestureLockUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileoa.OaStandIn;
import com.quaralia.webloader.BaseWebLoaders;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * The launch path: splash, home page with date, areas and notices from the stand-in, the area
 * picker, a notice tap, the double back press and the gesture lock. Also the README's start
 * command: it prints the home page's texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest extends OaStandIn {

	/** The stand-in's portal data, which the home page must show. */
	private static JsonObject DATA;

	/**
	 * JUnit runs the superclass's startServer before this method, so server is already running
	 * when the portal data is read.
	 */
	@BeforeClass
	public static void readData() {
		DATA = server.data().getAsJsonObject("portal");
	}

	/** Launches MOAInitActivity, lets the splash pass and starts the page it opens. */
	private MOAJJMainActivity launchHome() throws InterruptedException {
		MOAInitActivity init = Robolectric.buildActivity(MOAInitActivity.class).setup().get();
		// Gives the splash 2100 ms of main-looper time; after that it must have started the home
		// activity and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(init).getNextStartedActivity();
		assertEquals(MOAJJMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(init.isFinishing());
		// The home activity is built from the splash's own intent, so it receives what the splash
		// put in it.
		final MOAJJMainActivity home = Robolectric.buildActivity(MOAJJMainActivity.class, next).setup().get();
		final ListView notices = home.findViewById(R.id.tz_lv);
		// Loading completes through the main looper. waitFor keeps idling it until the notice list
		// has rows and the place name preference is no longer empty, and it fails after 20
		// seconds.
		waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() > 0
				&& !"".equals(PrefUtil.getConfigValue("placename")));
		return home;
	}

	@Test
	public void launchShowsHomePageWithStandInData() throws Exception {
		MOAJJMainActivity home = launchHome();
		TextView date = home.findViewById(R.id.date_tv);
		TextView week = home.findViewById(R.id.week_tv);
		TextView area = home.findViewById(R.id.main_area_text);
		ListView notices = home.findViewById(R.id.tz_lv);
		// The weekday text indexes "天一二三四五六" by DAY_OF_WEEK minus one; Sunday is 1, so it gives 天.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), date.getText().toString());
		assertEquals("星期" + "天一二三四五六".charAt(new java.util.GregorianCalendar().get(java.util.Calendar.DAY_OF_WEEK) - 1),
				week.getText().toString());
		// The first area is selected by default: its name is shown and its code is saved.
		assertEquals(DATA.getAsJsonArray("areas").get(0).getAsJsonObject().get("placename").getAsString(), area.getText().toString());
		assertEquals(DATA.getAsJsonArray("areas").get(0).getAsJsonObject().get("placecode").getAsString(), PrefUtil.getConfigValue("placecode"));
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < notices.getAdapter().getCount(); i++) {
			// Each row is built through the adapter, and its title must match the portal notice at
			// the same index.
			View row = notices.getAdapter().getView(i, null, notices);
			String title = ((TextView) row.findViewById(R.id.tz_name_tv)).getText().toString();
			assertEquals(DATA.getAsJsonObject("notices").getAsJsonArray("001004").get(i).getAsJsonObject().get("title").getAsString(), title);
			shown.append("\n  notice: ").append(title);
		}
		System.out.println("Home page: " + date.getText() + " " + week.getText() + "\n  area: " + area.getText() + shown);
		View window = home.getWindow().getDecorView();
		// The decor view is measured and laid out at 480 by 800 to fix its size for the picture.
		// Native graphics mode makes the drawing produce real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		window.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: " + png.getAbsolutePath());
	}

	@Test
	public void areaBarOpensGridAndTapSelectsArea() throws Exception {
		MOAJJMainActivity home = launchHome();
		View bar = home.findViewById(R.id.main_area_ll);
		bar.performClick();
		GridView grid = home.findViewById(R.id.gv);
		// The grid's parent is the panel that the bar opens.
		assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
		assertEquals(DATA.getAsJsonArray("areas").size(), grid.getAdapter().getCount());
		// Position 1 selects the second area. The name and code preferences and the bar text all
		// change, and the grid closes.
		grid.performItemClick(null, 1, 1);
		String second = DATA.getAsJsonArray("areas").get(1).getAsJsonObject().get("placename").getAsString();
		assertEquals(second, PrefUtil.getConfigValue("placename"));
		assertEquals(DATA.getAsJsonArray("areas").get(1).getAsJsonObject().get("placecode").getAsString(), PrefUtil.getConfigValue("placecode"));
		assertEquals(second, ((TextView) home.findViewById(R.id.main_area_text)).getText().toString());
		assertFalse(grid.isShown());
		shadowOf(Looper.getMainLooper()).idle(); // a later tap, past the click debounce
		bar.performClick();
		assertTrue(grid.isShown());
	}

	@Test
	public void areaBarTappedBeforeAreasArriveFillsWhenTheyDo() throws Exception {
		ActivityController<MOAJJMainActivity> home = Robolectric.buildActivity(MOAJJMainActivity.class).create();
		// The bar is tapped after create only, before start and resume, when no areas can have
		// arrived. The test passes once the grid's adapter later reaches the full area count.
		home.get().findViewById(R.id.main_area_ll).performClick();
		GridView grid = home.get().findViewById(R.id.gv);
		home.start().resume().visible();
		waitFor(() -> grid.getAdapter().getCount() == DATA.getAsJsonArray("areas").size());
		shadowOf(Looper.getMainLooper()).idle(); // past the click debounce
	}

	@Test
	public void noticeTapOpensItsDetailPage() throws Exception {
		MOAJJMainActivity home = launchHome();
		ListView notices = home.findViewById(R.id.tz_lv);
		// Tapping row 1 opens the web loader with that notice's title first in PAGE_TITLES and a
		// URL ending in "=" and its infoID.
		notices.performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(BaseWebLoaders.class.getName(), opened.getComponent().getClassName());
		assertEquals(DATA.getAsJsonObject("notices").getAsJsonArray("001004").get(1).getAsJsonObject().get("title").getAsString(), opened.getStringArrayExtra("PAGE_TITLES")[0]);
		assertTrue(opened.getStringArrayExtra("PAGE_URLS")[0].endsWith("=" + DATA.getAsJsonObject("notices").getAsJsonArray("001004").get(1).getAsJsonObject().get("infoID").getAsString()));
	}

	@Test
	public void secondBackPressWithinTwoSecondsCloses() throws Exception {
		MOAJJMainActivity home = launchHome();
		// The first press only shows the press-again toast and leaves the activity running; the
		// second press right after it finishes the activity.
		pressBack(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	/** The button showing the text, searched through the view tree. */
	private static View button(View view, String text) {
		// Searches depth first: the first Button whose text matches is returned, and null comes
		// back when none matches.
		if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = button(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void pressBack(Activity activity) {
		// Sends both the down and the up event, as a real key press produces them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void signedInWithPatternAsksForItFirst() throws Exception {
		// Being signed in, with the gesture lock on and a stored pattern, makes the splash start
		// the lock screen for a result instead of the home page.
		PrefUtil.setConfigValue("MOA_KEY_ISLogin", "1");
		PrefUtil.setConfigValue(GestureLockUtil.KEY_ENABLED, "1");
		PrefUtil.setConfigValue(GestureLockUtil.KEY_PATTERN, "1235789");
		MOAInitActivity init = Robolectric.buildActivity(MOAInitActivity.class).setup().get();
		Intent lock = shadowOf(init).getNextStartedActivityForResult().intent;
		assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
		LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
		// The pattern is entered by clicking the button labelled with each digit, then the confirm
		// button. A matching entry sets RESULT_OK.
		for (char c : "1235789".toCharArray()) {
			button(screen.getWindow().getDecorView(), String.valueOf(c)).performClick();
		}
		button(screen.getWindow().getDecorView(), "确定").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Passing that result back to the splash makes it start the home activity.
		shadowOf(init).receiveResult(lock, shadowOf(screen).getResultCode(), null);
		Intent next = shadowOf(init).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MOAJJMainActivity.class.getName(), next.getComponent().getClassName());

		// The preferences are still set, so a second launch asks again. Backing out of the lock
		// screen and passing its result back makes the splash finish.
		MOAInitActivity again = Robolectric.buildActivity(MOAInitActivity.class).setup().get();
		Intent lock2 = shadowOf(again).getNextStartedActivityForResult().intent;
		LockPatternActivity screen2 = Robolectric.buildActivity(LockPatternActivity.class, lock2).setup().get();
		screen2.onBackPressed();
		shadowOf(again).receiveResult(lock2, shadowOf(screen2).getResultCode(), null);
		assertTrue(again.isFinishing());
	}
}
