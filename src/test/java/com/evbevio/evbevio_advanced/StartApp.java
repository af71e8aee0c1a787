/*
 * Boots the app under Robolectric from the manifest's launcher intent and prints the visible text
 * of its first screen as an indented tree. start() gets the activity from launch(), prints its
 * class name, then hands the window's decor view to print(), which walks the view hierarchy depth
 * first.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity and prints
 * what its screen shows. Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
	}

	/** The activity that the launcher intent of the manifest starts. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher intent names the activity only by class name, so the class is loaded by
		// reflection; asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before print() reads it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void print(View view, String indent) {
		// A hidden or gone view stops the walk for its whole subtree, so children of an invisible
		// layout are never printed even if they are visible themselves.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// The hint is appended only when one is set. For example, an empty EditText with hint
			// "Name" prints as "EditText:  (Name)".
			String hint = tv.getHint() == null ? "" : " (" + tv.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + tv.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
