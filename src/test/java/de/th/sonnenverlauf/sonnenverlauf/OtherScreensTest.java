/*
 * Robolectric tests that drive the place search, settings and info screens from the main screen.
 * They check what each screen shows, and what carries back to the main screen or to the app
 * object. Each test starts the main screen through the base class and opens the next screen from a
 * main-screen row or a drawer entry. It then acts on that screen's views and goes back to check
 * the main screen. The search tests rely on the NominatimStub process answering; one test stops
 * that process and restarts it in a finally block, so later tests still get answers.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends AppTestBase {

    /**
     * Color.parseColor reads a six-digit string as fully opaque, so both constants are the exact
     * ints a ColorDrawable background reports and can be compared with assertEquals.
     */
    private static final int GREEN = Color.parseColor("#ff0ebd24");
    private static final int RED = Color.parseColor("#FC0F06");

    @Test
    public void placeSearchListsTheHitsAndMakesTheTappedOneThePlace() throws Exception {
        startMain(true);
        ActivityController<StandortActivity> search = openSearch();
        StandortActivity screen = search.get();
        // The query has no accent while the expected name has one, so the hit only appears if
        // accents are folded away when matching.
        ListView list = search(screen, "Chinchon");
        // The result arrives later than the menu click, so the test polls until the list has an
        // adapter before counting rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String name = "Chinchón, Comarca de Las Vegas, Comunidad de Madrid, 28370, España";
        assertEquals(name, text(row.findViewById(R.id.Name)));
        assertEquals("40.1402 | -3.4226", text(row.findViewById(R.id.Koordinaten)));
        // Only the start of the status is checked, so any text after the first sentence does not
        // affect the test.
        assertTrue(text(screen, R.id.txtStatus).startsWith("Es wurden 1 passende Standorte gefunden."));
        assertEquals(GREEN, status(screen));

        shadowOf(list).performItemClick(0);
        assertTrue(screen.isFinishing());
        assertEquals(name, app.getStandortName());
        assertEquals(40.1402, app.getStandortLat(), 0);
        assertEquals(-3.4226, app.getStandortLon(), 0);
        // The zoom travels as a string in the fourth column of the first hit; the test bounds it
        // between 2 and the map's maximum and checks that the app adopted the same value.
        int zoom = Integer.parseInt(screen.arrOrte[0][3]);
        assertTrue(zoom >= 2 && zoom <= MainActivity.map.getMaxZoomLevel());
        assertEquals(zoom, app.getMapZoom());
        back(search, main);
        assertEquals(name, text(main.get(), R.id.txtStandort));
    }

    @Test
    public void placeSearchRefusesShortWordsAndReportsNoHitsAndFailures() throws Exception {
        startMain(true);
        StandortActivity screen = openSearch().get();
        // The two-letter query "ab" is refused with a red status, and no dialog is opened for it.
        ListView list = search(screen, "ab");
        assertTrue(text(screen, R.id.txtStatus).startsWith("Suchanfrage konnte nicht ausgeführt werden!"));
        assertEquals(RED, status(screen));
        assertNull(ShadowDialog.getLatestDialog());

        // The ListView from the first call is reused, since search always returns the same view of
        // this screen.
        search(screen, "Atlantis");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Deine Anfrage lieferte leider kein Ergebnis!", text(screen, R.id.txtStatus));
        assertEquals(RED, status(screen));

        // The stand-in runs in the JVM's own class loader, outside Robolectric's.
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("NominatimStub");
        // The static stop and start are called by reflection on the class from the system loader,
        // because the copy Robolectric loads has its own static process field, still null, so
        // calling stop on it would do nothing.
        server.getMethod("stop").invoke(null);
        try {
            search(screen, "Berlin");
            // The network error is only shown after the request fails, so the test polls for the
            // "Fehler" prefix before comparing the full text and the toast.
            waitFor(() -> text(screen, R.id.txtStatus).startsWith("Fehler"));
            assertEquals("Fehler: Netzwerk", text(screen, R.id.txtStatus));
            assertEquals("Fehler: Netzwerk", ShadowToast.getTextOfLatestToast());
            assertEquals(RED, status(screen));
        } finally {
            // Restarting in finally keeps the server running for the tests that follow, even when
            // an assertion above fails.
            server.getMethod("start").invoke(null);
        }
    }

    @Test
    public void settingsRowsToggleAtOnceAndTheMainScreenFollows() throws Exception {
        // TimeZone.setDefault changes the whole JVM, so the device zone is saved here and restored
        // in finally to keep other tests unaffected.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            MainActivity activity = startMain(true);
            // pickDate's month counts from zero: 5 appears as 06 in txtDatum below.
            pickDate(2026, 5, 21, 14, 0);
            drawer(3);
            ActivityController<EinstellungenActivity> settings = open(main, EinstellungenActivity.class);
            EinstellungenActivity screen = settings.get();

            // Typing 950 leaves the field empty, so the dialog refuses that value and the label
            // keeps 10m; 25 is kept and the label reads 25m.
            assertEquals("", enterObjectHeight(screen, "950"));
            assertEquals("10m", text(screen, R.id.txtObjektHoehe));
            assertEquals("25", enterObjectHeight(screen, "25"));
            assertEquals("25m", text(screen, R.id.txtObjektHoehe));
            back(settings, main);
            assertEquals("7.68m", text(activity, R.id.txtSchattenlaenge));

            drawer(3);
            settings = open(main, EinstellungenActivity.class);
            screen = settings.get();
            // Each row click changes its setting at once, with no dialog; the map source row
            // cycles, so two clicks go to Mapnik and then to Humanitarian.
            screen.findViewById(R.id.RowKarteSichtbar).performClick();
            assertEquals("Offline", text(screen, R.id.txtKarteSichtbar));
            screen.findViewById(R.id.RowStandortOption).performClick();
            assertEquals("hohe Genauigkeit (Akkuverbrauch hoch)", text(screen, R.id.txtStandortOption));
            screen.findViewById(R.id.RowTimeZone).performClick();
            assertEquals("Zeitzone aus Geräteeinstellung verwenden", text(screen, R.id.txtTimeZone));
            screen.findViewById(R.id.RowMapSource).performClick();
            assertEquals("OSM-Mapnik", text(screen, R.id.txtMapSource));
            screen.findViewById(R.id.RowMapSource).performClick();
            assertEquals("OSM-Humanitarian", text(screen, R.id.txtMapSource));

            back(settings, main);
            // With the device-zone option chosen, the main screen shows UTC-4, the New York summer
            // offset set at the top of the test.
            assertEquals("21.06.2026 14:00:00 UTC-4", text(activity, R.id.txtDatum));
            assertEquals("00:45", text(activity, R.id.txtSonnenaufgang));
            // Offline hides the map and turns off its data connection, and the tile source chosen
            // in settings reaches the map view.
            assertEquals(View.INVISIBLE, MainActivity.map.getVisibility());
            assertFalse(MainActivity.map.useDataConnection());
            assertEquals("OSM-Humanitarian", MainActivity.map.getTileProvider().getTileSource().name());
            LocationManager locations = app.getSystemService(LocationManager.class);
            // Exactly one GPS listener must be registered after high accuracy is chosen, so
            // switching the option must not add a second one.
            assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void infoShowsTheVersionAndOpensItsLinks() {
        MainActivity activity = startMain(true);
        drawer(9);
        InfoActivity info = open(main, InfoActivity.class).get();
        assertEquals("Sonnenverlauf, v.1.0", text(info, R.id.txtVersion));
        info.findViewById(R.id.txtLinkHoffi).performClick();
        // getNextStartedActivity takes intents off Robolectric's queue in order, so each check
        // sees the intent from the click just before it.
        assertEquals("http://www.author-homepage.example", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.txtLink).performClick();
        assertEquals("http://www.app-homepage.example", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.btnSpende).performClick();
        Intent donate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        // Only the host and the cmd query parameter of the donation link are checked, not the full
        // address.
        assertEquals("www.paypal.com", donate.getData().getHost());
        assertEquals("_donations", donate.getData().getQueryParameter("cmd"));
    }

    private ActivityController<StandortActivity> openSearch() {
        main.get().findViewById(R.id.RowStandOrt).performClick();
        return open(main, StandortActivity.class);
    }

    private ListView search(StandortActivity screen, String place) {
        ((EditText) screen.findViewById(R.id.txtStandortV)).setText(place);
        shadowOf(screen).clickMenuItem(R.id.menueSuche);
        return screen.findViewById(R.id.lstTankstellen);
    }

    private int status(StandortActivity screen) {
        // The cast throws ClassCastException if the status background is ever anything other than
        // a plain ColorDrawable.
        return ((ColorDrawable) screen.findViewById(R.id.txtStatus).getBackground()).getColor();
    }

    /** Types over the object height dialog's prefilled value and taps OK; returns what the field held. */
    private String enterObjectHeight(EinstellungenActivity screen, String typed) {
        screen.findViewById(R.id.RowObjektHoehe).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText height = dialog.findViewById(R.id.txtObjektHoehe);
        // Replacing the whole range overwrites the prefilled height instead of appending to it.
        height.getText().replace(0, height.length(), typed);
        // The text is read back after the edit, so a value the field refuses shows up here as an
        // empty string, as with 950 above.
        String entered = height.getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return entered;
    }
}
