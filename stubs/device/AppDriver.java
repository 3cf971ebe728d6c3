/*
 * Plays the device for the start command (README): starts the Nominatim stand-in, launches the app
 * from its manifest's launcher intent under Robolectric, with location and storage permission granted
 * as a user allowing them, lets the main looper run through a few timer ticks and prints what the
 * main screen shows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import de.th.sonnenverlauf.sonnenverlauf.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDriver {

    public static void main(String[] args) throws Exception {
        NominatimStub.start();
        Result result = JUnitCore.runClasses(AppDriver.class);
        NominatimStub.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        for (int tick = 0; tick < 4; tick++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(((AppCompatActivity) main).getSupportActionBar().getTitle());
        print(main, "Standort", R.id.txtStandort);
        print(main, "Datum", R.id.txtDatum);
        print(main, "Zeitzone", R.id.txtTimeZone);
        print(main, "Azimut", R.id.txtHorizontalwinkel);
        print(main, "Höhenwinkel", R.id.txtSonnenhoehenwinkel);
        print(main, "Schattenlänge", R.id.txtSchattenlaenge);
        print(main, "Sonnenaufgang", R.id.txtSonnenaufgang);
        print(main, "Sonnenhöchststand", R.id.txtSonnenhoechststand);
        print(main, "Sonnenuntergang", R.id.txtSonnenuntergang);
    }

    private static void print(Activity activity, String label, int id) {
        System.out.println(label + ": " + ((TextView) activity.findViewById(id)).getText());
    }
}
