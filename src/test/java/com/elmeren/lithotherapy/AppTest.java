/*
 * Drives the app under Robolectric as a user would, comparing each screen with the database file
 * that launching copies into place. The helpers chain: launch resolves and builds the launcher
 * activity, openList clicks bt_az on it and builds whatever that click started, and openSheet
 * clicks a list row and builds the next started activity, so each step only works after the one
 * before it. The stones helper reads that copied database, so the expected values are the data
 * itself, not literals. The banner tests call the ad listener methods on each screen directly and
 * wait on a background refresh.
 */
package com.elmeren.lithotherapy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.RequestException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The app's jobs, walked as a person does: launcher, A–Z, a row, the sheet. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Column order matters: index 0 is the name, 1 the image resource name, and 2 to 5 the four
	 * sections, which the sheet test reads as stone[i + 2].
	 */
	private static final String[] SHEET = { "stone", "image", "symbolique", "signe", "purification", "propriete" };

	private litho launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails here if the manifest marks another activity as launcher, instead of silently
		// testing the wrong screen.
		assertEquals(litho.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so views and listeners are
		// ready on return.
		return Robolectric.buildActivity(litho.class, launch).setup().get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns and gives null when nothing was
		// started, so a click that opens nothing fails with a NullPointerException on the next
		// line.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	private alpha openList() {
		litho home = launch();
		home.findViewById(R.id.bt_az).performClick();
		return Robolectric.buildActivity(alpha.class, next(home, alpha.class)).setup().get();
	}

	private static fiche openSheet(alpha list, int position) {
		ListView listView = list.getListView();
		// A fresh row view stands in for the clicked child, and the position doubles as the row
		// id.
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
		return Robolectric.buildActivity(fiche.class, next(list, fiche.class)).setup().get();
	}

	/** The rows of the copied database, each with the columns of SHEET. */
	private static List<String[]> stones(Context context) {
		List<String[]> rows = new ArrayList<String[]>();
		// Opening read-only fails if the file is absent, so callers pass an activity reached
		// through launch, which the first test shows copies it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("base_litho").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The columns follow SHEET, so cursor index i matches SHEET[i], as in "SELECT stone,
		// image, symbolique, ... FROM table_litho". With no ORDER BY, this is the same unsorted
		// order the list test expects on screen.
		Cursor cursor = db.rawQuery("SELECT " + String.join(", ", SHEET) + " FROM table_litho", null);
		while (cursor.moveToNext()) {
			String[] row = new String[SHEET.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}

	/** The id of the drawable that an image column names. */
	private static int drawable(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name, which the list test rejects.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static String text(Activity screen, int id) {
		View view = screen.findViewById(id);
		// A hidden view yields null, so it never equals an expected string.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void homeScreenOpensFromTheLauncherAndCopiesTheDatabase() throws Exception {
		litho home = launch();
		for (int id : new int[] { R.id.bt_az, R.id.bt_couleur }) {
			Button button = (Button) home.findViewById(id);
			assertTrue(button.isShown());
			assertTrue(button.getText().length() > 0);
		}
		// The banner area stays hidden until some ad loads.
		assertEquals(View.GONE, home.findViewById(R.id.viewFlipper_pub).getVisibility());
		byte[] bundled;
		try (InputStream asset = home.getAssets().open("base_litho")) {
			bundled = asset.readAllBytes();
		}
		// Byte-for-byte equality with the bundled asset shows the launch copied the database.
		assertArrayEquals(bundled, Files.readAllBytes(home.getDatabasePath("base_litho").toPath()));
	}

	@Test
	public void listShowsEveryStoneInQueryOrder() {
		alpha list = openList();
		List<String[]> stones = stones(list);
		ListView listView = list.getListView();
		// Pins the bundled data set at 15 rows.
		assertEquals(15, stones.size());
		assertEquals(stones.size(), listView.getAdapter().getCount());
		for (int i = 0; i < stones.size(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			assertEquals(stones.get(i)[0], ((TextView) row.findViewById(R.id.rowalpha_titre)).getText().toString());
			assertEquals(stones.get(i)[2], ((TextView) row.findViewById(R.id.rowalpha_symbolique)).getText().toString());
			ImageView image = (ImageView) row.findViewById(R.id.rowalpha_image);
			int drawable = drawable(list, stones.get(i)[1]);
			assertTrue(drawable != 0);
			// Checks the row image was set from the resource the row's image column names.
			assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void rowClickOpensTheSheetOfThatStone() {
		alpha list = openList();
		// Row position 1 is used both to click and to pick the expected row.
		int agate = 1;
		fiche sheet = openSheet(list, agate);
		String[] stone = stones(list).get(agate);
		assertEquals(stone[0], text(sheet, R.id.tv_nom));
		ImageView image = (ImageView) sheet.findViewById(R.id.tv_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(drawable(list, stone[1]), shadowOf(image.getDrawable()).getCreatedFromResId());
		int[] sections = { R.id.tv_symbolique, R.id.tv_signe, R.id.tv_purification, R.id.tv_propriete };
		int[] titles = { R.id.titre_symbolique, R.id.titre_signe, R.id.titre_purification, R.id.titre_propriete };
		for (int i = 0; i < sections.length; i++) {
			assertEquals(stone[i + 2], text(sheet, sections[i]));
			assertEquals(View.VISIBLE, sheet.findViewById(titles[i]).getVisibility());
		}
	}

	@Test
	public void sheetHidesEmptyAndMissingSections() {
		// "signe" and any image extra are left out while two sections are empty strings, so both
		// missing and empty values must hide a section's title and text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), fiche.class)
				.putExtra("nom", "Ambre").putExtra("symbolique", "").putExtra("purification", "Eau claire.")
				.putExtra("propriete", "");
		fiche sheet = Robolectric.buildActivity(fiche.class, intent).setup().get();
		assertEquals(View.GONE, sheet.findViewById(R.id.tv_image).getVisibility());
		int[] hidden = { R.id.titre_symbolique, R.id.tv_symbolique, R.id.titre_signe, R.id.tv_signe,
				R.id.titre_propriete, R.id.tv_propriete };
		for (int id : hidden) {
			assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.titre_purification).getVisibility());
		assertEquals("Eau claire.", text(sheet, R.id.tv_purification));
	}

	@Test
	public void bannerShowsTheNetworkThatLoadedOnEachScreen() {
		alpha list = openList();
		// launch() builds a second home activity, separate from the one openList clicked.
		Activity[] screens = { launch(), list, openSheet(list, 0) };
		for (Activity screen : screens) {
			ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.viewFlipper_pub);
			// Child 1 is cast to the Mobclix view below, so the layout must keep it second.
			assertEquals(2, flipper.getChildCount());
			// no ad network answers here: MobFox finds none, the Mobclix fallback fails, nothing shows
			((BannerListener) screen).noAdFound();
			((BannerListener) screen).bannerLoadFailed(new RequestException());
			// With both networks failed, the banner stays hidden.
			assertEquals(View.GONE, flipper.getVisibility());
			((MobclixAdViewListener) screen).onSuccessfulLoad((MobclixAdView) flipper.getChildAt(1));
			assertEquals(View.VISIBLE, flipper.getVisibility());
			// A Mobclix load shows the flipper on child 1, and a later MobFox load switches it to
			// child 0.
			assertEquals(1, flipper.getDisplayedChild());
			((BannerListener) screen).bannerLoadSucceeded();
			assertEquals(0, flipper.getDisplayedChild());
		}
	}

	@Test
	public void bannerAsksOnResumeAndAgainThreeMinutesAfterALoadedAd() throws Exception {
		// Only create runs here, so the listener is attached before start and resume make the
		// first request.
		ActivityController<litho> home = Robolectric.buildActivity(litho.class).create();
		// each request that the refresh thread makes ends in a failed Mobclix load here
		Semaphore requests = new Semaphore(0);
		home.get().mobclix_view_banner.addMobclixAdViewListener(new MobclixAdViewListener() {
			public void onFailedLoad(MobclixAdView view, int errorCode) { requests.release(); }
			public void onSuccessfulLoad(MobclixAdView view) {}
			public void onAdClick(MobclixAdView adView) {}
			public void onCustomAdTouchThrough(MobclixAdView adView, String customResponse) {}
			public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) { return false; }
			public String keywords() { return null; }
			public String query() { return null; }
		});
		home.start().resume();
		assertTrue(requests.tryAcquire(5, TimeUnit.SECONDS));
		// onPause drops the retry that the failed load scheduled; a MobFox ad then schedules the next
		home.pause();
		home.get().bannerLoadSucceeded();
		// Moves Robolectric's clock three minutes on, so the refresh scheduled by the MobFox load
		// is due without real waiting.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		assertTrue(requests.tryAcquire(5, TimeUnit.SECONDS));
	}
}
