/*
 * Stand-in for the parts of an Android phone that Robolectric does not run by itself: the
 * storage that is mounted (a 4 GB card, half free), the contacts and calendar providers and the
 * mount service, and the system's part between two user actions (the main looper, the threads the
 * app started, the services it started and the alarms that fall due). The start and the tests use
 * it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Host {
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
	private static final Map<ShadowAlarmManager.ScheduledAlarm, Long> sRtcAlarmsDue = new IdentityHashMap<>();

	/** A phone that has been on for a while, with its storage mounted and its providers up. */
	public static void setUp() {
		sServices.clear();
		sRtcAlarmsDue.clear();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowAlarmManager.setAutoSchedule(true);
		// this phone lets the app share its storage, as it does an app installed with the system
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		// Robolectric registers the manifest's receivers with their actions only; the media
		// broadcasts carry a file: address, which the manifest's filter names
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (wrapper.intentFilter.hasAction(Intent.ACTION_MEDIA_MOUNTED))
				wrapper.intentFilter.addDataScheme("file");
	}

	/**
	 * Lets the given seconds of phone time pass: runs the main looper, waits for the app's own
	 * threads, runs each service that was started as Android would, and fires the alarms that fall
	 * due.
	 */
	public static void settle(int iSeconds) {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i <= iSeconds * 4; i++) {
			do {
				ShadowLooper.idleMainLooper();
				waitForAppThreads();
			} while (runStartedService(app) || ShadowLooper.getShadowMainLooper().isIdle() == false);
			if (i < iSeconds * 4) {
				runRtcAlarmsOnPhoneTime(app);
				ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Robolectric times alarms on the elapsed-time clock only, and the wall clock does not move with
	 * phone time: an alarm set for a wall-clock time fires once that much phone time has passed.
	 */
	private static void runRtcAlarmsOnPhoneTime(Application app) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (alarm.type != AlarmManager.RTC_WAKEUP && alarm.type != AlarmManager.RTC)
				continue;
			if (!sRtcAlarmsDue.containsKey(alarm))
				sRtcAlarmsDue.put(alarm, SystemClock.elapsedRealtime() + alarm.triggerAtTime - System.currentTimeMillis());
			if (sRtcAlarmsDue.get(alarm) <= SystemClock.elapsedRealtime())
				shadowOf(am).fireAlarm(alarm);
		}
	}

	private static boolean runStartedService(Application app) {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null)
			return false;
		try {
			String sClass = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = sServices.get(sClass);
			if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(sClass);
				controller = Robolectric.buildService(cls, intent).create();
				sServices.put(sClass, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	private static void waitForAppThreads() {
		boolean bBusy = true;
		while (bBusy) {
			bBusy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && thread.getClass().getName().startsWith("com.solbenix.")) {
					bBusy = true;
					try {
						thread.join(50);
					} catch (InterruptedException e) {
						return;
					}
					ShadowLooper.idleMainLooper();
				}
			}
		}
	}
}
