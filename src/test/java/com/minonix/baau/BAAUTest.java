/*
 * Drives the BAAU activity under Robolectric and checks browsing, rating, the slide show, the
 * menu, image download and both filters, through the screen and the database. Each test starts a
 * fresh activity and reads the row ids in descending id order as the expected display order, so
 * rows.get(i) is the i-th image shown. Helpers turn coordinates into gestures, run a filter screen
 * and feed its result back, and collect the names of the images shown over one full cycle.
 */
package com.minonix.baau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BAAUTest {

	private ActivityController<BAAU> controller;
	private BAAU baau;
	private List<String> rows;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(BAAU.class).setup();
		baau = controller.get();
		// Read after setup, once the table is stocked, and in DESC order to match the order in
		// which images are expected to appear.
		rows = new DataHelper(baau).selectAllRows("", "", "DESC");
	}

	private int shown() {
		ImageView iv = baau.findViewById(R.id.image);
		// Images are compared by the drawable resource that Robolectric records the ImageView's
		// drawable as created from.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private int resId(int index) {
		return new DataHelper(baau).getResIdString(rows.get(index));
	}

	/**
	 * Sends down, a midpoint move and up, 50 ms apart each. It then advances the main looper by
	 * one second so that work the gesture posted runs before any assertion.
	 */
	private void touch(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		baau.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		baau.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		baau.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Clicks the menu item and builds the started screen from that same intent, then lets choose
	 * act. BAAU is stopped and restarted before the result is handed back and the activity
	 * resumes.
	 */
	private void filter(int item, Class<? extends Activity> screen, Consumer<Activity> choose) {
		shadowOf(baau).clickMenuItem(item);
		Intent sent = shadowOf(baau).getNextStartedActivityForResult().intent;
		Activity shown = Robolectric.buildActivity(screen, sent).setup().get();
		choose.accept(shown);
		// Ensures the screen called finish, so its result is final before it is read.
		assertTrue(shown.isFinishing());
		controller.pause().stop().restart();
		shadowOf(baau).receiveResult(sent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		controller.resume();
	}

	private Set<String> images() {
		Set<String> names = new TreeSet<String>();
		// Fifty steps equal the stocked count, so even a filtered list that wraps around shows
		// each of its images at least once; the set keeps each distinct name once.
		for (int i = 0; i < 50; i++) {
			names.add(baau.getResources().getResourceEntryName(shown()));
			baau.nextImage();
		}
		return names;
	}

	private void artist(String tag) {
		filter(R.id.takeavacay, GoVacay.class, screen -> {
			((EditText) screen.findViewById(R.id.tag)).setText(tag);
			screen.findViewById(R.id.go).performClick();
		});
	}

	private void rating(int button) {
		filter(R.id.vacaysettings, SettingScreen.class, screen -> screen.findViewById(button).performClick());
	}

	@Test
	public void startStocksFiftyAndShowsFirstImage() {
		// The start-up toast is checked by its prefix. A second activity must not add rows,
		// because inserts of known resids are ignored.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bay Area Artists Unite!"));
		assertEquals(50, rows.size());
		assertEquals(resId(0), shown());
		Robolectric.buildActivity(BAAU.class).setup();
		assertEquals(50, new DataHelper(baau).selectAllRows("", "", "DESC").size());
	}

	@Test
	public void tapAndFlingBrowseAndWrap() {
		// A flat drag of 280 px leftward advances to index 1. Two rightward drags go back past 0
		// and wrap to 49. A tap with no movement advances and wraps from 49 to 0.
		touch(300, 100, 20, 100);
		assertEquals(resId(1), shown());
		touch(20, 100, 300, 100);
		touch(20, 100, 300, 100);
		assertEquals(resId(49), shown());
		touch(100, 100, 100, 100);
		assertEquals(resId(0), shown());
		// A drag with 300 px of vertical and 280 px of horizontal movement, and a 100 px
		// horizontal drag, both leave the image unchanged.
		touch(300, 100, 20, 400);
		touch(300, 100, 200, 100);
		assertEquals(resId(0), shown());
	}

	@Test
	public void likeAndDislikeRateImageOnScreen() {
		// Like rates the image on screen, row 0; after nextImage, dislike rates row 1.
		baau.findViewById(R.id.like).performClick();
		baau.nextImage();
		baau.findViewById(R.id.dislike).performClick();
		DataHelper dh = new DataHelper(baau);
		assertEquals(Arrays.asList(rows.get(0)), dh.selectAllRows("1", "", "DESC"));
		assertEquals(Arrays.asList(rows.get(1)), dh.selectAllRows("-1", "", "DESC"));
	}

	@Test
	public void pausePlayRunsAndStopsSlideShow() {
		ImageView pp = baau.findViewById(R.id.pauseplay);
		// Starting the show advances within 1 ms and swaps the button drawable; the next image is
		// due within 8 s. While stopped, 20 s pass with no change, and after resuming the show
		// continues from index 2. Pausing again freezes it at index 3.
		pp.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(resId(1), shown());
		assertEquals(R.drawable.aaapauseplay1, shadowOf(pp.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(resId(2), shown());
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(resId(2), shown());
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(resId(3), shown());
		pp.performClick();
		assertEquals(R.drawable.aaapauseplay0, shadowOf(pp.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(resId(3), shown());
	}

	@Test
	public void settingButtonOpensMenuWhoseItemsStartScreens() {
		ShadowWindowManagerImpl windows = Shadow.extract(baau.getWindowManager());
		// The menu opens as a second window view beside the activity's own, and both of its items
		// start a screen for result with request code 99.
		baau.findViewById(R.id.setting).performClick();
		assertEquals(2, windows.getViews().size());
		shadowOf(baau).clickMenuItem(R.id.vacaysettings);
		IntentForResult settings = shadowOf(baau).getNextStartedActivityForResult();
		assertEquals(SettingScreen.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(99, settings.requestCode);
		shadowOf(baau).clickMenuItem(R.id.takeavacay);
		IntentForResult vacay = shadowOf(baau).getNextStartedActivityForResult();
		assertEquals(GoVacay.class.getName(), vacay.intent.getComponent().getClassName());
		assertEquals(99, vacay.requestCode);
	}

	@Test
	public void insertImageToDBFetchesJpegOverHttpOnly() throws Exception {
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/evon1.png"));
		// Port 0 lets the local server take a free port. The server sends PNG bytes, and the
		// result must begin with the JPEG start marker 0xFF 0xD8. A file URI to the same image
		// must give null.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/art.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			byte[] jpeg = baau.InsertImageToDB("http://127.0.0.1:" + server.getAddress().getPort() + "/art.png");
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port bound.
			server.stop(0);
		}
		assertNull(baau.InsertImageToDB(new File("src/main/res/drawable/evon1.png").toURI().toString()));
	}

	@Test
	public void artistFilterShowsOnlyThatArtist() {
		// This tag's images must be exactly ten distinct ones, all named with the pocky prefix; an
		// empty tag brings back all 50.
		artist("Mango_Sprite");
		Set<String> names = images();
		assertEquals(10, names.size());
		for (String name : names) {
			assertTrue(name, name.startsWith("pocky"));
		}
		artist("");
		assertEquals(50, images().size());
	}

	@Test
	public void ratingFilterShowsOnlyRatedImagesAndHomepageLink() {
		// Indexes 0 and 2 are liked and index 3 is disliked. The liked filter must then cycle
		// through only the two liked images, and the homepage link is checked before choosing all.
		baau.findViewById(R.id.like).performClick();
		baau.nextImage();
		baau.nextImage();
		baau.findViewById(R.id.like).performClick();
		baau.nextImage();
		baau.findViewById(R.id.dislike).performClick();
		Set<String> liked = new TreeSet<String>(Arrays.asList(
			baau.getResources().getResourceEntryName(resId(0)), baau.getResources().getResourceEntryName(resId(2))));
		rating(R.id.liked);
		assertEquals(liked, images());
		filter(R.id.vacaysettings, SettingScreen.class, screen -> {
			assertEquals("http://artists.example", ((TextView) screen.findViewById(R.id.homepage)).getUrls()[0].getURL());
			screen.findViewById(R.id.all).performClick();
		});
		assertEquals(50, images().size());
	}

	@Test
	public void filterMatchingNothingShowsAllWithToast() {
		// A tag and a rating that match no row both fall back to all 50 images with this toast.
		// Resetting the toast log in between makes the second check see a new toast.
		artist("Nobody");
		assertEquals("No results. Showing all images.", ShadowToast.getTextOfLatestToast());
		assertEquals(50, images().size());
		ShadowToast.reset();
		rating(R.id.liked);
		assertEquals("No results. Showing all images.", ShadowToast.getTextOfLatestToast());
		assertEquals(50, images().size());
	}
}
