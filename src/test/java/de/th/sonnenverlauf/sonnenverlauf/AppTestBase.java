package de.th.sonnenverlauf.sonnenverlauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user does and walks its screens; the Nominatim stand-in runs for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Global app = (Global) RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> main;

    /** The place that MainActivity reads back at its next start. */
    protected void storePlace(String name, double lat, double lon) {
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("STANDORTNAME", name)
                .putString("STANDORTLAT", "" + lat).putString("STANDORTLON", "" + lon).commit();
    }

    /** Launches the manifest's launcher activity, with location and storage permission granted or not. */
    protected MainActivity startMain(boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main.get();
    }

    /** Follows the activity that from started last; from pauses below it. */
    protected <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Leaves child and returns to the screen below it. */
    protected void back(ActivityController<?> child, ActivityController<?> below) {
        child.pause();
        below.resume();
        idle();
    }

    /** Picks date and time in DatumActivity, opened from the main screen's date row. */
    protected void pickDate(int year, int month, int day, int hour, int minute) {
        back(setDate(year, month, day, hour, minute), main);
    }

    /** Opens DatumActivity from the date row and sets its pickers, without leaving it. */
    protected ActivityController<DatumActivity> setDate(int year, int month, int day, int hour, int minute) {
        main.get().findViewById(R.id.layoutDate).performClick();
        ActivityController<DatumActivity> datum = open(main, DatumActivity.class);
        ((DatePicker) datum.get().findViewById(R.id.datePicker)).updateDate(year, month, day);
        TimePicker time = datum.get().findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        return datum;
    }

    /** Taps the drawer item at position, as MainActivity's listener numbers them. */
    protected void drawer(int position) {
        main.get().result.setSelectionAtPosition(position, true);
    }

    protected String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main screen's one-second timer run once. */
    protected void tick() throws InterruptedException {
        Thread.sleep(1100);
        idle();
    }

    /** Runs the main looper until condition holds, as replies of the stand-in arrive. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
