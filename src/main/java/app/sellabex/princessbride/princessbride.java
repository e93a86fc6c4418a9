/*
 * A sound board with two tabs: tapping a sound button plays an audio clip bundled with the app,
 * and long-pressing it offers to copy that clip to external storage as a ringtone or notification
 * sound. Each sound button carries its raw resource id as its tag, so the click handler and the
 * context menu need no per-button code. A separate button opens a video playlist in whatever app
 * handles a view intent. One media player field is shared across clicks. The context menu records
 * which clip was pressed so that the later item selection knows what to copy.
 */
package app.sellabex.princessbride;

import android.app.TabActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class princessbride extends TabActivity implements View.OnClickListener {

	/**
	 * Log tag for the error written when the save folder cannot be created.
	 */
	private static final String TAG = "PrincessBride";
	/**
	 * The player for the clip now playing; onClick releases it before making a new one, so only
	 * one clip sounds at a time.
	 */
	MediaPlayer mp = null;
	Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,button10,button11,button12,button13,button14,button15,button16,button17,button18,button19,button20,button21,button22,button23,button24,button25;

	/**
	 * Item ids for the two context menu entries; onContextItemSelected switches on them to pick
	 * the target folder.
	 */
	private static final int SAVE_RING = 0,
			SAVE_NOTI = 1;

	private Button go = null;
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so it always holds the clip of
	 * the button most recently long-pressed.
	 */
	public int contextMenuResource;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		go = (Button) findViewById(R.id.go);
		// Hands the playlist address to the system as a view intent; the video tab plays nothing
		// itself.
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri
						.parse("http://m.youtube.com/#/view_playlist?p=179C282F3EB1D914");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		button0 = (Button) findViewById(R.id.button0);
		button0.setOnClickListener(this);
		// The tag stores the raw resource id that onClick and onCreateContextMenu cast back to
		// Integer, so every sound button needs a tag to avoid a failed cast.
		button0.setTag(R.raw.boo);
		// Registering lets a long press on the button open the save menu built in
		// onCreateContextMenu.
		registerForContextMenu(button0);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button1.setTag(R.raw.breasts);
		registerForContextMenu(button1);

		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button2.setTag(R.raw.decent);
		registerForContextMenu(button2);

		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button3.setTag(R.raw.despair);
		registerForContextMenu(button3);

		button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button4.setTag(R.raw.gatekey);
		registerForContextMenu(button4);

		button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button5.setTag(R.raw.inconceivable);
		registerForContextMenu(button5);

		button6 = (Button) findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button6.setTag(R.raw.kill);
		registerForContextMenu(button6);

		button7 = (Button) findViewById(R.id.button7);
		button7.setOnClickListener(this);
		button7.setTag(R.raw.marriage);
		registerForContextMenu(button7);

		button8 = (Button) findViewById(R.id.button8);
		button8.setOnClickListener(this);
		button8.setTag(R.raw.miracle);
		registerForContextMenu(button8);

		button9 = (Button) findViewById(R.id.button9);
		button9.setOnClickListener(this);
		button9.setTag(R.raw.morons);
		registerForContextMenu(button9);

		button10 = (Button) findViewById(R.id.button10);
		button10.setOnClickListener(this);
		button10.setTag(R.raw.pain);
		registerForContextMenu(button10);

		button11 = (Button) findViewById(R.id.button11);
		button11.setOnClickListener(this);
		button11.setTag(R.raw.prepare);
		registerForContextMenu(button11);

		button12 = (Button) findViewById(R.id.button12);
		button12.setOnClickListener(this);
		button12.setTag(R.raw.pry);
		registerForContextMenu(button12);

		button13 = (Button) findViewById(R.id.button13);
		button13.setOnClickListener(this);
		button13.setTag(R.raw.thatword);
		registerForContextMenu(button13);

		button14 = (Button) findViewById(R.id.button14);
		button14.setOnClickListener(this);
		button14.setTag(R.raw.triffle);
		registerForContextMenu(button14);

		button15 = (Button) findViewById(R.id.button15);
		button15.setOnClickListener(this);
		button15.setTag(R.raw.exercise);
		registerForContextMenu(button15);

		button16 = (Button) findViewById(R.id.button16);
		button16.setOnClickListener(this);
		button16.setTag(R.raw.wish);
		registerForContextMenu(button16);

		button17 = (Button) findViewById(R.id.button17);
		button17.setOnClickListener(this);
		button17.setTag(R.raw.rous);
		registerForContextMenu(button17);

		button18 = (Button) findViewById(R.id.button18);
		button18.setOnClickListener(this);
		button18.setTag(R.raw.pblife);
		registerForContextMenu(button18);

		button19 = (Button) findViewById(R.id.button19);
		button19.setOnClickListener(this);
		button19.setTag(R.raw.think);
		registerForContextMenu(button19);

		button20 = (Button) findViewById(R.id.button20);
		button20.setOnClickListener(this);
		button20.setTag(R.raw.pbrhymes);
		registerForContextMenu(button20);

		button21 = (Button) findViewById(R.id.button21);
		button21.setOnClickListener(this);
		button21.setTag(R.raw.survivors);
		registerForContextMenu(button21);

		button22 = (Button) findViewById(R.id.button22);
		button22.setOnClickListener(this);
		button22.setTag(R.raw.respect);
		registerForContextMenu(button22);

		button23 = (Button) findViewById(R.id.button23);
		button23.setOnClickListener(this);
		button23.setTag(R.raw.witch);
		registerForContextMenu(button23);

		button24 = (Button) findViewById(R.id.button24);
		button24.setOnClickListener(this);
		button24.setTag(R.raw.oneyear);
		registerForContextMenu(button24);

		button25 = (Button) findViewById(R.id.button25);
		button25.setOnClickListener(this);
		button25.setTag(R.raw.goingmad);
		registerForContextMenu(button25);

		TabHost tabHost = getTabHost();

		// Tab for SoundBoard
		TabHost.TabSpec songspec = tabHost.newTabSpec("tab_test1");
		songspec.setIndicator("Sounds");
		songspec.setContent(R.id.tab_sound);
		tabHost.addTab(songspec);

		// tab for VideoBoard
		TabHost.TabSpec videospec = tabHost.newTabSpec("tab_test2");
		videospec.setIndicator("Videos");
		videospec.setContent(R.id.tab_videos);
		tabHost.addTab(videospec);
		// Opens on the Sounds tab, the first one added.
		tabHost.setCurrentTab(0);

	}

	public void onClick(View v) {

		// Releasing the old player stops a clip still playing, so a new tap cuts the previous
		// sound off.
		if (mp != null) {
			mp.release();
		}

		// The clip comes from the tapped view's tag, which ties one click handler to all the sound
		// buttons.
		mp = MediaPlayer.create(this, (Integer) v.getTag());
		mp.start();
		// When the clip ends, the player stops and frees itself.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The clip id is kept in a field because onContextItemSelected gets only the menu item,
		// not the button.
		contextMenuResource = (Integer) v.getTag();
		// The menu header shows the pressed button's label.
		menu.setHeaderTitle(((Button) v).getText());
		menu.add(0, SAVE_RING, 0, "Save as Ringtone");
		menu.add(0, SAVE_NOTI, 0, "Save as Notification");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String dirType = null;
		// Maps the chosen item to a subfolder name; for example SAVE_NOTI gives "notifications".
		switch (item.getItemId()) {
		case SAVE_RING:
			dirType = "ringtones";
			break;
		case SAVE_NOTI:
			dirType = "notifications";
			break;
		}

		boolean rFolderExists = new File(Environment
				.getExternalStorageDirectory()
				+ "/SellaBex/Princess_Bride/" + dirType).exists();

		if (!rFolderExists) {
			File rSDfile = new File(Environment.getExternalStorageDirectory()
					+ "/SellaBex/Princess_Bride/" + dirType);
			// mkdirs also creates missing parent folders; if it fails, the item is reported as
			// unhandled.
			boolean rSDmade = rSDfile.mkdirs();
			if (!rSDmade) {
				Log.e(TAG, "Create dir on sdcard failed");
				return false;
			}
		}

		InputStream rtIS = getBaseContext().getResources().openRawResource(
				contextMenuResource);
		int rtSize = 0;

		try {
			// The buffer is sized by available(), and the clip is copied with a single read into
			// it.
			rtSize = rtIS.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// If available() threw, rtSize stays 0 and an empty buffer is used.
		byte[] rtBuff = new byte[rtSize];

		try {
			rtIS.read(rtBuff);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			rtIS.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The file is named by the numeric resource id plus ".mp3", so saving the same clip again
		// into the same folder replaces the earlier copy.
		File rtNew = new File(Environment.getExternalStorageDirectory()
				+ "/SellaBex/Princess_Bride/" + dirType + "/"
				+ contextMenuResource + ".mp3");

		FileOutputStream rtFOS = null;
		// Collects failures from write, flush and close, so that any one of them marks the copy as
		// bad.
		boolean rtWritten = true;
		try {
			rtFOS = new FileOutputStream(rtNew);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened for writing, nothing has been written, so the method
			// just reports failure.
			return false;
		}
		try {
			rtFOS.write(rtBuff);
		} catch (IOException e) {
			e.printStackTrace();
			rtWritten = false;
		}
		try {
			rtFOS.flush();
		} catch (IOException e) {

			e.printStackTrace();
			rtWritten = false;
		}
		try {
			rtFOS.close();
		} catch (IOException e) {

			e.printStackTrace();
			rtWritten = false;
		}

		// A file that could not be written whole is removed, and the item is left unhandled.
		if (!rtWritten) {
			rtNew.delete();
			return false;
		}

		// Asking the media scanner to scan the new file lets it show up in the system sound
		// pickers.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(rtNew)));

		// Returning true tells the menu system the item was handled.
		return true;

	}

}
