package com.solbenix.androidpcsync;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.TreeSet;

/**
 * Starts the app as Android would: the phone's part is the host stand-in, then the real
 * MainActivity. -Dphone=DIR keeps the phone in DIR between runs: its storage (DIR/sdcard, which
 * holds the shared database) and its contacts and calendar (DIR/contacts.db, DIR/calendar.db).
 * -Daccount=TYPE;NAME,... gives the phone those accounts. -Dclick=ButtonSync,... presses those
 * buttons one after the other on the top screen (back: the Back key). A screen that the app opens
 * comes on top, as on a phone; another app's intent is printed. Prints the texts on the top screen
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
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		screens.push(Robolectric.buildActivity(MainActivity.class).setup());
		Host.settle(10);
		openStarted(screens);
		for (String sId : System.getProperty("click", "").split(",")) {
			if (sId.length() == 0)
				continue;
			System.out.println("click " + sId);
			Activity activity = screens.peek().get();
			if (sId.equals("back"))
				activity.onBackPressed();
			else {
				int nId = activity.getResources().getIdentifier(sId, "id", activity.getPackageName());
				Dialog dialog = dialogOf(activity);
				View view = dialog != null ? dialog.findViewById(nId) : null;
				(view != null ? view : activity.findViewById(nId)).performClick();
			}
			Host.settle(10);
			openStarted(screens);
			// a screen that finishes goes, and the one below it is the top one again
			while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
				ActivityController<? extends Activity> finished = screens.pop().pause();
				if (!screens.isEmpty())
					screens.peek().restart().resume();
				finished.stop().destroy();
				Host.settle(0);
			}
			if (screens.isEmpty()) {
				System.out.println("the app has closed");
				return;
			}
		}
		Activity activity = screens.peek().get();
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		draw(screen, "target/screen.png");
		Dialog dialog = dialogOf(activity);
		if (dialog != null) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
			draw(dialog.getWindow().getDecorView(), "target/dialog.png");
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Android's part when the app starts an activity: one of the app's own opens on top of the
	 * screen (which pauses and stops), another app's is printed as the phone would hand it on. A
	 * screen change lets no phone time pass.
	 */
	private static void openStarted(Deque<ActivityController<? extends Activity>> screens) throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				ActivityController<? extends Activity> below = screens.peek().pause();
				screens.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
				below.stop();
				Host.settle(0);
			} else {
				String sLine = "started: " + intent.getAction() + " " + intent.getType() + " " + intent.getData();
				Bundle extras = intent.getExtras();
				if (extras != null)
					for (String sKey : new TreeSet<>(extras.keySet()))
						sLine += " " + sKey + "=" + extras.get(sKey);
				System.out.println(sLine);
			}
		}
	}

	/** The dialog that shows on this screen, if any. */
	private static Dialog dialogOf(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		Context context = dialog.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper)
			context = ((ContextWrapper) context).getBaseContext();
		return context == activity ? dialog : null;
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
