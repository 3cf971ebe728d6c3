/*
 * Computes and shows where the sun stands for a chosen place and moment: azimuth, altitude, the
 * shadow length of an object of a set height, and the times of sunrise, culmination and sunset,
 * with the sun and a ray drawn over an osmdroid map. Settings and state are shared with other
 * activities through the application-level Global object (VarGlobal): onCreate loads them from
 * preferences and onPause writes them back. A one-second Timer posts Timer_Tick to the UI thread,
 * which polls the location provider, updates the GPS row and, in automatic mode, calls updateLive
 * with the current time. Manual changes from the slider, tapped times, the date screen or map
 * scrolling go through updateManuell. Map moves also start a reverse-geocoding request through
 * Volley, and parseXML builds the place name from the XML reply.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MainActivity extends AppCompatActivity implements LocationListener {

	/**
	 * Time-of-day slider whose progress counts quarter hours since midnight; the update methods
	 * set it and its listener turns a drag back into a time.
	 */
	SeekBar Slider;
	TextView txtHorizontalwinkel, txtSonnenhoehenwinkel, txtSchattenlaenge, txtSonnenaufgang, txtSonnenhoechststand, txtSonnenuntergang;
	TextView txtStandortName, txtDatum, txtSlider, txtTimeZone, txtGPS, txtGPSStatus;
	TextView txtAufgang, txtZenit, txtUntergang;
	ImageView imgStrahl, imgKompass, imgSonne, imgGPSon, imgGPSoff, imgNotGPS, imgPLZORToff, imgPLZORTon;
	LinearLayout linLayoutDate;
	TextView EditTxtStandort;
	ProgressBar progGPS;
	TableRow rowGPS, rowStandort;
	CheckBox chkAuto;

	/**
	 * Drives TimerMethod once a second; initMap replaces it with a fresh timer and onDestroy
	 * cancels it.
	 */
	Timer myTimer;
    /**
     * Stays null until initMap runs, so handlers that move the map check it or isMap first.
     */
    IMapController mapController = null;
    IGeoPoint startPoint = null;
	/**
	 * One Paint reused for every ray; bitmap and canvas are rebuilt on each drawing pass.
	 */
	Paint paint = new Paint();
	Bitmap bitmap;
	Canvas canvas;
	/**
	 * getSunPosition stores its results in public fields (SunAzimuth, SunAltitude in radians, and
	 * the rise, culmination and set strings), which the update methods read right after the call.
	 */
	private Mondverlauf SunCalc;
    /**
     * Maps latitude and longitude to a time-zone ID string, which TimeZoneFinden passes to
     * TimeZone.
     */
    private TimezoneMapper55km tzMapper;
	/**
	 * Offset of the location's zone from UTC, in minutes, at the stored calendar's instant;
	 * written by TimeZoneFinden, so that method must run before this value is used.
	 */
	int UTCLocaldiffMin;

	/**
	 * Multiplier that turns the calculator's radians into degrees, for example π/4 · 180/π = 45.
	 */
	private static final double RadToDegree = 180.0 / Math.PI;

	/**
	 * Snapshot that showDialogSaveStandort builds when it opens; its save button writes these
	 * values to the database.
	 */
	public String DiaDatum = "";
	public String DiaStandortName = "";
	public String DiaLat = "";
	public String DiaLon = "";
	public int DiaObjekthoehe = 0;
	public int DiaMapZoom = 0;

    final Context context = this;

	/**
	 * Opened and closed around each single insert in the save dialog.
	 */
	DBAdapter database;

    LocationManager locationManager;
    /**
     * provider is GPS_PROVIDER when high accuracy is set and NETWORK_PROVIDER otherwise;
     * strTimeZone and strOffset hold the zone ID and label from the last TimeZoneFinden call.
     */
    String provider, strTimeZone, strOffset;

	/**
	 * Application object shared with the other activities; it holds location, zoom, current
	 * calendar and mode flags.
	 */
	Global VarGlobal;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Request code that onRequestPermissionsResult checks before it reads the grant results.
	 */
	public static final int MULTIPLE_PERMISSIONS = 10;
	/**
	 * isGPS means location permission is held; isGPSEnabled means the chosen provider was on at
	 * the last check.
	 */
	boolean isGPS, isGPSEnabled;
	/**
	 * True only after initMap has built the map; every use of map or mapController in the update
	 * paths is guarded by it.
	 */
	boolean isMap;
	/**
	 * Counts timer ticks; the second tick centres the map once, and GPS status handling starts
	 * from that tick.
	 */
	int Counter = 0;
    /**
     * True while the user drags the slider, so updateManuell does not set the progress the finger
     * is moving.
     */
    boolean isSliding = false;
	/**
	 * isIntent marks a switch to one of this app's own screens, so onPause keeps location updates
	 * and onResume reselects the provider and tile source. isTimeDirect makes the slider listener
	 * keep the stored calendar instead of the slider value. isAuswahlPLZ and isAuswahlGPS select
	 * stored coordinates or the GPS fix.
	 */
	boolean isIntent, isTimeDirect, isAuswahlPLZ = true, isAuswahlGPS;

    /**
     * Navigation drawer; onBackPressed closes it first and onSaveInstanceState saves its state.
     */
    public Drawer result = null;

    //Volley - für Online Anfragen:
    public RequestQueue queue;

    /**
     * Permissions that checkPermissions requests together under MULTIPLE_PERMISSIONS.
     */
    String[] permissions= new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each feature starts from the permission already held; the results, if the request was
        // not cancelled, override it for the permissions they list.
        int locationPermissionCount = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        int storagePermissionCount = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        if (requestCode == MULTIPLE_PERMISSIONS && grantResults.length>0) {
            for(int i=0;i<permissions.length;i++){
                if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.e("msg", "ACCESS_FINE_LOCATION not granted!");
                        locationPermissionCount = 0;
                    }else {
                        Log.e("msg", "ACCESS_FINE_LOCATION granted");
                        locationPermissionCount = 1;}}
                if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.e("msg", "WRITE_EXTERNAL_STORAGE not granted!");
                        storagePermissionCount = 0;
                    }
                    else {
                        Log.e("msg", "WRITE_EXTERNAL_STORAGE granted");
                        storagePermissionCount = 1;
                    }}}}

        // The map is only built once storage access is granted; without it isMap stays false and
        // the map code is skipped.
        if (storagePermissionCount!=0) {
            isMap = true;
            initMap();
        }
        else {isMap = false;}

        // Location permission decides whether the GPS row and icons react to taps.
        if (locationPermissionCount!=0) {
            isGPS = true;
            rowGPS.setClickable(true);
            imgNotGPS.setClickable(true);
            imgGPSoff.setClickable(true);
            imgGPSon.setClickable(true);
        }
        else {
            isGPS  = false;
            rowGPS.setClickable(false);
            imgNotGPS.setClickable(false);
            imgGPSoff.setClickable(false);
            imgGPSon.setClickable(false);
            txtGPS.setText("Berechtigung für Standortbestimmung verweigert!");
        }

        String errMsg = "";
        // The message names exactly the denied permissions: both, storage only or location only.
        if (!isMap && !isGPS) {
            errMsg = "Du hast die Berechtigung für den Zugriff auf den Speicher und"+
                    " für die Standortbestimmung verweigert.\nSomit kann leider weder die Karte angezeigt"+
                    " noch dein Standort ermittelt werden.\n\n" +
                    "Um die App optimal nutzen zu können, kannst du beim nächsten Start die Berechtigungen ändern";
        }
        else if (!isMap) {
            errMsg = "Du hast die Berechtigung für den Zugriff auf den Speicher verweigert.\n" +
                    "Somit kann die Karte leider nicht angezeigt werden.\n\n" +
                    "Um die App optimal nutzen zu können, kannst du beim nächsten Start die Berechtigung ändern";
        }
        else if (!isGPS) {
            errMsg = "Du hast die Berechtigung für die Bestimmung deines Standortes verweigert.\n" +
                    "Somit kann deine Position leider nicht bestimmt werden.\n\n" +
                    "Um die App optimal nutzen zu können, kannst du beim nächsten Start die Berechtigung ändern.";
        }

        // The dialog only shows when at least one permission is missing, so errMsg is never shown
        // empty.
        if (!isMap || !isGPS) {
            new AlertDialog.Builder(this)
                    .setTitle("Fehlende Berechtigung!")
                    .setMessage(errMsg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }

    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones, for example only storage when location is held, and returns false;
     * the outcome then arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);}}
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;}
        return true;
    }






    @Override
    protected void onStart() {
        super.onStart();

    }





	/**
	 * Runs on the UI thread once a second, by way of TimerMethod, because it changes views.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// Any exception is caught and printed so that one bad tick does not end the activity.
			try {

				Counter += 1;
				// Counter only equals 2 once per activity instance, so this centring on the stored
				// location happens a single time.
				if (Counter == 2) {
					startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                    if (isMap) {
                        mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
                        mapController.setCenter(startPoint);
                    }
				}
				if (Counter >= 2) {
					// The GPS branch needs both the provider switched on and location permission;
					// failing either drops into the no-GPS branch.
					if ((locationManager.isProviderEnabled(provider)) && (isGPS)) {
						//GPS EINGESCHALTET:
						rowGPS.setClickable(false);
						imgNotGPS.setVisibility(View.GONE);
						VarGlobal.setIsNmea(true);
						isGPSEnabled = true;

						txtGPS.setText(VarGlobal.getNmeaLat() + "° | " + VarGlobal.getNmeaLon() + "°");

						// With both coordinate strings empty the text reads "° | °", five
						// characters, so six or fewer means no fix has arrived yet and a spinner
						// is shown.
						if (txtGPS.getText().toString().length() <= 6) {
							if (VarGlobal.getisHoheGenauigkeit() == false) {
								txtGPSStatus.setText("Standort wird gesucht...");
							} else {
								txtGPSStatus.setText("Warten auf GPS-Daten...");
							}
							progGPS.setVisibility(View.VISIBLE);
							imgGPSon.setVisibility(View.GONE);
							imgGPSoff.setVisibility(View.GONE);

						} else {
							txtGPSStatus.setText("Meinen Standort verwenden");
							progGPS.setVisibility(View.GONE);
							// In stored-location mode the GPS icon shows as off; in GPS mode it
							// shows as on and the map follows the fix.
							if (isAuswahlPLZ) {
								imgGPSon.setVisibility(View.GONE);
								imgGPSoff.setVisibility(View.VISIBLE);
							} else {
								imgGPSon.setVisibility(View.VISIBLE);
								imgGPSoff.setVisibility(View.GONE);
								// In GPS mode the map, if there is one, follows the latest fix on every tick.
								startPoint = new GeoPoint(VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl());
								if (isMap) {mapController.setCenter(startPoint);}
							}
						}
					} else {
						//KEIN GPS:
						if (isGPS) {
							txtGPSStatus.setText("Standortsuche jetzt aktivieren");
							txtGPS.setText("Standortsuche ist nicht aktiviert!");
							rowGPS.setClickable(true);
							imgNotGPS.setClickable(true);
						} else {
							rowGPS.setClickable(false);
							imgNotGPS.setClickable(false);
						}
						// Without a usable provider the screen is forced back to stored-location
						// mode and the Global fix flag is cleared.
						imgGPSon.setVisibility(View.GONE);
						imgGPSoff.setVisibility(View.GONE);
						imgPLZORTon.setVisibility(View.VISIBLE);
						imgPLZORToff.setVisibility(View.GONE);
						progGPS.setVisibility(View.GONE);
						rowStandort.setClickable(true);
						imgNotGPS.setVisibility(View.VISIBLE);
						isAuswahlPLZ = true;
						isAuswahlGPS = false;
						VarGlobal.setIsNmea(false);
						isGPSEnabled = false;
					}
				}

				// Automatic mode recomputes everything for the current time on every tick.
				if (VarGlobal.getIsAutomatik()) {
					updateLive();
				}} catch (Exception e) {e.printStackTrace();}}};

	/**
	 * Builds the map in code, places it in layKarte, and then removes and re-adds the compass,
	 * ray, sun and label views so that they lie above the map. It also installs the delayed map
	 * listener and restarts the tick timer.
	 */
	private void initMap() {
        // Tile servers receive the app's package name as user agent.
        Configuration.getInstance().setUserAgentValue(this.context.getPackageName());
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layKarte);
        map  = new MapView(this);
        // Zoom limits come from the same tile source, so the map cannot be zoomed past what that
        // source serves.
        map.setTileSource(MapTileSources.getTileSource(VarGlobal.getMapTileSource()));
        map.setMaxZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMaximumZoomLevel());
        map.setMinZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel());
        MapView.LayoutParams lp = new  MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, null, 0, 0,0);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        map.setMultiTouchControls(true);
		// A hidden map also stops loading tiles over the network.
		map.setUseDataConnection(VarGlobal.getIsKarteSichtbar());
		mapController =  map.getController();
		if (VarGlobal.getIsKarteSichtbar()) {
			map.setVisibility(View.VISIBLE);}
		else {map.setVisibility(View.INVISIBLE);}
        // The first centre follows the current mode: stored coordinates or the latest GPS fix.
        if (isAuswahlPLZ) {
            startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());}
        else {
            startPoint = new GeoPoint(VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl());}
		mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
		mapController.setCenter(startPoint);
		// Compass overlay added on top of the tiles and enabled at once.
		CompassOverlay mCompassOverlay = new CompassOverlay(this, map);
		mCompassOverlay.enableCompass();
		map.getOverlays().add(mCompassOverlay);
		map.invalidate();
		rl.addView(map, lp);
		imgKompass.invalidate();
		// Removing and adding again moves each view to the end of the child list, so it draws
		// after, and therefore above, the map added just before.
		rl.removeView(imgKompass);
		rl.addView(imgKompass);
		imgStrahl.invalidate();
		rl.removeView(imgStrahl);
		rl.addView(imgStrahl);
		imgSonne.invalidate();
		rl.removeView(imgSonne);
		rl.addView(imgSonne);
		txtSlider.invalidate();
		rl.removeView(txtSlider);
		rl.addView(txtSlider);
		txtTimeZone.invalidate();
		rl.removeView(txtTimeZone);
		rl.addView(txtTimeZone);
		// DelayedMapListener forwards an event only after the map has been still for 3000 ms, so a
		// fling or pinch causes one update rather than many.
		map.addMapListener(new DelayedMapListener(new MapListener() {
            // A zoom adopts the map centre and zoom as the stored location and starts a reverse
            // lookup for its name.
            public boolean onZoom(final ZoomEvent event) {
                VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                VarGlobal.setStandortLon(map.getMapCenter().getLongitude());
                VarGlobal.setMapZoom((int) map.getZoomLevelDouble());
                SucheStarten(VarGlobal.getStandortLat() + "", VarGlobal.getStandortLon() + "", VarGlobal.getMapZoom() + "", false);
                return true;
            }
            // A scroll always stores the zoom; what happens to the location depends on the mode.
            public boolean onScroll(final ScrollEvent event) {
                VarGlobal.setMapZoom((int) map.getZoomLevelDouble());

                //Ohne GPS:///////////////////////////////////////////
                if (isAuswahlPLZ) {
                    // In stored mode the map centre becomes the location, the values are
                    // recomputed for live or manual time, and the place name is looked up.
                    VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                    VarGlobal.setStandortLon(map.getMapCenter().getLongitude());
                    if (chkAuto.isChecked()) {
                        updateLive();
                    } else {
                        updateManuell(VarGlobal.getCalAktuell().getTime());
                    }
                    SucheStarten(VarGlobal.getStandortLat() + "", VarGlobal.getStandortLon() + "", VarGlobal.getMapZoom() + "", false);
                }
                else if (isGPSEnabled) {
                    //GPS:://////////////////////////////////////////
                    double dblDistance = Distance(VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude());
                    //Ermittle Distanz zwischen Karte und GPS!
                    if (dblDistance > 20) {
                        // In GPS mode the centre is only adopted when Distance puts it more than
                        // 20 m from the stored location; for example a shift of 0.001° in latitude
                        // is about 111 m and counts.
                        VarGlobal.setStandortLat(map.getMapCenter().getLatitude());
                        VarGlobal.setStandortLon(map.getMapCenter().getLongitude());
                        if (chkAuto.isChecked()) {
                            updateLive();
                        } else {
                            updateManuell(VarGlobal.getCalAktuell().getTime());
                        }
                        SucheStarten(VarGlobal.getStandortLat() + "", VarGlobal.getStandortLon() + "", VarGlobal.getMapZoom() + "", false);
                    }
                }
                // The zone is looked up again after any scroll, because the centre may have
                // crossed into another zone.
                TimeZoneFinden();
                return true;
            }
        }, 3000));
		// The timer that onCreate started is replaced by this one, which onDestroy cancels.
		myTimer.cancel();
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 0, 1000); }

	/**
	 * Loads osmdroid settings, Volley, stored preferences and views, wires all handlers, starts
	 * the tick timer and, if permissions are already held, builds the map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // osmdroid reads its configuration before any map view is created.
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));

		setContentView(R.layout.activity_main);


		// Init Volley RequestQueue
		MyVolley.init(getApplicationContext());

		// Both stay false until permissions are confirmed below or in onRequestPermissionsResult.
		isMap = false; isGPS = false;

		database = new DBAdapter(this);
		// Works only if Global is the application class, since the cast is made on the application
		// context.
		VarGlobal = ((Global) getApplicationContext());

		//Nutzerdaten laden:
		prefs = getPreferences(Context.MODE_PRIVATE);
		// Coordinates are stored as strings by onPause and parsed back here; the second arguments
		// are the values used on first start.
		VarGlobal.setStandortLat(Double.parseDouble(prefs.getString("STANDORTLAT", "40.17887")));
		VarGlobal.setStandortLon(Double.parseDouble(prefs.getString("STANDORTLON", "-3.51563")));
		VarGlobal.setStandortName(prefs.getString("STANDORTNAME", "Chinchon, 28370 Madrid, Spain"));
		VarGlobal.setIsTZstandort(prefs.getBoolean("ISTZSTANDORT", true));
		VarGlobal.setMapZoom(prefs.getInt("MAPZOOM", 3));
		VarGlobal.setIsKarteSichtbar(prefs.getBoolean("KARTESICHTBAR", true));
		VarGlobal.setisHoheGenauigkeit(prefs.getBoolean("STANDORTGENAUIGKEIT", false));
		VarGlobal.setObjekthoehe(prefs.getInt("OBJEKTHOEHE", 10));
		VarGlobal.setMapTileSource(prefs.getInt("MAPTILESOURCE", 3));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sonnenverlauf");

        //NAV DRAWER ******************************************************************************
        //Create the drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withRootView(R.id.drawer_container)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Standort festlegen").withIcon(FontAwesome.Icon.faw_map_marker),
                        new PrimaryDrawerItem().withName("Meine Standorte").withIcon(FontAwesome.Icon.faw_heart),
                        new PrimaryDrawerItem().withName("Datum/Uhrzeit festlegen").withIcon(FontAwesome.Icon.faw_calendar),
                        new PrimaryDrawerItem().withName("Einstellungen").withIcon(FontAwesome.Icon.faw_cogs),

                        new SectionDrawerItem().withName("APP"),

                        new PrimaryDrawerItem().withName("Bewerten").withIcon(FontAwesome.Icon.faw_star),
                        new PrimaryDrawerItem().withName("Teilen").withIcon(FontAwesome.Icon.faw_share),
                        new PrimaryDrawerItem().withName("Spenden").withIcon(FontAwesome.Icon.faw_paypal),
                        new PrimaryDrawerItem().withName("Install App 'Mondverlauf'").withIcon(FontAwesome.Icon.faw_android),

                        new SecondaryDrawerItem().withName("Info").withIcon(FontAwesome.Icon.faw_info)

                ) // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Handles the drawer by position: 0 to 3 are location, saved locations,
                        // date and settings; 4 is the section header and is not handled; 5 to 9
                        // are rate, share, donate, the other app and info.
                        if (drawerItem instanceof Nameable) {
                            if (position == 0) {
                                Intent intent = new Intent(MainActivity.this, StandortActivity.class);
                                startActivity(intent);
                            }
                            if (position == 1) {

                                Intent intent = new Intent(MainActivity.this, MyStandorteActivity.class);
                                startActivity(intent);
                            }
                            // Opening the date screen turns off automatic mode and passes on
                            // whether manual mode was already active before.
                            if (position == 2) {
                                boolean isManuell = !VarGlobal.getIsAutomatik();
                                chkAuto.setChecked(false);
                                VarGlobal.setIsAutomatik(false);
                                isIntent = true;
                                isSliding = false;
                                isTimeDirect = true;
                                Intent intent = new Intent(MainActivity.this, DatumActivity.class);
                                intent.putExtra("isManuell", isManuell);
                                startActivity(intent);
                            }
                            if (position == 3) {
                                isIntent = true;
                                Intent intent = new Intent(MainActivity.this, EinstellungenActivity.class);
                                startActivity(intent);
                            }
                            if (position == 5) {
                                Uri uri = Uri.parse("market://details?id=de.th.sonnenverlauf.sonnenverlauf");
                                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(shareIntent);
                            }
                            if (position == 6) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sonnenverlauf");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        "\nIch möchte Dir diese Anwendung empfehlen.\n\n" +
                                                "Link:\nhttps://play.google.com/store/apps/details?id=de.th.sonnenverlauf.sonnenverlauf \n\n");
                                startActivity(Intent.createChooser(shareIntent, "APP Teilen mit..."));
                            }
                            if (position == 7) {
                                donatePayPal();
                            }
                            if (position == 8) {
                                Uri uri = Uri.parse("market://details?id=de.th.mondverlauf");
                                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(shareIntent);
                            }
                            if (position == 9) {
                                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                                startActivity(intent);
                            }

                        }
                        // Returns false, so the drawer's own click handling is not consumed.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withSelectedItem(-1)
                .build();



		imgStrahl = (ImageView) findViewById(R.id.imgStrahl);
		imgKompass = (ImageView) findViewById(R.id.imgKompass);
		imgGPSoff = (ImageView) findViewById(R.id.imgGPSoff);
		imgGPSon = (ImageView) findViewById(R.id.imgGPSon);
		imgPLZORToff = (ImageView) findViewById(R.id.imgPLZORToff);
		imgPLZORTon = (ImageView) findViewById(R.id.imgPLZORTon);
		imgNotGPS = (ImageView) findViewById(R.id.imgNotGPS);
		// Opens the system location settings, but only while the provider is off.
		imgNotGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isGPSEnabled) {
					Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(i);
				}}});
		// Starting icons show stored-location mode, matching isAuswahlPLZ = true.
		imgGPSoff.setVisibility(View.VISIBLE);
		imgGPSon.setVisibility(View.INVISIBLE);
		imgPLZORToff.setVisibility(View.INVISIBLE);
		imgPLZORTon.setVisibility(View.VISIBLE);
        // Created before the first tick can call TimeZoneFinden or an update method.
        tzMapper = new TimezoneMapper55km();
        SunCalc = new Mondverlauf();
		txtHorizontalwinkel = (TextView) findViewById(R.id.txtHorizontalwinkel);
		txtSonnenhoehenwinkel = (TextView) findViewById(R.id.txtSonnenhoehenwinkel);
		txtSchattenlaenge = (TextView) findViewById(R.id.txtSchattenlaenge);
		txtSonnenaufgang = (TextView) findViewById(R.id.txtSonnenaufgang);
		txtSonnenhoechststand = (TextView) findViewById(R.id.txtSonnenhoechststand);
		txtSonnenuntergang = (TextView) findViewById(R.id.txtSonnenuntergang);

		txtAufgang = (TextView) findViewById(R.id.txtBez4);
		txtZenit = (TextView) findViewById(R.id.txtBez5);
		txtUntergang = (TextView) findViewById(R.id.txtBez6);


		txtStandortName = (TextView) findViewById(R.id.txtStandort);
		txtDatum = (TextView) findViewById(R.id.txtDatum);
		txtSlider = (TextView) findViewById(R.id.txtSlider);
		txtTimeZone = (TextView) findViewById(R.id.txtTimeZone);
		txtGPSStatus = (TextView) findViewById(R.id.txtGPSStatus);
		txtGPS = (TextView) findViewById(R.id.txtGPS);

		Slider = (SeekBar) findViewById(R.id.seekBar);
		progGPS = (ProgressBar) findViewById(R.id.progGPS);
		imgSonne = (ImageView) findViewById(R.id.imgSonne);

		// Only a five-character text such as "06:42" is taken as a time; other content is ignored
		// and setTime is not called.
		txtSonnenaufgang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtSonnenaufgang.getText().toString().length() == 5) {
					setTime(txtSonnenaufgang.getText().toString());
                    Toast.makeText(getBaseContext(), "Auf Sonnenaufgang gesetzt.", Toast.LENGTH_SHORT).show();
				}}});

		txtAufgang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtSonnenaufgang.getText().toString().length() == 5) {
					setTime(txtSonnenaufgang.getText().toString());
                    Toast.makeText(getBaseContext(), "Auf Sonnenaufgang gesetzt.", Toast.LENGTH_SHORT).show();
				}}});

		txtSonnenhoechststand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtSonnenhoechststand.getText().toString().length() == 5) {
					setTime(txtSonnenhoechststand.getText().toString());
                    Toast.makeText(getBaseContext(), "Auf Sonnenhöchststand gesetzt.", Toast.LENGTH_SHORT).show();
				}}});

		txtZenit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtSonnenhoechststand.getText().toString().length() == 5) {
					setTime(txtSonnenhoechststand.getText().toString());
                    Toast.makeText(getBaseContext(), "Auf Sonnenhöchststand gesetzt.", Toast.LENGTH_SHORT).show();
				}}});




		txtSonnenuntergang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtSonnenuntergang.getText().toString().length() == 5) {
					setTime(txtSonnenuntergang.getText().toString());
                    Toast.makeText(getBaseContext(), "Auf Sonnenuntergang gesetzt.", Toast.LENGTH_SHORT).show();
				}}});

		txtUntergang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtSonnenuntergang.getText().toString().length() == 5) {
					setTime(txtSonnenuntergang.getText().toString());
                    Toast.makeText(getBaseContext(), "Auf Sonnenuntergang gesetzt.", Toast.LENGTH_SHORT).show();
				}}});










		txtStandortName.setText(VarGlobal.getStandortName());
		txtSlider.setVisibility(View.INVISIBLE);
		progGPS.setVisibility(View.GONE);


		// Switches to GPS mode only when the provider is on, a fix is flagged in Global and
		// imgNotGPS is not enabled; the zone and, in manual mode, the values are then recomputed
		// for the fix.
		imgPLZORTon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((isGPSEnabled) && (VarGlobal.getIsNmea()) && (!imgNotGPS.isEnabled())) {
					imgGPSoff.setVisibility(View.GONE);
					imgGPSon.setVisibility(View.VISIBLE);
					imgPLZORToff.setVisibility(View.VISIBLE);
					imgPLZORTon.setVisibility(View.GONE);
					isAuswahlPLZ = false;
					isAuswahlGPS = true;
					rowStandort.setClickable(false);
					TimeZoneFinden();
					if (!VarGlobal.getIsAutomatik()) {
						updateManuell(VarGlobal.getCalAktuell().getTime());
					}}}});

		// Back to stored-location mode, which needs the map; a stored zoom of 0 or less falls back
		// to zoom 14.
		imgPLZORToff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((isGPSEnabled) && (VarGlobal.getIsNmea()) &&(mapController!=null)) {
					imgGPSoff.setVisibility(View.VISIBLE);
					imgGPSon.setVisibility(View.GONE);
					imgPLZORToff.setVisibility(View.GONE);
					imgPLZORTon.setVisibility(View.VISIBLE);
					isAuswahlPLZ = true;
					isAuswahlGPS = false;
					rowStandort.setClickable(true);
					startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
                    if (VarGlobal.getMapZoom()>0) {mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));}
					else {mapController.setZoom(14.0);}
                    mapController.setCenter(startPoint);
					TimeZoneFinden();
					if (!VarGlobal.getIsAutomatik()) {
						updateManuell(VarGlobal.getCalAktuell().getTime());
					}}}});

		// Same switch back to stored mode as imgPLZORToff, without the GPS checks.
		imgGPSon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mapController!=null) {
					imgGPSoff.setVisibility(View.VISIBLE);
					imgGPSon.setVisibility(View.GONE);
					imgPLZORToff.setVisibility(View.GONE);
					imgPLZORTon.setVisibility(View.VISIBLE);
					isAuswahlPLZ = true;
					isAuswahlGPS = false;
					rowStandort.setClickable(true);
					startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());
					if (VarGlobal.getMapZoom()>0) {mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));}
					else {mapController.setZoom(14.0);}
					mapController.setCenter(startPoint);
					TimeZoneFinden();
					if (!VarGlobal.getIsAutomatik()) {
						updateManuell(VarGlobal.getCalAktuell().getTime());
					}}}});

		// Switches to GPS mode with no further checks; whether it can be tapped is set by the
		// permission handling.
		imgGPSoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgGPSoff.setVisibility(View.GONE);
				imgGPSon.setVisibility(View.VISIBLE);
				imgPLZORToff.setVisibility(View.VISIBLE);
				imgPLZORTon.setVisibility(View.GONE);
				isAuswahlPLZ = false;
				isAuswahlGPS = true;
				rowStandort.setClickable(false);
				TimeZoneFinden();
				if (!VarGlobal.getIsAutomatik()) {
					updateManuell(VarGlobal.getCalAktuell().getTime());
				}}});

        // The provider depends on the accuracy setting; onResume repeats this choice after
        // returning from settings.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Getting where information from the location provider
		if(VarGlobal.getisHoheGenauigkeit()) {
			provider = LocationManager.GPS_PROVIDER;
		} else {
			provider = LocationManager.NETWORK_PROVIDER;
		}
        // Initial provider state is mirrored into Global for the other screens.
        isGPSEnabled = locationManager.isProviderEnabled(provider);

		if (isGPSEnabled) {VarGlobal.setIsGPSenabled(true);}
		else {VarGlobal.setIsGPSenabled(false);}

		Slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progressChanged = 0;
			String progressTime = "00:00";
			// Runs only in manual mode, because automatic mode sets the progress itself each
			// second.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				if (VarGlobal.getIsAutomatik()==false) {
					// Each step is 15 minutes: progress 34 gives 30600 s, formatted "08:30:00", so
					// the split yields hour 8 and minute 30 on the stored date.
					progressChanged = progress * 15 * 60;
					progressTime = getDurationString(progressChanged);
					txtSlider.setText(progressTime);
					String[] arrTime = progressTime.split(":");
					Calendar calCustom = Calendar.getInstance();
					calCustom.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH),
							VarGlobal.getCalAktuell().get(Calendar.DAY_OF_MONTH),
							Integer.parseInt(arrTime[0]), Integer.parseInt(arrTime[1]), 0);
					// With isTimeDirect set, an exact time (for example 06:42 from a tapped
					// sunrise) is kept instead of being rounded down to the slider's quarter hour.
					if (isTimeDirect) { updateManuell(VarGlobal.getCalAktuell().getTime());}
					else {updateManuell(calCustom.getTime());}
				}}
			// Starting a drag leaves automatic mode and clears isTimeDirect so the slider value
			// wins.
			public void onStartTrackingTouch(SeekBar seekBar) {
                isTimeDirect = false;
                isSliding = true;
                chkAuto.setChecked(false);
				VarGlobal.setIsAutomatik(false);
				txtSlider.setVisibility(View.VISIBLE);
			}public void onStopTrackingTouch(SeekBar seekBar) {
                isSliding = false;
				txtSlider.setVisibility(View.INVISIBLE);
			}});

		chkAuto = (CheckBox) findViewById(R.id.chkAuto);
		// Toggles automatic mode in Global; the next tick then follows the current time or stops
		// doing so.
		chkAuto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					VarGlobal.setIsAutomatik(true);
				} else {
					VarGlobal.setIsAutomatik(false);
				}
				TimeZoneFinden();
			}});

		// Not clickable until the permission outcome is known.
		rowGPS = (TableRow) findViewById(R.id.RowGPS);
		rowGPS.setClickable(false);
		rowGPS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isGPSEnabled) {
					Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(i);
				}
			}
		});

		rowStandort = (TableRow) findViewById(R.id.RowStandOrt);
		rowStandort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isIntent = true;
				Intent intent = new Intent(getApplicationContext(), StandortActivity.class);
				startActivity(intent);
			}
		});

		// A long press shows the stored location's name and coordinates.
		rowStandort.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				MainActivity.this.showDialogStandort();
				return true;
			}
		});


		linLayoutDate = (LinearLayout) findViewById(R.id.layoutDate);
		// Same path as drawer item 2: manual mode, flags set, date screen opened.
		linLayoutDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isManuell = !VarGlobal.getIsAutomatik();
				chkAuto.setChecked(false);
				VarGlobal.setIsAutomatik(false);
                isIntent = true;
                isSliding = false;
				isTimeDirect = true;
				Intent intent = new Intent(getApplicationContext(), DatumActivity.class);
				intent.putExtra("isManuell", isManuell);
				startActivity(intent);
			}
		});

		// Automatic mode is switched on at every creation; it is not kept in preferences.
		VarGlobal.setIsAutomatik(true); //AUTO an

		// Ticks start at once and repeat every 1000 ms; initMap later swaps in a new timer.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();}
		}, 0, 1000);

		// The rating prompt needs 5 days since install and 5 launches, and can remind again after
		// 1 day.
		AppRate.with(this)
				.setInstallDays(5)
				.setLaunchTimes(5)
				.setRemindInterval(1)
				.setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
					@Override
					public void onClickButton(int which) {
						Log.d(MainActivity.class.getName(), Integer.toString(which));
					}
				})
				.monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);


		// With all permissions already held the map is built now; otherwise the request is pending
		// and onRequestPermissionsResult takes over.
		if (checkPermissions()) {
			rowGPS.setClickable(true);
			imgNotGPS.setClickable(true);
			imgGPSoff.setClickable(true);
			imgGPSon.setClickable(true);
			isMap = true;
			isGPS = true;
            initMap();
		} else {
			rowGPS.setClickable(false);
			imgNotGPS.setClickable(false);
			imgGPSoff.setClickable(false);
			imgGPSon.setClickable(false);
			txtGPS.setText("Zugriff auf Standort verweigert!");
			isMap = false;
			isGPS = false;
		}

	}
	
	/**
	 * Jumps to a "HH:mm" time on the stored date in manual mode; isTimeDirect keeps the exact
	 * minute. For example "06:42" becomes 06:42:00, and a text that cannot be parsed shows the
	 * exception in a toast.
	 */
	@SuppressWarnings("deprecation")
	private void setTime(String Time) {
        try {
            isSliding = false;
            chkAuto.setChecked(false);
            VarGlobal.setIsAutomatik(false);
            isTimeDirect = true;
            String[] arrTime = Time.split(":");
            Calendar calCustom = Calendar.getInstance();
            calCustom.set(VarGlobal.getCalAktuell().get(Calendar.YEAR), VarGlobal.getCalAktuell().get(Calendar.MONTH),
                    VarGlobal.getCalAktuell().get(Calendar.DAY_OF_MONTH),
                    Integer.parseInt(arrTime[0]), Integer.parseInt(arrTime[1]), 0);
            updateManuell(calCustom.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), "Error: \n" + ex.toString(), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Looks up the zone for the active coordinates and stores its offset at the stored calendar's
	 * instant, daylight saving included, both in minutes and as a label. An offset of 19800000 ms
	 * is 5.5 h, giving "UTC+5.5" and 330 minutes; −3 h gives "UTC-3"; a zone ID that TimeZone does
	 * not know gives GMT and "UTC+0".
	 */
	@SuppressWarnings("deprecation")
	private void TimeZoneFinden() {
        // Zeitzone ermitteln: ////////////////////////////////////////////////////////////////////////////////////
        if (isAuswahlPLZ) {strTimeZone = tzMapper.latLngToTimezoneString(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());}
		else {strTimeZone = tzMapper.latLngToTimezoneString(VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl());}
        TimeZone tz = TimeZone.getTimeZone(strTimeZone);
        double offsetInMillis = tz.getOffset(VarGlobal.getCalAktuell().getTimeInMillis());
        double UTCLocaldiffHour = offsetInMillis / (1000 * 60 * 60);
        UTCLocaldiffMin = tz.getOffset(VarGlobal.getCalAktuell().getTimeInMillis()) / 60000;
        DecimalFormat dfm = new DecimalFormat("#0.0");
        DecimalFormat dfo = new DecimalFormat("#0");
        // Fractional offsets keep one decimal and whole ones none; the minus sign comes from the
        // formatter, so only the positive side adds "+".
        if (UTCLocaldiffHour < 0) {
            if (UTCLocaldiffHour-(int) UTCLocaldiffHour != 0) {
                strOffset = "UTC" + dfm.format(UTCLocaldiffHour);}
            else {strOffset = "UTC" + dfo.format(UTCLocaldiffHour);}}
        else {
            if (UTCLocaldiffHour-(int) UTCLocaldiffHour != 0) {
                strOffset = "UTC+" + dfm.format(UTCLocaldiffHour);}
            else {strOffset = "UTC+" + dfo.format(UTCLocaldiffHour);}}
        txtTimeZone.setText(strOffset);
    }
	
	/**
	 * Called on the timer's background thread; passes the tick on to the UI thread.
	 */
	private void TimerMethod(){
		this.runOnUiThread(Timer_Tick);}
	
	/**
	 * Great-circle distance in metres using the spherical law of cosines on a sphere of radius
	 * 6378.137 km. For example two points 0.001° of latitude apart on one meridian give about 111
	 * m.
	 */
	public double Distance(double StartLat, double StartLong, double EndLat, double EndLong){
		EndLat *= Math.PI / 180.0;
		StartLat *= Math.PI / 180.0;
		EndLong *= Math.PI / 180.0;
		StartLong *= Math.PI / 180.0;
		return Math.acos(Math.sin(EndLat) * Math.sin(StartLat) +
				Math.cos(EndLat) * Math.cos(StartLat) * Math.cos(EndLong - StartLong)) * 6378.137 * 1000.0;}
	
	/**
	 * Recomputes all values for the given moment. It stores the moment as the current calendar,
	 * moves the slider unless a drag is in progress, finds the zone, asks the calculator, and
	 * updates the texts, the sun icon and the ray.
	 */
	@SuppressWarnings("deprecation")
	private void updateManuell(Date date) {
		Calendar calAktuell =  Calendar.getInstance();
		Calendar calMitternacht = Calendar.getInstance();

		calAktuell.setTime(date);
		// Stored first, because TimeZoneFinden below reads this calendar to pick the offset for
		// this date.
		VarGlobal.setCalAktuell(calAktuell);

		int MonatAktuell = calAktuell.get(Calendar.MONTH);
		int JahrAktuell = calAktuell.get(Calendar.YEAR);
		int DayAktuell = calAktuell.get(Calendar.DAY_OF_MONTH);
		calMitternacht.set(JahrAktuell,MonatAktuell,DayAktuell,00,00,00);
		// Quarter hours since midnight, truncated by the integer division before the rounding:
		// 14:37 is 877 minutes, giving progress 58.
		int intAktuellMinuten = Math.round((calAktuell.getTimeInMillis()-calMitternacht.getTimeInMillis())/1000/15/60);

		if (isSliding == false) {Slider.setProgress(intAktuellMinuten);
		}

        DecimalFormat dfL = new DecimalFormat("#0.00");
        DecimalFormat dfm = new DecimalFormat("#0.0");
        DecimalFormat dfo = new DecimalFormat("#0");
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String strSchattenlaenge;
		TimeZoneFinden();

		// Four cases: stored or GPS coordinates, each with either the device zone's offset
		// (getUTCdiffMin) or the location zone's offset (UTCLocaldiffMin).
		if (isAuswahlPLZ) {
			if (VarGlobal.getIsTZstandort() == false) {
				SunCalc.getSunPosition(date, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), getUTCdiffMin(date));
			} else {
				SunCalc.getSunPosition(date, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), UTCLocaldiffMin);
            }
        } else {
			if (VarGlobal.getIsTZstandort() == false) {
				SunCalc.getSunPosition(date, VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl(), getUTCdiffMin(date));
			} else {
				SunCalc.getSunPosition(date, VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl(), UTCLocaldiffMin);
			}
        }

		double horizontalwinkelRad = SunCalc.SunAzimuth;
        double höhenwinkelRad = SunCalc.SunAltitude;

		// The displayed azimuth is the calculator's value in degrees plus 180.
		double horizontalwinkel_gerundet = horizontalwinkelRad*RadToDegree+180;
		double höhenwinkel_gerundet = höhenwinkelRad*RadToDegree;

		// A shadow is only given for altitudes of 0.01° or more; lower ones show "n/a". For a 10 m
		// object: at 45° it is "10.00m", at 5° 114.3 m gives "114.3m", and at 0.5° about 1146 m
		// gives "1146m".
		if (höhenwinkel_gerundet>=0.01) {
			double Schattenlaenge = (VarGlobal.getObjekthoehe()/Math.tan(SunCalc.SunAltitude));

			if (Schattenlaenge < 100) {
				strSchattenlaenge = dfL.format(Schattenlaenge)+"m";
			} else if (Schattenlaenge >= 1000) {
				strSchattenlaenge = dfo.format(Schattenlaenge)+"m";
			} else strSchattenlaenge = dfm.format(Schattenlaenge)+"m";
        } else strSchattenlaenge = "n/a";




		txtHorizontalwinkel.setText(dfL.format(horizontalwinkel_gerundet)+"°");
		txtSonnenhoehenwinkel.setText(dfL.format(höhenwinkel_gerundet)+"°");
		txtSchattenlaenge.setText(strSchattenlaenge);

		txtSonnenaufgang.setText(SunCalc.SunAufgang);
		txtSonnenhoechststand.setText(SunCalc.SunKulmination);
		txtSonnenuntergang.setText(SunCalc.SunUntergang);

		if (VarGlobal.getIsTZstandort() == false) {
			txtDatum.setText((dateFormat.format(date))+ getUTCdiff(date));
        }
		else {txtDatum.setText((dateFormat.format(date))+" "+strOffset);}
		//Timezoneinfo

		//Sonnengrafik laden:
		if (SunCalc.SunAltitude < -0.008) {
            // Below −0.008 rad the grey icon is used; the same threshold decides below whether the
            // ray is drawn.
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sun32grey));
        }
		else
		{imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sun32));
        }

		// The icon is placed on a circle around the map centre of radius r · cos(altitude), so a
		// higher sun sits nearer the centre. Direction a = azimuth + π/2 with screen y growing
		// downward: a raw azimuth of 0 (shown as 180°) puts the icon straight below the centre.
		if (isMap) {
			//Sonnengrafik setzen...
			double x = map.getX();
			double y = map.getY();
			double c1 = (double) map.getWidth() / 2;
			double c2 = (double) map.getHeight() / 2;
			// r is half the shorter map side minus the icon height. A 1000×800 map with a 64 px
			// icon gives r = 336, which at 60° altitude is 168 px from the centre.
			double r = (map.getHeight() <= map.getWidth()) ? (double) map.getHeight() / 2 - imgSonne.getHeight() : (double) map.getWidth() / 2 - imgSonne.getHeight();

			double a = SunCalc.SunAzimuth + Math.PI / 2; //Winkel in Rad

			// Subtracting half the icon height centres the image on the computed point.
			imgSonne.setX((float) (Math.cos(a) * r * Math.cos(SunCalc.SunAltitude) + c1 + x - imgSonne.getHeight() / 2.0)); // x-Position des Bildes berechnen
			imgSonne.setY((float) (Math.sin(a) * r * Math.cos(SunCalc.SunAltitude) + c2 + y - imgSonne.getHeight() / 2.0)); // y-Position des Bildes berechnen

            //Neu SonnenstrahlenWinkel:
            float radiusX = (float) (Math.cos(a) * r * Math.cos(SunCalc.SunAltitude) + c1 + x);
            float radiusY = (float) (Math.sin(a) * r * Math.cos(SunCalc.SunAltitude) + c2 + y);

            // Before layout the measured size is 0, and then no bitmap is created and the ray is
            // not redrawn.
            int height = map.getMeasuredHeight();
            int width = map.getMeasuredWidth();
            if (height > 0 && width > 0) {
                // A new transparent bitmap the size of the map holds a line from the map centre to
                // the sun position.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(13);
                paint.setAlpha(180);
                paint.setAntiAlias(true);
                int corX = (int) c1; // Sonnenmittelpunkt
                int corY = (int) c2;
                int radX = (int) radiusX;// Sonnenstrahlen X
                int radY = (int) radiusY; // Sonnenstrahlen Y
                canvas = new Canvas(bitmap);
                imgStrahl.setImageBitmap(bitmap);
                if (SunCalc.SunAltitude >=(0-0.008)) {
                    canvas.drawLine(corX, corY, radX, radY, paint);
                }
            }
        }
	}

	/**
	 * Works like updateManuell but for the present moment, and always sets the slider; it is
	 * called each second while automatic mode is on and after map moves.
	 */
	private void updateLive() {
		TimeZoneFinden();
		// The device zone is needed to convert the instant into the location's wall-clock time.
		TimeZone stdt = TimeZone.getDefault();
		Calendar calCustom = Calendar.getInstance();
		Calendar calAktuell =  Calendar.getInstance();
		Date date = new Date();

        //Zeitzone!
        if (VarGlobal.getIsTZstandort()) {
            // With location time chosen, the instant is shifted by location offset minus device
            // offset so that device-zone formatting shows the location's local time. A device at
            // UTC+1 and a location at UTC−5 give −300 − 60 minutes, a shift of −6 h.
            date.setTime(date.getTime() + UTCLocaldiffMin * 60 * 1000 - stdt.getOffset(date.getTime()));
        }

		calAktuell.setTime(date);
		VarGlobal.setCalAktuell(calAktuell);
        calCustom.set(calAktuell.get(Calendar.YEAR), calAktuell.get(Calendar.MONTH), calAktuell.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// Same quarter-hour count as in updateManuell, taken from the shifted time.
		int intAktuellMinuten = Math.round((calAktuell.getTimeInMillis()-calCustom.getTimeInMillis())/1000/15/60);
		Slider.setProgress(intAktuellMinuten);

        DecimalFormat dfL = new DecimalFormat("#0.00");
        DecimalFormat dfm = new DecimalFormat("#0.0");
        DecimalFormat dfo = new DecimalFormat("#0");
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String strSchattenlaenge;

		// Same four-way choice of coordinates and offset as in updateManuell.
		if (isAuswahlPLZ) {
			if (VarGlobal.getIsTZstandort() == false) {
				SunCalc.getSunPosition(date, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), getUTCdiffMin(date));
			} else {
				SunCalc.getSunPosition(date, VarGlobal.getStandortLat(), VarGlobal.getStandortLon(), UTCLocaldiffMin);
            }
        } else {
			if (VarGlobal.getIsTZstandort() == false) {
				SunCalc.getSunPosition(date, VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl(), getUTCdiffMin(date));
			} else {
				SunCalc.getSunPosition(date, VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl(), UTCLocaldiffMin);
            }
        }

		double horizontalwinkelRad = SunCalc.SunAzimuth;
        double höhenwinkelRad = SunCalc.SunAltitude;

		double horizontalwinkel_gerundet = horizontalwinkelRad*RadToDegree+180;
		double höhenwinkel_gerundet = höhenwinkelRad*RadToDegree;

		// Same shadow limits and formatting as in updateManuell.
		if (höhenwinkel_gerundet>=0.01) {
			double Schattenlaenge = (VarGlobal.getObjekthoehe()/Math.tan(SunCalc.SunAltitude));

            if (Schattenlaenge < 100) {
                strSchattenlaenge = dfL.format(Schattenlaenge)+"m";
            } else if (Schattenlaenge >= 1000) {
				strSchattenlaenge = dfo.format(Schattenlaenge)+"m";
			} else strSchattenlaenge = dfm.format(Schattenlaenge)+"m";
		} else strSchattenlaenge = "n/a";


		txtHorizontalwinkel.setText(dfL.format(horizontalwinkel_gerundet)+"°");
		txtSonnenhoehenwinkel.setText(dfL.format(höhenwinkel_gerundet)+"°");
		txtSchattenlaenge.setText(strSchattenlaenge);

		txtSonnenaufgang.setText(SunCalc.SunAufgang);
		txtSonnenhoechststand.setText(SunCalc.SunKulmination);
		txtSonnenuntergang.setText(SunCalc.SunUntergang);

		// With the device zone, the label shows the device offset; otherwise it shows the label
		// computed for the location.
		if (VarGlobal.getIsTZstandort() == false) {
			txtDatum.setText((dateFormat.format(date))+ getUTCdiff(date));
		}
		else {txtDatum.setText((dateFormat.format(date))+" "+strOffset);}	//Timezoneinfo

		//Sonnengrafik laden:
		if (SunCalc.SunAltitude < -0.008) {
            // Same −0.008 rad icon threshold as in updateManuell.
            imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sun32grey));
        }
		else
		{imgSonne.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sun32));
        }


		//Sonnengrafik setzen...
        double x,y,c1,c2,r,a;
        
        
        // Same placement of icon and ray as in updateManuell, skipped when no map exists.
        if (isMap) {
			x = map.getX();
			y = map.getY();
			c1 = (double) map.getWidth() / 2;
			c2 = (double) map.getHeight() / 2;
			r = (map.getHeight() <= map.getWidth()) ? (double) map.getHeight() / 2 - imgSonne.getHeight() : (double) map.getWidth() / 2 - imgSonne.getHeight();

			a = SunCalc.SunAzimuth + Math.PI / 2; //Winkel in Rad

			imgSonne.setX((float) (Math.cos(a) * r * Math.cos(SunCalc.SunAltitude) + c1 + x - imgSonne.getHeight() / 2.0)); // x-Position des Bildes berechnen
			imgSonne.setY((float) (Math.sin(a) * r * Math.cos(SunCalc.SunAltitude) + c2 + y - imgSonne.getHeight() / 2.0)); // y-Position des Bildes berechnen

            //Neu SonnenstrahlenWinkel:
            float radiusX = (float) (Math.cos(a) * r * Math.cos(SunCalc.SunAltitude) + c1 + x);
            float radiusY = (float) (Math.sin(a) * r * Math.cos(SunCalc.SunAltitude) + c2 + y);

            int height = map.getMeasuredHeight();
            int width = map.getMeasuredWidth();
            if (height > 0 && width > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(13);
                paint.setAlpha(180);
                paint.setAntiAlias(true);
                int corX = (int) c1; // Sonnenmittelpunkt
                int corY = (int) c2;
                int radX = (int) radiusX;// Sonnenstrahlen X
                int radY = (int) radiusY; // Sonnenstrahlen Y
                canvas = new Canvas(bitmap);
                imgStrahl.setImageBitmap(bitmap);
                if (SunCalc.SunAltitude >=(0-0.008)) {canvas.drawLine(corX, corY, radX, radY, paint);}
            }
        }




	} // updateLive Ende

    /**
     * Keeps each fix in Global twice: as text for display and as doubles for the calculation and
     * the map.
     */
    @Override
    public void onLocationChanged(Location location) {
        // The formatting uses the default locale, which may use a decimal comma, so commas become
        // dots: "48,137154" becomes "48.137154".
        String sLat = String.format("%.6f", location.getLatitude());
        VarGlobal.setNmeaLat(sLat.replace(",", "."));
        String sLon = String.format("%.6f", location.getLongitude());
        VarGlobal.setNmeaLon(sLon.replace(",", "."));
		txtGPS.setText(VarGlobal.getNmeaLat() + "° | " + VarGlobal.getNmeaLon() + "°");
		VarGlobal.setNmeaLatDbl(location.getLatitude());
		VarGlobal.setNmeaLonDbl(location.getLongitude());
    }

    /**
     * Provider changes are not handled here; Timer_Tick polls isProviderEnabled every second.
     */
    @Override
    public void onProviderDisabled(String arg0) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Read-only dialog with the stored location's name in bold and its coordinates; it cannot be
	 * cancelled from outside and closes with OK.
	 */
	public void showDialogStandort() {
		LayoutInflater inflaterSTANDORT = LayoutInflater.from(this);
		View promptsView_Standort = inflaterSTANDORT.inflate(R.layout.dialog_standort, null);
		AlertDialog.Builder alertDialogBuilderSTANDORT = new AlertDialog.Builder(this);
		alertDialogBuilderSTANDORT.setView(promptsView_Standort);

		TextView txtStandortDialog = (TextView) promptsView_Standort.findViewById(R.id.txtStandortDialog);
		txtStandortDialog.setText(Html.fromHtml("<strong>"+ VarGlobal.getStandortName()+"</strong>"+"<br><br> Latitude: "
												+"<strong>"+ VarGlobal.getStandortLat()+"</strong>"+"<br> Longitude: "+
												"<strong>"+ VarGlobal.getStandortLon()+"</strong>"), TextView.BufferType.SPANNABLE);

		alertDialogBuilderSTANDORT.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();}});
		AlertDialog alertDialogSTANDORT = alertDialogBuilderSTANDORT.create();
		alertDialogSTANDORT.show();}


	/**
	 * Splits seconds into hours, minutes and seconds: 30600 gives "08:30:00".
	 */
	private String getDurationString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(secs);}

	/**
	 * Pads 0 to 9 with a leading zero, for example 7 gives "07"; 10 and above are returned as they
	 * are.
	 */
	private String twoDigitString(int number) {
		if (number == 0) {return "00";}
		if (number / 10 == 0) {return "0" + String.valueOf(number);}return String.valueOf(number);}

	/**
	 * Device-zone label in whole hours: the raw offset divided down to hours, plus 1 during
	 * daylight saving. A UTC+1 zone in summer gives " UTC+2"; a 5.5 h zone truncates to " UTC+5".
	 */
	private String getUTCdiff(Date targetDate) {
		TimeZone tz = TimeZone.getDefault();
		int offset_hr = 0;
		if (tz.inDaylightTime(targetDate) == true) {
			offset_hr = tz.getRawOffset() / 1000 / 60 / 60 + 1;
		} else {
			offset_hr = tz.getRawOffset() / 1000 / 60 / 60;
        }

        if (offset_hr > 0) return " UTC+" + offset_hr;
		else if (offset_hr < 0) return " UTC" + offset_hr;
		else
		return "UTC";}

	/**
	 * Device-zone offset in minutes with 60 added during daylight saving, for example 330 for a
	 * 5:30 zone with no daylight saving.
	 */
	private int getUTCdiffMin(Date targetDate) {
		TimeZone tz = TimeZone.getDefault();
		int offset_Min= tz.getRawOffset() / 1000 / 60;
		if (tz.inDaylightTime(targetDate) == true) {
			offset_Min+=60;

        }
		return offset_Min;}

    /**
     * Sends a reverse-geocoding request to Nominatim for the given point. The reply goes to
     * parseXML, and the flag chooses whether the result fills the main location label or the save
     * dialog's name field.
     */
    private void SucheStarten(String strLat, String strLon, String strZoom, final boolean isAbfrageMitGPS) {

        // The zoom sent is limited to the range 1 to 18: 20 becomes "18" here and 0 becomes "1" in
        // the URL.
        if (Integer.parseInt(strZoom)>18) {strZoom = "18";}

        String strURL = "https://nominatim.openstreetmap.org/reverse?format=xml&lat="+strLat+"&lon="+strLon+"&zoom="+ (((Integer.parseInt(strZoom))<1) ? "1" : strZoom) + "&addressdetails=1&email=contact@mail.example";

        // Uses the shared Volley queue; onPause cancels everything still pending in it.
        queue = MyVolley.getRequestQueue();
        StringRequest GPSRequest = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseXML(response,isAbfrageMitGPS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed main lookup shows the error type and sets the name to "?"; a
                        // failed dialog lookup only writes "?" into the dialog field.
                        if (!isAbfrageMitGPS) {
                            String errorType = "";
                            if (error instanceof TimeoutError) errorType = "Network-Error: TimeOut";
                            else if (error instanceof NetworkError) errorType = "Network-Error: Network";
                            else if ((error instanceof ServerError) || (error instanceof AuthFailureError))
                                errorType = "Network-Error: Server";
                            else if (error instanceof ParseError) errorType = "Network-Error: Parse";
                            else {errorType = "Network-Error: Unknown";}

                            Toast.makeText(getApplicationContext(), errorType, Toast.LENGTH_LONG).show();
                            VarGlobal.setStandortName("?");
                            txtStandortName.setText(VarGlobal.getStandortName());
                        }
                        else {VarGlobal.setStandortNameGPS("?");
                            EditTxtStandort.setText(VarGlobal.getStandortNameGPS());
                        }
                    }
                });
        queue.add(GPSRequest);
    }


    /**
     * Builds a place name from the first addressparts element and writes it to the main label or
     * to the dialog field. Any parse failure, including a reply with no addressparts, where
     * item(0) is null, sets the matching target to "?".
     */
    private void parseXML(String xmlString, boolean isAbfrageMitGPS) throws Exception {
		try {

            // Replies of 10 characters or fewer are ignored and leave the name unchanged.
            if (xmlString.length() > 10) {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Entities in the server response are not expanded
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));

                Document doc = documentBuilder.parse(is);
                Element element = (Element) doc.getElementsByTagName("addressparts").item(0);

                Node n = element.getElementsByTagName("village").item(0);
                String village = "";
                if (n instanceof Element) {village = n.getTextContent();}
                Node n2 = element.getElementsByTagName("town").item(0);
                String town = "";
                if (n2 instanceof Element) {town = n2.getTextContent();}

                Node n3 = element.getElementsByTagName("city").item(0);
                String city = "";
                if (n3 instanceof Element) {city = n3.getTextContent();}

                Node n4 = element.getElementsByTagName("county").item(0);
                String county = "";
                if (n4 instanceof Element) {county = n4.getTextContent();}

                Node n5 = element.getElementsByTagName("country").item(0);
                String country = "";
                if (n5 instanceof Element) {country = n5.getTextContent();}

                Node n6 = element.getElementsByTagName("road").item(0);
                String road = "";
                if (n6 instanceof Element) {road = n6.getTextContent();}

                Node n7 = element.getElementsByTagName("postcode").item(0);
                String postcode = "";
                if (n7 instanceof Element) {postcode = n7.getTextContent();}

                Node n8 = element.getElementsByTagName("house_number").item(0);
                String housenumber = "";
                if (n8 instanceof Element) {housenumber = n8.getTextContent();}

                // Pattern "road number, postcode place, country": road R, number N, postcode P,
                // town T and country C give "R N, P T, C".
                String newLocation = "";
                if (!road.equals("")) {
                    if (!housenumber.equals("")) {newLocation = road + " " + housenumber + ", ";
                    } else {newLocation = road + ", ";}
                }
                if (!postcode.equals("")) {newLocation = newLocation + postcode + " ";}
                // Only the first non-empty of village, town, city and county is used, in that
                // order.
                if (!village.equals("")) {newLocation = newLocation + village;
                } else if (!town.equals("")) {newLocation = newLocation + town;
                } else if (!city.equals("")) {newLocation = newLocation + city;
                } else if (!county.equals("")) {newLocation = newLocation + county;}
                // The comma before the country is only added when something precedes it.
                if (!country.equals("")) {
                    if (!newLocation.equals("")) {newLocation = newLocation + ", " + country;
                    } else {newLocation = newLocation + country;}
                }

                if (!isAbfrageMitGPS) {
                    VarGlobal.setStandortName(newLocation);
                    txtStandortName.setText(newLocation);
                } else {
                    VarGlobal.setStandortNameGPS(newLocation);
                    EditTxtStandort.setText(newLocation);
                }
            }
        } catch (Exception e) {
            if (!isAbfrageMitGPS) {
                VarGlobal.setStandortName("?");
                txtStandortName.setText(VarGlobal.getStandortName());
            } else {
                VarGlobal.setStandortNameGPS("?");
                EditTxtStandort.setText(VarGlobal.getStandortNameGPS());
            }
            e.printStackTrace();}
    }

    /**
     * Builds a donation link with fixed item, language, currency and shipping parameters and opens
     * it in a browser; if no app can open it, nothing happens.
     */
    public void donatePayPal() {

        final String paypalId = "YOUR_PAYPAL_ID";

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.paypal.com")
                .path("cgi-bin/webscr");
        builder.appendQueryParameter("cmd", "_donations");
        builder.appendQueryParameter("business", paypalId);
        builder.appendQueryParameter("lc", "DE");
        builder.appendQueryParameter("item_name", "Spende fuer APP Sonnenverlauf");
        builder.appendQueryParameter("no_note", "0");
        builder.appendQueryParameter("no_shipping", "1");
        builder.appendQueryParameter("currency_code", "EUR");

        Uri payPalUri = builder.build();

        // Start your favourite browser
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, payPalUri);
        try{
            startActivity(viewIntent);
        }catch (ActivityNotFoundException anf){
        }
    }

    /**
     * Shows a dialog to save the active location under a name of at least three characters, with
     * date, coordinates, object height and zoom taken when it opens. In GPS mode the name is
     * filled in later by a lookup.
     */
    public void showDialogSaveStandort() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View promtsView = inflater.inflate(R.layout.dialog_save_standort, null);
        AlertDialog.Builder saveDialogBuilder = new AlertDialog.Builder(this);
        saveDialogBuilder.setView(promtsView);

        TextView txtStandortDialog = (TextView) promtsView.findViewById(R.id.txtStandortDialog);
        // Must be assigned before SucheStarten below, because the lookup's reply writes into this
        // field.
        EditTxtStandort = (TextView) promtsView.findViewById(R.id.EditTxtStandortDialog);
        EditTxtStandort.setHorizontallyScrolling(false);
        EditTxtStandort.setMaxLines(Integer.MAX_VALUE);


		Date aktuelleZeit = new Date();
		DateFormat dfD = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		// Up to six decimals and no leading zero for values below 1, so 48.1371541 gives
		// "48.137154" and 0.5 gives ".5".
		DecimalFormat dfLat = new DecimalFormat(".######");
		DiaDatum = dfD.format(aktuelleZeit);
		DiaLat = "0";
		DiaLon = "0";
		DiaObjekthoehe = VarGlobal.getObjekthoehe();
		DiaMapZoom = VarGlobal.getMapZoom();

		// Stored mode uses the stored name; GPS mode starts a lookup at zoom 18 and shows a
		// waiting text until the reply arrives.
		if (isAuswahlPLZ) {
            DiaStandortName = VarGlobal.getStandortName();
            DiaLat = dfLat.format(VarGlobal.getStandortLat());
            DiaLon = dfLat.format(VarGlobal.getStandortLon());
            EditTxtStandort.setText(DiaStandortName);
		} else {
			// The locale may format with commas, so the query below replaces them with dots.
			DiaLat = dfLat.format(VarGlobal.getNmeaLatDbl());
			DiaLon = dfLat.format(VarGlobal.getNmeaLonDbl());

            //Hole Standortname von OSM:
            SucheStarten(DiaLat.replace(",","."),DiaLon.replace(",","."),"18",true);

            EditTxtStandort.setText("Bitte warten ...");
        }

		txtStandortDialog.setText("Lat: " + DiaLat + "\nLon: " + DiaLon + "\n" + DiaDatum + "" +
                "\nObjekthöhe: " + DiaObjekthoehe + " m" + "\nMap Zoom: "+DiaMapZoom);



        // set dialog message
        saveDialogBuilder.setCancelable(false).setNegativeButton("Abbrechen",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
                    }}).setPositiveButton("Standort speichern",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}});
        final AlertDialog alertDialog1 = saveDialogBuilder.create();

        // show it
        alertDialog1.show();

        // The button's own listener is replaced after show(), so a name that is too short leaves
        // the dialog open instead of closing it.
        alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under three characters only a hint is shown; otherwise the row is inserted and
                // the dialog closes.
                if (EditTxtStandort.getText().toString().length() < 3) {
                    Toast.makeText(MainActivity.this, "Gebe bitte eine Bezeichnung für diesen Standort ein!", Toast.LENGTH_SHORT).show();}
                else {
                    database.open();
                    database.insert_DS(DiaDatum, DiaLat, DiaLon, EditTxtStandort.getText().toString(), DiaObjekthoehe, DiaMapZoom);
                    database.close();
                    alertDialog1.cancel();
                    Toast.makeText(MainActivity.this, "Der Standort wurde erfolgreich gespeichert.", Toast.LENGTH_SHORT).show();}
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles the selected toolbar item.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        switch (menuId) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Menu entry that opens the save-location dialog.
            case R.id.mnueAddStandort:
                showDialogSaveStandort();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Cancelling the timer stops the ticks that would keep touching this activity's views.
	 */
	@Override
	protected void onDestroy() {
		myTimer.cancel();
		Log.e("MainActivity:", "Timer beendet");
		super.onDestroy();
	}

    /**
     * Stops location updates unless a screen of this app is being opened, saves the shared
     * settings to preferences, and cancels pending lookups.
     */
    @Override
    protected void onPause() {
		if (!isIntent) {
			//Unregister Intent
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.removeUpdates(this);
			}
		}
		// Values are written under the same keys and types that onCreate reads them from.
		editor = prefs.edit();
        editor.putString("STANDORTLAT", "" + VarGlobal.getStandortLat());
        editor.putString("STANDORTLON", "" + VarGlobal.getStandortLon());
        editor.putString("STANDORTNAME", "" + VarGlobal.getStandortName());
        editor.putInt("OBJEKTHOEHE",VarGlobal.getObjekthoehe());
        editor.putBoolean("ISTZSTANDORT",VarGlobal.getIsTZstandort());
        editor.putInt("MAPZOOM",VarGlobal.getMapZoom());
        editor.putBoolean("KARTESICHTBAR",VarGlobal.getIsKarteSichtbar());
		editor.putBoolean("STANDORTGENAUIGKEIT",VarGlobal.getisHoheGenauigkeit());
		editor.putInt("MAPTILESOURCE",VarGlobal.getMapTileSource());
		// Commit the edits!
        editor.apply();
		// queue is only assigned by SucheStarten, so before the first lookup this call throws and
		// the exception is ignored.
		try {
			queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true; } });
		} catch (Exception f) {
		}

		super.onPause();
    }

    /**
     * Brings the screen in line with anything changed elsewhere: mode, map centre and visibility,
     * provider, tile source and the displayed values.
     */
    @Override
    protected void onResume() {
		//StandortActivity übergeben:
		if (VarGlobal.getvonMyStandort()) {
			// Set by another screen when a stored location was picked; it forces stored-location
			// mode once and is then cleared.
			VarGlobal.setvonMyStandort(false);
			imgGPSoff.setVisibility(View.VISIBLE);
			imgGPSon.setVisibility(View.GONE);
			imgPLZORToff.setVisibility(View.GONE);
			imgPLZORTon.setVisibility(View.VISIBLE);
			isAuswahlPLZ = true;
			isAuswahlGPS = false;
			rowStandort.setClickable(true);}


        // The map is only moved once it has been laid out taller than 100 px.
        if ((isMap) && (map.getHeight() > 100)) {
            if (isAuswahlPLZ) {startPoint = new GeoPoint(VarGlobal.getStandortLat(), VarGlobal.getStandortLon());}
            else {
                startPoint = new GeoPoint(VarGlobal.getNmeaLatDbl(), VarGlobal.getNmeaLonDbl());}
            mapController.setZoom(Double.valueOf(VarGlobal.getMapZoom()));
            mapController.setCenter(startPoint);

            //Karte An/Aus:
            map.setUseDataConnection(VarGlobal.getIsKarteSichtbar());
            if (VarGlobal.getIsKarteSichtbar()) {
                map.setVisibility(View.VISIBLE);
            } else {
                map.setVisibility(View.INVISIBLE);
            }
        }


		// After one of this app's own screens, the provider is chosen again from the possibly
		// changed accuracy setting and re-registered, and the tile source and its zoom limits are
		// applied again.
		if (isIntent) {
			isIntent=false;
            if(VarGlobal.getisHoheGenauigkeit()) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(provider, 0, 0f, this);
            }
            //Maximales und minimales Zoomlevel setzen:
            if (isMap) {
                map.setTileSource(MapTileSources.getTileSource(VarGlobal.getMapTileSource()));
                map.setMaxZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMaximumZoomLevel());
                map.setMinZoomLevel((double) MapTileSources.getTileSource(VarGlobal.getMapTileSource()).getMinimumZoomLevel());
            }
		}
		else {
            // Otherwise location updates, removed in onPause, are registered again with the
            // current provider.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(provider, 0, 0f, this);
            }
        }
	// Refreshes the label and the values for the stored moment; the next tick takes over again in
	// automatic mode.
	txtStandortName.setText(VarGlobal.getStandortName());
	updateManuell(VarGlobal.getCalAktuell().getTime());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		//add the values which need to be saved from the drawer to the bundle
		super.onSaveInstanceState(result.saveInstanceState(outState));
    }

	/**
	 * Static, so it is shared by all instances; initMap assigns it, and until then only code
	 * guarded by isMap may use it.
	 */
	static MapView map;
}
