package com.solbenix.androidpcsync;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.CalendarProvider;
import host.ContactsProvider;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * Starts the app as Android would: the phone's part is the host stand-in, then the real
 * MainActivity. -Dphone=DIR keeps the phone in DIR between runs: its storage (DIR/sdcard, which
 * holds the shared database) and its contacts and calendar (DIR/contacts.db, DIR/calendar.db).
 * -Daccount=TYPE;NAME,... gives the phone those accounts. -Dclick=ButtonSync,... presses those
 * buttons one after the other. Prints the texts on the screen
 * and writes target/screen.png (and target/dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		String sPhone = System.getProperty("phone", "");
		if (sPhone.length() > 0) {
			new File(sPhone, "sdcard").mkdirs();
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(sPhone, "sdcard").toAbsolutePath());
			ContactsProvider.sDatabaseFile = new File(sPhone, "contacts.db").getAbsolutePath();
			CalendarProvider.sDatabaseFile = new File(sPhone, "calendar.db").getAbsolutePath();
		}
		Host.setUp();
		for (String sAccount : System.getProperty("account", "").split(",")) {
			if (sAccount.contains(";"))
				shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(sAccount.split(";")[1], sAccount.split(";")[0]));
		}
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(10);
		for (String sId : System.getProperty("click", "").split(",")) {
			if (sId.length() == 0)
				continue;
			System.out.println("click " + sId);
			Dialog dialog = ShadowDialog.getLatestDialog();
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
			root.findViewById(activity.getResources().getIdentifier(sId, "id", activity.getPackageName())).performClick();
			Host.settle(10);
		}
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		draw(screen, "target/screen.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
			draw(dialog.getWindow().getDecorView(), "target/dialog.png");
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void draw(View view, String sFile) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(sFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
