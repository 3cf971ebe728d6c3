/*
 * Looks up a place entered as town, postcode and street through the Nominatim search service of
 * OpenStreetMap, and lets the user pick one of the results. The search menu item checks the input,
 * hides the keyboard and calls SucheStarten. SucheStarten builds the query URL and queues a Volley
 * JsonArrayRequest while a progress dialog is shown. The response goes to parseJSONResponse, which
 * fills arrOrte with name, latitude, longitude and a zoom level. The zoom is derived from each
 * result's bounding box, measured against the current map in MainActivity. Tapping a row copies it
 * into Global and goes back. onPause dismisses the dialog and cancels pending requests.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

public class StandortActivity extends AppCompatActivity {

    EditText txtStandort, txtPLZ, txtStrasse;
    TextView txtStatus;
    /**
     * One row per search result: 0 display name, 1 latitude, 2 longitude, 3 map zoom as text. Rows
     * are indexed by list position in the click handler.
     */
    String[][] arrOrte;
    ListView lstTankstellen;
    Global VarGlobal;
    Context context;

    /**
     * Both stay null until the first search, which onPause relies on its catch block to survive.
     */
    private ProgressDialog ringProgressDialog;
    public RequestQueue queue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standort);

        // SucheStarten later takes its RequestQueue from MyVolley, so initialisation has to happen
        // here first.
        MyVolley.init(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Auswahl Standort");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The application context is kept for Toasts raised from the Volley callbacks.
        context = getApplicationContext();
        VarGlobal = ((Global) getApplicationContext());

        // Steuerelemente dieses Formulars
        txtStandort = (EditText) findViewById(R.id.txtStandortV);
        txtPLZ = (EditText) findViewById(R.id.txtPLZ);
        txtStrasse = (EditText) findViewById(R.id.txtStrasse);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setBackgroundColor(Color.parseColor("#ff0ebd24"));
        txtStatus.setText("Gebe bitte mindestens 1 Suchkriterium für den gewünschten Standort ein.");

        lstTankstellen = (ListView) findViewById(R.id.lstTankstellen);

        //-- Ein Klick auf den Listeneintrag
        lstTankstellen.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // den Standort-Name holen
                VarGlobal.setStandortName(arrOrte[position][0]);
                // die Koordinaten holen
                VarGlobal.setStandortLat(Double.parseDouble(arrOrte[position][1]));
                // Nominatim returns coordinates with a decimal dot, so unlike the saved locations
                // no comma replacement is needed. This path sets neither the object height nor the
                // from-my-location flag.
                VarGlobal.setStandortLon(Double.parseDouble(arrOrte[position][2]));
                // den Zoom übertragen
                VarGlobal.setMapZoom(Integer.parseInt(arrOrte[position][3]));
                onBackPressed();
            }
        });

    }


    // GeoAdress suchen und Liste mit Standorten erstellen
    private void SucheStarten() {

        //Strings machen (trim) ;-)
        String tmpStandort = txtStandort.getText().toString().trim();
        // Each non-empty field is URL-encoded as UTF-8 and joined to the others with '+'. For
        // example, "Berlin", "10115" and "Unter den Linden" give "Berlin+10115+Unter+den+Linden".
        // Empty fields are skipped, so no leading or doubled '+' appears.
        String tmpPLZ = txtPLZ.getText().toString().trim();
        String tmpStrasse = txtStrasse.getText().toString().trim();

        // Suchbegriffe zusammenbauen
        StringBuilder gAdress = new StringBuilder();
        if (tmpStandort.length() > 0) {
            try {
                gAdress.append(URLEncoder.encode(tmpStandort, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                gAdress.append(tmpStandort.replace(" ", "+"));
            }
        }
        if (tmpPLZ.length() > 0) {
            if (gAdress.length() > 0) { gAdress.append("+"); }
            try {
                gAdress.append(URLEncoder.encode(tmpPLZ, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                gAdress.append(tmpPLZ.replace(" ", "+"));
            }
        }
        if (tmpStrasse.length() > 0) {
            if (gAdress.length() > 0) { gAdress.append("+"); }
            try {
                gAdress.append(URLEncoder.encode(tmpStrasse, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                gAdress.append(tmpStrasse.replace(" ", "+"));
            }
        }
        // The '&' ends the q parameter, and limit asks Nominatim for at most six results.
        gAdress.append("&limit=6");

        // URL zusammenbauen und Umlaute ersetzen
        String NewURL = TransformUmlaute("https://nominatim.openstreetmap.org/search?format=json&q="
                + gAdress.toString());

        Log.e("Url", NewURL);

        // ProgressDialog anzeigen
        ringProgressDialog = ProgressDialog.show(this, "Bitte warten ...", "Daten werden heruntergeladen ...", true);
        ringProgressDialog.setCancelable(true);

        // RequestQueue initialisieren
        queue = MyVolley.getRequestQueue();

        // A GET request whose body must be a JSON array. Any other body reaches the error listener
        // as a ParseError.
        JsonArrayRequest req = new JsonArrayRequest(NewURL, new Response.Listener<JSONArray> () {
            @Override
            public void onResponse(JSONArray response) {
                if (ringProgressDialog.isShowing()) { ringProgressDialog.dismiss(); }
                // GeoDaten wurden geladen, ListView mit Daten befüllen
                parseJSONResponse(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Daten konnten nicht geladen werden

                if (ringProgressDialog.isShowing()) { ringProgressDialog.dismiss(); }


                // Maps Volley's error subclasses to the status text. AuthFailureError is reported
                // with the same text as ServerError.
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Fehler: Netzwerk";
                } else if (error instanceof ServerError) {
                    message = "Fehler: Server";
                } else if (error instanceof AuthFailureError) {
                    message = "Fehler: Server";
                } else if (error instanceof ParseError) {
                    message = "Fehler: Parse";
                } else if (error instanceof TimeoutError) {
                    message = "Fehler: TimeOut";
                } else {
                    message = "Fehler: Unbekannt";
                }

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                txtStatus.setText(message);
            }
        });

        // Volley delivers the response and error callbacks on the main thread, so they can touch
        // the views directly.
        queue.add(req);
    }


    /**
     * Rebuilds arrOrte and the list from the search result. Any missing or mistyped field raises
     * JSONException, which clears the list and shows a red status.
     */
    private void parseJSONResponse(JSONArray response) {
        try {
            //Ist überhaupt was in dem JSONArray?
            if (response.length() < 1) {
                // Keine passenden Ergebnisse gefunden ...
                txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                txtStatus.setText("Deine Anfrage lieferte leider kein Ergebnis!");

                // 2D-Array löschen
                // An empty 0×0 array replaces the old results, so list clicks can no longer reach
                // stale rows.
                arrOrte = new String[0][0];
                lstTankstellen.setAdapter(new MobileArrayAdapter(this, arrOrte));

            } else {
                // 2D-Array erstellen und füllen mit Daten aus JSONArray
                arrOrte = new String[response.length()][4];

                // die JSONArray durchlaufen ...

                for (int i = 0; i < response.length(); i++) {
                    // A new bounding box is made for each result and filled only from that
                    // result's own corners.
                    BoundingBox bBox = new BoundingBox();
                    JSONObject obj = response.getJSONObject(i);

                    // Ort-Details
                    String strAdresse = obj.getString("display_name");
                    String strLat = obj.getString("lat");
                    String strLng = obj.getString("lon");

                    // Default zoom, replaced by the value computed from the result's bounding box.
                    int MapZoom = 13;
                    // BoundingBox ermitteln
                    if (obj.getJSONArray("boundingbox") != null) {
                        JSONArray boundingBox = obj.getJSONArray("boundingbox");
                        // Nominatim lists the box as south, north, west, east. osmdroid's set
                        // takes north, east, south, west, hence the index order 1, 3, 0, 2. The
                        // entries arrive as strings and are parsed to double.
                        bBox.set(Double.valueOf(boundingBox.get(1).toString()),
                                Double.valueOf(boundingBox.get(3).toString()),
                                Double.valueOf(boundingBox.get(0).toString()),
                                Double.valueOf(boundingBox.get(2).toString())
                        );
                        MapZoom = getZoomFromBoundingBox(bBox);
                    }

                    arrOrte[i][0] = strAdresse;
                    arrOrte[i][1] = strLat;
                    arrOrte[i][2] = strLng;
                    arrOrte[i][3] = String.valueOf(MapZoom);
                }

                // Green status with the hit count, e.g. "Es wurden 6 passende Standorte gefunden."
                txtStatus.setBackgroundColor(Color.parseColor("#ff0ebd24"));
                txtStatus.setText("Es wurden " + response.length() + " passende Standorte gefunden.\n" +
                        "Treffe bitte Deine Auswahl.");

                lstTankstellen.setAdapter(new MobileArrayAdapter(this, arrOrte));
            }

        } catch (JSONException e) {
            Toast.makeText(context, "Fehler JSON-Parser!", Toast.LENGTH_LONG).show();
            txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
            txtStatus.setText("Fehler JSON-Parser!");

            // 2D-Array löschen
            arrOrte = new String[0][0];
            lstTankstellen.setAdapter(new MobileArrayAdapter(this, arrOrte));

            e.printStackTrace();
        }
    }

    /**
     * Upper-case umlauts also map to lower-case pairs, so "Öhringen" becomes "oehringen".
     */
    public String TransformUmlaute (String org){
        String erg = org.replace("ä", "ae");
        erg = erg.replace("Ä", "ae");
        erg = erg.replace("ö", "oe");
        erg = erg.replace("Ö", "oe");
        erg = erg.replace("ü", "ue");
        erg = erg.replace("Ü", "ue");
        erg = erg.replace("ß", "ss");
        return erg;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.standort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menueSuche:
                // The search runs if at least one trimmed field has three or more characters;
                // "Ulm" qualifies, "A1" alone does not. SucheStarten still includes shorter
                // non-empty fields in the query.
                if ( (txtStandort.getText().toString().trim().length() >= 3) ||
                        (txtPLZ.getText().toString().trim().length() >= 3) ||
                        (txtStrasse.getText().toString().trim().length() >= 3) ) {
                    // Bevor ich die ActionBar los lasse, schliesse ich noch schnell die Tastatur
                    hide_keyboard(this);
                    // Wir haben einen Suchbegriff, Suche starten
                    SucheStarten();
                } else {
                    txtStatus.setBackgroundColor(Color.parseColor("#FC0F06"));
                    txtStatus.setText("Suchanfrage konnte nicht ausgeführt werden!\n" +
                            "Gebe bitte mindestens ein gültiges Suchkriterium ein.");
                }

                return true;

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view, or of a fresh View when
     * nothing has focus.
     */
    public static void hide_keyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // die aktuell fokussierte View holen
        View v = activity.getCurrentFocus();

            /*
                If no view currently has focus, create a new one, just so we can grab a window
                token from it
             */
        if (v == null) {
            v = new View(activity);
        }

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // RequestQueue wird abgebrochen, wenn 'Pause' geht
    @Override
    protected void onPause() {
        // Before the first search, ringProgressDialog and queue are null. The resulting
        // NullPointerException is swallowed by the empty catch.
        super.onPause();
        try {
            if (ringProgressDialog.isShowing()) { ringProgressDialog.dismiss(); }
            // A filter that always returns true cancels every request in the queue. Volley does
            // not deliver callbacks for cancelled requests.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } catch (Exception ex) {
        }
    }


    // Zoom aus Bounding-Box errechnen ... (Somit sind alle Ortsnamen im View komplett zu sehen)
    private int getZoomFromBoundingBox(BoundingBox bBox) {

        // Reads the static map of MainActivity, which must already exist. It takes the span that
        // the current view would cover at maximum zoom: span / 2^(maxZoom − currentZoom).
        MapView map = MainActivity.map;
        BoundingBox oldBx = map.getBoundingBox();
        int oldZ = (int) map.getZoomLevelDouble();
        int lastZ = (int) map.getMaxZoomLevel();

        double LatSp = oldZ == lastZ ?
                oldBx.getLatitudeSpan() :
                oldBx.getLatitudeSpan() / Math.pow(2, (lastZ - oldZ));
        double LonSp = oldZ == lastZ ?
                oldBx.getLongitudeSpanWithDateLine() :
                oldBx.getLongitudeSpanWithDateLine() / Math.pow(2, (lastZ - oldZ));


        // Counts how many doublings separate that span from the result's span. Example: 0.4°
        // latitude at zoom 10 with max zoom 20 gives 0.4/1024 = 0.000390625°. A result spanning
        // 0.05° gives a ratio of 128, log2 = 7, so the zoom is 20 − 7 = 13.
        double LatDiff = Math.log(bBox.getLatitudeSpan() / LatSp) / Math.log(2);
        double LonDiff = Math.log(bBox.getLongitudeSpanWithDateLine() / LonSp) / Math.log(2);

        double LatZoom = lastZ - Math.ceil(LatDiff);
        double LonZoom = lastZ - Math.ceil(LonDiff);
        // The smaller of the two zooms wins, so the box fits on both axes.
        int zoom = (int) (LatZoom < LonZoom ? LatZoom : LonZoom);
        // A zero-width box gives log(0) = −∞, so the zoom becomes +∞, which casts to
        // Integer.MAX_VALUE and is clamped to the maximum zoom. The lower bound keeps the zoom at
        // 2 or above.
        if (zoom < 2) { zoom = 2; } else if (zoom > lastZ) { zoom = lastZ; }

        return zoom;
    }

}
