/*
 * Drives the main screen the way a user would and checks what it shows: sun angles and times, the
 * place and its name, GPS handling, permissions, drawer navigation, the rate prompt and saved
 * settings. Each test starts MainActivity through startMain from AppTestBase, then acts through
 * clicks, pickers, the seek bar, map pans and simulated location fixes. Between steps it runs the
 * main looper with tick, idle or waitFor before reading text views. The Global app object and the
 * static MainActivity.map are shared by the activity and the assertions, so some checks read state
 * straight from them rather than from views.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import hotchemi.android.rate.AppRate;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsTheSunAtTheStoredPlaceNow() throws Exception {
        MainActivity activity = startMain(true);
        tick();
        TimeZone madrid = TimeZone.getTimeZone("Europe/Madrid");
        // Whole hours from Madrid's current offset, e.g. 7200000 ms in summer / 3600000 = 2 gives
        // "UTC+2".
        String offset = "UTC+" + madrid.getOffset(System.currentTimeMillis()) / 3600000;
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        day.setTimeZone(madrid);
        assertEquals("Sonnenverlauf", activity.getSupportActionBar().getTitle());
        assertEquals("Chinchon, 28370 Madrid, Spain", text(activity, R.id.txtStandort));
        assertEquals(offset, text(activity, R.id.txtTimeZone));
        // Today's date in Madrid, any hh:mm:ss, then the offset; Pattern.quote makes the "+"
        // literal in the regex.
        assertTrue(text(activity, R.id.txtDatum).matches(day.format(new Date()) + " \\d\\d:\\d\\d:\\d\\d " + Pattern.quote(offset)));
        assertTrue(text(activity, R.id.txtHorizontalwinkel).matches("\\d+\\.\\d\\d°"));
        String altitude = text(activity, R.id.txtSonnenhoehenwinkel);
        assertTrue(altitude.matches("-?\\d+\\.\\d\\d°"));
        double degrees = Double.parseDouble(altitude.replace("°", ""));
        ImageView sun = activity.findViewById(R.id.imgSonne);
        if (Math.abs(degrees) > 0.5) {  // clear of the thresholds for the shadow and the icon
            // A positive altitude must give a length in metres, with or without decimals, and a
            // negative one must give "n/a".
            assertTrue(text(activity, R.id.txtSchattenlaenge).matches(degrees > 0 ? "\\d+(\\.\\d+)?m" : "n/a"));
            // The icon is identified by the resource id its drawable was created from.
            assertEquals(degrees > 0 ? R.drawable.sun32 : R.drawable.sun32grey, shadowOf(sun.getDrawable()).getCreatedFromResId());
        }
        for (int id : new int[] {R.id.txtSonnenaufgang, R.id.txtSonnenhoechststand, R.id.txtSonnenuntergang}) {
            assertTrue(text(activity, id).matches("\\d\\d:\\d\\d"));
        }
        // map is static, so checking its parent proves the shared map view was put into this
        // activity's layKarte.
        assertSame(activity.findViewById(R.id.layKarte), MainActivity.map.getParent());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgStrahl)).getDrawable());

        // Closed, the screen updates no more.
        main.pause().stop().destroy();
        // One tick lets any pending update run after destroy; two readings one tick apart must
        // then match.
        tick();
        String last = text(activity, R.id.txtDatum);
        tick();
        assertEquals(last, text(activity, R.id.txtDatum));
    }

    @Test
    public void pickedDateGivesTheSunsValuesInThePlacesZone() throws Exception {
        MainActivity activity = startMain(true);
        // DatePicker months count from 0, so 5 is June, which is why the expected text reads
        // 21.06.2026.
        ActivityController<DatumActivity> datum = setDate(2026, 5, 21, 14, 0);
        datum.recreate();  // turned after the change
        back(datum, main);
        tick();
        // Madrid is on UTC+2 in June, so 14:00 is shown as it was picked, in the place's zone.
        assertEquals("21.06.2026 14:00:00 UTC+2", text(activity, R.id.txtDatum));
        assertEquals("UTC+2", text(activity, R.id.txtTimeZone));
        // DatumActivity keeps the milliseconds of the moment it was left, so the last digit may move.
        assertEquals(167.36, degrees(activity, R.id.txtHorizontalwinkel), 0.015);
        assertEquals(72.93, degrees(activity, R.id.txtSonnenhoehenwinkel), 0.015);
        // Consistent with 10 / tan(72.93°) ≈ 3.07, the object height of 10 that the saved-places
        // test reads back.
        assertEquals("3.07m", text(activity, R.id.txtSchattenlaenge));
        assertEquals("06:45", text(activity, R.id.txtSonnenaufgang));
        // Longitude −3.51563° at 4 minutes per degree puts transit about 14 minutes after 12:00
        // UTC, near 14:14 in UTC+2; the transit correction terms in Mondverlauf give the remaining
        // minutes.
        assertEquals("14:17", text(activity, R.id.txtSonnenhoechststand));
        assertEquals("21:48", text(activity, R.id.txtSonnenuntergang));

        // Opened again and left untouched: the picked time stays.
        activity.findViewById(R.id.layoutDate).performClick();
        back(open(main, DatumActivity.class), main);
        tick();
        assertEquals("21.06.2026 14:00:00 UTC+2", text(activity, R.id.txtDatum));
    }

    @Test
    public void halfHourZoneOfThePlace() {
        storePlace("New Delhi", 28.6139, 77.2090);
        MainActivity activity = startMain(true);
        pickDate(2026, 5, 21, 12, 0);
        // A half-hour offset is shown with a decimal, 5.5 rather than rounded.
        assertEquals("UTC+5.5", text(activity, R.id.txtTimeZone));
        assertEquals("21.06.2026 12:00:00 UTC+5.5", text(activity, R.id.txtDatum));
        assertEquals("05:25", text(activity, R.id.txtSonnenaufgang));
    }

    @Test
    public void polarDayHasNoRiseOrSetToTap() {
        // At 78.22° N in late June the sun never sets, so the hour angle in Mondverlauf is NaN.
        storePlace("Longyearbyen", 78.22, 15.65);
        MainActivity activity = startMain(true);
        pickDate(2026, 5, 21, 12, 0);
        String date = text(activity, R.id.txtDatum);
        // NaN reaches Math.round, which gives 0, so the rise and set Dates have getTime() 0 and
        // getSunPosition writes "n/a" for them.
        assertEquals("n/a", text(activity, R.id.txtSonnenaufgang));
        assertEquals("n/a", text(activity, R.id.txtSonnenuntergang));
        // Labels and values are both tapped; with no time to jump to, the date must stay and no
        // toast may appear.
        for (int id : new int[] {R.id.txtSonnenaufgang, R.id.txtBez4, R.id.txtSonnenuntergang, R.id.txtBez6}) {
            activity.findViewById(id).performClick();
        }
        assertEquals(date, text(activity, R.id.txtDatum));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void sliderAndTappedTimesSetTheTimeOfDay() throws Exception {
        MainActivity activity = startMain(true);
        SeekBar slider = activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(slider).getOnSeekBarChangeListener();
        // The slider has 96 steps of 15 minutes; adding 48 moves 12 hours and % 96 wraps, e.g.
        // progress 60 (15:00) gives 12 (03:00).
        int quarter = (slider.getProgress() + 48) % 96;
        // Start and stop tracking around setProgress mimic a finger drag, so the listener sees a
        // user change.
        finger.onStartTrackingTouch(slider);
        slider.setProgress(quarter);
        finger.onStopTrackingTouch(slider);
        tick();
        CheckBox auto = activity.findViewById(R.id.chkAuto);
        // Moving the slider by hand turns automatic mode off.
        assertFalse(auto.isChecked());
        // quarter / 4 is the hour and quarter % 4 * 15 the minute, e.g. 12 gives " 03:00:00 ".
        assertTrue(text(activity, R.id.txtDatum).contains(String.format(" %02d:%02d:00 ", quarter / 4, quarter % 4 * 15)));

        String rise = text(activity, R.id.txtSonnenaufgang);
        // Tapping the label txtBez4 sets the clock to the shown sunrise with seconds at zero and
        // shows a toast.
        activity.findViewById(R.id.txtBez4).performClick();
        assertTrue(text(activity, R.id.txtDatum).contains(" " + rise + ":00 "));
        assertEquals("Auf Sonnenaufgang gesetzt.", ShadowToast.getTextOfLatestToast());
        String set = text(activity, R.id.txtSonnenuntergang);
        // Here the value itself is tapped rather than its label; both must jump to the time shown.
        activity.findViewById(R.id.txtSonnenuntergang).performClick();
        assertTrue(text(activity, R.id.txtDatum).contains(" " + set + ":00 "));
        // At sunset the sun stands 0.83° below the horizon: no shadow, and the grey sun.
        assertEquals("n/a", text(activity, R.id.txtSchattenlaenge));
        ImageView sun = activity.findViewById(R.id.imgSonne);
        assertEquals(R.drawable.sun32grey, shadowOf(sun.getDrawable()).getCreatedFromResId());

        // Turning automatic mode back on returns to the current time, so the sunset time is no
        // longer displayed.
        auto.performClick();
        tick();
        assertTrue(app.getIsAutomatik());
        assertFalse(text(activity, R.id.txtDatum).contains(" " + set + ":00 "));
    }

    @Test
    public void longPressOnThePlaceShowsItsNameAndCoordinates() {
        MainActivity activity = startMain(true);
        // The dialog shows the stored place with coordinates to five decimals.
        activity.findViewById(R.id.RowStandOrt).performLongClick();
        String shown = text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtStandortDialog));
        assertTrue(shown, shown.contains("Chinchon, 28370 Madrid, Spain"));
        assertTrue(shown, shown.contains("Latitude: 40.17887"));
        assertTrue(shown, shown.contains("Longitude: -3.51563"));
    }

    @Test
    public void savedPlacesAreListedNewestFirstPickedAndDeleted() throws Exception {
        MainActivity activity = startMain(true);
        AlertDialog save = saveDialog(activity);
        // The save dialog starts with the current coordinates before the name field.
        assertTrue(text(save.findViewById(R.id.txtStandortDialog)).startsWith("Lat: 40.17887\nLon: -3.51563\n"));
        // A two-character name is refused with a toast and the dialog stays open.
        name(save, "ab");
        assertEquals("Gebe bitte eine Bezeichnung für diesen Standort ein!", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        name(save, "Chinchon Plaza");
        assertFalse(save.isShowing());
        // Changing the place and height on the app object directly makes the second saved place
        // differ from the first.
        app.setStandortLat(48.2085);
        app.setStandortLon(16.3731);
        app.setObjekthoehe(25);
        name(saveDialog(activity), "Wien Dom");

        // Position 1 is the saved-places screen, as the drawer test below also lists.
        drawer(1);
        ActivityController<MyStandorteActivity> places = open(main, MyStandorteActivity.class);
        ListView list = places.get().findViewById(R.id.lst);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: Wien Dom, saved last, is at index 0.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Wien Dom", text(newest.findViewById(R.id.Name)));
        assertEquals("48.2085 | 16.3731", text(newest.findViewById(R.id.Koordinaten)));
        // Index 1 is Chinchon Plaza; picking it finishes the list and restores its coordinates and
        // its height of 10, not the 25 set later.
        shadowOf(list).performItemClick(1);
        assertTrue(places.get().isFinishing());
        back(places, main);
        assertEquals("Chinchon Plaza", text(activity, R.id.txtStandort));
        assertEquals(40.17887, app.getStandortLat(), 1e-9);
        assertEquals(10, app.getObjekthoehe());

        drawer(1);
        places = open(main, MyStandorteActivity.class);
        list = places.get().findViewById(R.id.lst);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelete).performClick();
        // The negative button cancels, so the count stays 2; the positive one then deletes the
        // newest entry, leaving Chinchon Plaza.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chinchon Plaza", text(list.getAdapter().getView(0, null, list).findViewById(R.id.Name)));
    }

    @Test
    public void panningTheMapMakesItsCentreThePlaceAndNamesIt() throws Exception {
        MainActivity activity = startMain(true);
        // The new name comes back as a network reply, so waitFor polls instead of a single idle.
        pan(52.5163, 13.3777);
        waitFor(() -> text(activity, R.id.txtStandort).equals("Pariser Platz, 10117 Berlin, Deutschland"));
        assertEquals(52.5163, app.getStandortLat(), 0.2);
        assertEquals(13.3777, app.getStandortLon(), 0.2);
        // A point in open ocean gets no address; the name becomes "?" on screen and in the app
        // object.
        pan(0, -30);
        waitFor(() -> text(activity, R.id.txtStandort).equals("?"));
        assertEquals("?", app.getStandortName());
    }

    @Test
    public void gpsFixCanBeThePlaceAndNamesTheSavedPlace() throws Exception {
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The provider is enabled before start so the activity has a source for fixes from the
        // outset.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity activity = startMain(true);
        sendFix(locations);
        tick();
        tick();
        // The fix is shown with six decimals and degree signs.
        assertEquals("52.516300° | 13.377700°", text(activity, R.id.txtGPS));
        String riseAtPlace = text(activity, R.id.txtSonnenaufgang);

        // Tapping imgGPSoff makes the fix the place for the sun times and recentres the map on it.
        activity.findViewById(R.id.imgGPSoff).performClick();
        tick();
        assertNotEquals(riseAtPlace, text(activity, R.id.txtSonnenaufgang));
        assertEquals(52.5163, MainActivity.map.getMapCenter().getLatitude(), 0.2);
        AlertDialog save = saveDialog(activity);
        // The save dialog fills its name field from the fix's address once the reply arrives.
        waitFor(() -> text(save.findViewById(R.id.EditTxtStandortDialog)).equals("Pariser Platz, 10117 Berlin, Deutschland"));
        save.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // imgGPSon returns to the stored place: its sunrise and map centre come back.
        activity.findViewById(R.id.imgGPSon).performClick();
        tick();
        assertEquals(riseAtPlace, text(activity, R.id.txtSonnenaufgang));
        assertEquals(40.17887, MainActivity.map.getMapCenter().getLatitude(), 0.2);

        // With the provider disabled the GPS row shows a message, and tapping it opens the system
        // location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tick();
        assertEquals("Standortsuche ist nicht aktiviert!", text(activity, R.id.txtGPS));
        activity.findViewById(R.id.RowGPS).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The map follows the fix, and its centre becomes the place, named on the main screen.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tick();
        activity.findViewById(R.id.imgGPSoff).performClick();
        tick();
        pan(52.5163, 13.3777);
        waitFor(() -> text(activity, R.id.txtStandort).equals("Pariser Platz, 10117 Berlin, Deutschland"));
    }

    @Test
    public void missingPermissionsAreAskedForAndARefusalIsExplained() throws Exception {
        // Without permissions, both are asked for in one request, location first.
        MainActivity activity = startMain(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        assertEquals("Zugriff auf Standort verweigert!", text(activity, R.id.txtGPS));
        View karte = activity.findViewById(R.id.layKarte);
        // The map is either not yet created or not in this screen's layout.
        assertTrue(MainActivity.map == null || MainActivity.map.getParent() != karte);

        // Location denied, storage granted: a refusal dialog appears and the map is attached, so
        // the map depends on storage only.
        activity.onRequestPermissionsResult(MainActivity.MULTIPLE_PERMISSIONS, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehlende Berechtigung!", shadowOf(refusal).getTitle());
        assertTrue(shadowOf(refusal).getMessage().toString().contains("Bestimmung deines Standortes verweigert"));
        assertEquals("Berechtigung für Standortbestimmung verweigert!", text(activity, R.id.txtGPS));
        assertSame(karte, MainActivity.map.getParent());

        // Storage refused, location granted: GPS computes for the fix without the map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity mapless = startMain(false);
        mapless.onRequestPermissionsResult(MainActivity.MULTIPLE_PERMISSIONS,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        sendFix(locations);
        tick();
        String riseAtPlace = text(mapless, R.id.txtSonnenaufgang);
        mapless.findViewById(R.id.imgGPSoff).performClick();
        tick();
        assertNotEquals(riseAtPlace, text(mapless, R.id.txtSonnenaufgang));
    }

    @Test
    public void drawerItemsStartTheirScreensAndIntents() {
        MainActivity activity = startMain(true);
        // Indexed by drawer position: a class means that screen starts, null means nothing starts,
        // ACTION_CHOOSER means a share chooser wrapping ACTION_SEND, and a string means
        // ACTION_VIEW with that URL prefix.
        Object[] starts = {StandortActivity.class, MyStandorteActivity.class, DatumActivity.class, EinstellungenActivity.class,
                null, "market://details?id=de.th.sonnenverlauf.sonnenverlauf", Intent.ACTION_CHOOSER,
                "https://www.paypal.com/cgi-bin/webscr?cmd=_donations", "market://details?id=de.th.mondverlauf", InfoActivity.class};
        for (int position = 0; position < starts.length; position++) {
            drawer(position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            Object expected = starts[position];
            if (expected == null) {
                assertNull(started);
            } else if (expected instanceof Class) {
                assertEquals(((Class<?>) expected).getName(), started.getComponent().getClassName());
            } else if (expected.equals(Intent.ACTION_CHOOSER)) {
                assertEquals(Intent.ACTION_SEND, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertTrue(started.getDataString().startsWith((String) expected));
            }
        }
        // Walking all drawer items leaves chkAuto unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.chkAuto)).isChecked());
    }

    @Test
    public void ratePromptOnlyAfterFiveDaysAndFiveLaunches() throws Exception {
        // As in a new process: AppRate keeps the first context that it is given.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Setting the static field to null makes the next start build a fresh instance with this
        // test's context.
        singleton.set(null, null);
        startMain(true);
        // First launch: no prompt yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The install date goes back 518,400,000 ms, i.e. six days, and the count to 4, so the
        // next start makes five launches after more than five days.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 4).commit();
        startMain(true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void placeAndSettingsAreSavedOnPauseAndReadAtTheNextStart() {
        startMain(true);
        app.setStandortName("Wien");
        app.setStandortLat(48.2085);
        app.setStandortLon(16.3731);
        app.setObjekthoehe(25);
        app.setMapZoom(9);
        app.setIsTZstandort(false);
        app.setIsKarteSichtbar(false);
        app.setisHoheGenauigkeit(true);
        app.setMapTileSource(1);
        // Pausing writes the app object's values to preferences; the next startMain must read
        // every one of them back.
        main.pause();
        MainActivity again = startMain(true);
        assertEquals("Wien", text(again, R.id.txtStandort));
        assertEquals(48.2085, app.getStandortLat(), 0);
        assertEquals(16.3731, app.getStandortLon(), 0);
        assertEquals(25, app.getObjekthoehe());
        assertEquals(9, app.getMapZoom());
        assertFalse(app.getIsTZstandort());
        assertFalse(app.getIsKarteSichtbar());
        assertTrue(app.getisHoheGenauigkeit());
        assertEquals(1, app.getMapTileSource());
    }

    private AlertDialog saveDialog(MainActivity activity) {
        // The menu item opens the save dialog, which is then the latest dialog shown.
        shadowOf(activity).clickMenuItem(R.id.mnueAddStandort);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void name(AlertDialog save, String name) {
        ((EditText) save.findViewById(R.id.EditTxtStandortDialog)).setText(name);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The device's location fix at Pariser Platz, Berlin, from the network provider. */
    private void sendFix(LocationManager locations) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.5163);
        fix.setLongitude(13.3777);
        shadowOf(locations).simulateLocation(fix);
    }

    /** Moves the map as a finger does; its listener reacts 3 s after the last move. */
    private void pan(double lat, double lon) {
        // Setting the centre in code stands in for the drag, and idleFor then moves the looper
        // clock forward 3 s instead of sleeping.
        MainActivity.map.getController().setCenter(new GeoPoint(lat, lon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private double degrees(MainActivity activity, int id) {
        String shown = text(activity, id);
        // The degree sign must be present; stripping it leaves a signed decimal for parsing.
        assertTrue(shown.endsWith("°"));
        return Double.parseDouble(shown.replace("°", ""));
    }
}
