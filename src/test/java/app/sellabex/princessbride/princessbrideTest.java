/*
 * Launches princessbride through its full lifecycle under Robolectric, then drives it with clicks,
 * long presses, context menu picks and main-looper time. The tests check the tab contents, the
 * playlist intent, one-at-a-time clip playback, and saving clips to external storage. A fresh
 * activity comes from start() before every test. The shadows registered in @Config replace
 * Robolectric's tab shadows so the framework's own TabHost runs. Save results are checked against
 * files in the test's external storage directory and against the broadcasts recorded by the
 * activity's shadow.
 */
package app.sellabex.princessbride;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starts princessbride as a launcher would. Robolectric's own tab shadows hand out a detached
 * TabHost, so the shadows below, which implement nothing, let the framework's real tabs run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {princessbrideTest.RealTabActivity.class, princessbrideTest.RealTabHost.class,
		princessbrideTest.RealTabSpec.class})
public class princessbrideTest {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private princessbride activity;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the views and tabs exist before each test body
		// runs.
		activity = Robolectric.buildActivity(princessbride.class).setup().get();
	}

	@Test
	public void opensOnSoundsTabOfLabelledButtons() {
		TabHost tabHost = activity.getTabHost();
		assertEquals(0, tabHost.getCurrentTab());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_sound).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tab_videos).getVisibility());
		// Buttons and labels are reached by adding i to button0 and button0_label, so this relies
		// on both R id ranges being consecutive and in the same order; for example, i = 4 pairs
		// button4 with button0_label + 4.
		for (int i = 0; i < 26; i++) {
			Button button = (Button) activity.findViewById(R.id.button0 + i);
			assertEquals(activity.getString(R.string.button0_label + i), button.getText().toString());
			assertTrue(button.isShown());
		}

		// Switching to the second tab must hide the sound tab's content and show the go button.
		tabHost.setCurrentTab(1);
		assertEquals(View.GONE, activity.findViewById(R.id.tab_sound).getVisibility());
		assertTrue(activity.findViewById(R.id.go).isShown());
	}

	@Test
	public void goOpensThePlaylist() {
		activity.findViewById(R.id.go).performClick();

		// The shadow records the startActivity intent instead of launching anything; the cast
		// selects the Activity shadow.
		Intent started = shadowOf((Activity) activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://m.youtube.com/#/view_playlist?p=179C282F3EB1D914",
				started.getDataString());
	}

	@Test
	public void tapPlaysOneClipAtATime() {
		// The host tells Robolectric's silent MediaPlayer how long each clip lasts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300, 0));

		// MediaInfo(300, 0) gives each clip a 300 ms duration and no preparation delay.
		activity.findViewById(R.id.button0).performClick();
		MediaPlayer first = activity.mp;
		assertEquals(R.raw.boo, shadowOf(first).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

		// A second tap must move the first player to END, meaning it was released, before a new
		// player starts gatekey.
		activity.findViewById(R.id.button4).performClick();
		assertNotSame(first, activity.mp);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(R.raw.gatekey, shadowOf(activity.mp).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());

		// Advancing the looper by the 300 ms duration completes the clip, and END shows the player
		// is released on completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp).getState());
	}

	@Test
	public void longPressSavesClipAsRingtoneOrNotification() throws Exception {
		// Robolectric presents the context menu as an AlertDialog, which the shadow exposes with
		// its title and items.
		activity.findViewById(R.id.button4).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gate Key", shadowOf(menu).getTitle().toString());
		// The expected bytes are read by a relative path, so the test must run from the module
		// root.
		byte[] clip = Files.readAllBytes(new File("src/main/res/raw/gatekey.mp3").toPath());

		String[] folders = {"ringtones", "notifications"};
		String[] titles = {"Save as Ringtone", "Save as Notification"};
		File saved = null;
		// Item i saves into folders[i]; the file is named after the raw resource id number, not
		// the clip's name.
		for (int i = 0; i < 2; i++) {
			MenuItem item = (MenuItem) shadowOf(menu).getAdapter().getItem(i);
			assertEquals(titles[i], item.getTitle().toString());
			assertTrue(activity.onContextItemSelected(item));
			saved = new File(Environment.getExternalStorageDirectory(),
					"SellaBex/Princess_Bride/" + folders[i] + "/" + R.raw.gatekey + ".mp3");
			assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
		}
		// Index 1 is the scan request from the second save, so it must name the notifications file
		// that saved holds after the loop.
		Intent rescan = shadowOf((Activity) activity).getBroadcastIntents().get(1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rescan.getAction());
		assertEquals(Uri.fromFile(saved), rescan.getData());
	}

	@Test
	public void saveFailsWhereTheFolderOrFileCannotBeMade() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// A plain file named SellaBex stops the folder tree from being made, so the save returns
		// false.
		assertTrue(new File(root, "SellaBex").createNewFile());
		activity.findViewById(R.id.button0).performLongClick();
		MenuItem ring = (MenuItem) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter()
				.getItem(0);

		assertFalse(activity.onContextItemSelected(ring));
		assertFalse(new File(root, "SellaBex/Princess_Bride").exists());

		// With the blocking file gone the folders can be made, and the failure now comes from
		// opening the clip's file.
		assertTrue(new File(root, "SellaBex").delete());
		// A folder where the clip's file would go keeps the file from being opened.
		assertTrue(new File(root, "SellaBex/Princess_Bride/ringtones/" + R.raw.boo + ".mp3")
				.mkdirs());
		assertFalse(activity.onContextItemSelected(ring));
		// Neither failed save sends a media scan broadcast.
		assertTrue(shadowOf((Activity) activity).getBroadcastIntents().isEmpty());
	}
}
