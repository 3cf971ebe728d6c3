/*
 * Settings screen that reads each option from the shared Global application object, shows it in a
 * table row, and changes it when the row is tapped. Map visibility, location accuracy and time
 * zone source flip between two values; the map source row cycles through indices 0 to 3 and shows
 * the source's name from MapTileSources. Object height is edited in a dialog whose field
 * InputFilterMinMax limits to 1..900. Every change is written to Global the moment it is made, so
 * leaving the screen needs no further step.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

public class  EinstellungenActivity extends AppCompatActivity {

    /**
     * Application object shared with the other screens, such as DatumActivity; all setting values
     * are read from and written to it.
     */
    Global VarGlobal;
    /**
     * Loaded once and replayed on each label that changes, to show the user which row took the
     * tap.
     */
    Animation animFadein;
    Context context;

    TableRow RowObjektHoehe;
    TextView txtObjektHoehe;

    TableRow RowKarteSichtbar;
    TextView txtKarteSichtbar;

    TableRow RowMapSource;
    TextView txtMapSource;

    TableRow RowStandortOption;
    TextView txtStandortOption;

    TableRow RowTimeZone;
    TextView txtTimeZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einstellungen);
        animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in); // Standard Animation Fade-in
        context = getApplicationContext();
        VarGlobal = (Global) getApplicationContext(); // globale Variabeln

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Einstellungen");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);   // Disable the button

        // Objekthoehe
        // Objekthoehe auf Ansicht bekommen
        txtObjektHoehe = (TextView) findViewById(R.id.txtObjektHoehe);
        // The label adds the unit "m" to the stored integer.
        txtObjektHoehe.setText(VarGlobal.getObjekthoehe() + "m");
        RowObjektHoehe = (TableRow) findViewById(R.id.RowObjektHoehe);
        RowObjektHoehe.setOnClickListener(new TableRow.OnClickListener() {
            public void onClick(View v) {
                showObjekthoehe();
            }
        });

        // Karte sichtbar
        txtKarteSichtbar = (TextView) findViewById(R.id.txtKarteSichtbar);
        if ( VarGlobal.getIsKarteSichtbar()) {
            txtKarteSichtbar.setText("Online");
        } else {
            txtKarteSichtbar.setText("Offline");
        }
        RowKarteSichtbar = (TableRow) findViewById(R.id.RowKarteSichtbar);
        RowKarteSichtbar.setOnClickListener(new TableRow.OnClickListener() {
            public void onClick(View v) {
                // The toggle reads the current value from Global, not from the label text, so the
                // label is always rewritten to match what was stored.
                if ( VarGlobal.getIsKarteSichtbar()) {
                    VarGlobal.setIsKarteSichtbar(false);
                    txtKarteSichtbar.setText("Offline");
                } else {
                    VarGlobal.setIsKarteSichtbar(true);
                    txtKarteSichtbar.setText("Online");
                };
                txtKarteSichtbar.startAnimation(animFadein);
            }

        });

        // Standortbestimmung
        txtStandortOption = (TextView) findViewById(R.id.txtStandortOption);
        if ( !VarGlobal.getisHoheGenauigkeit()){
            txtStandortOption.setText("mittlere Genauigkeit (Akkuverbrauch gering)");
        } else {
            txtStandortOption.setText("hohe Genauigkeit (Akkuverbrauch hoch)");
        }
        RowStandortOption = (TableRow) findViewById(R.id.RowStandortOption);
        RowStandortOption.setOnClickListener(new TableRow.OnClickListener() {
            public void onClick(View v) {

                // Two-state switch: normal accuracy goes to high, high goes back to normal, with
                // the label text matching each state.
                if ( !VarGlobal.getisHoheGenauigkeit()){
                    VarGlobal.setisHoheGenauigkeit(true);
                    txtStandortOption.setText("hohe Genauigkeit (Akkuverbrauch hoch)");
                } else {
                    VarGlobal.setisHoheGenauigkeit(false);
                    txtStandortOption.setText("mittlere Genauigkeit (Akkuverbrauch gering)");
                };
                txtStandortOption.startAnimation(animFadein);

            }
        });

       // Timezone
        txtTimeZone = (TextView) findViewById(R.id.txtTimeZone);
        if ( VarGlobal.getIsTZstandort()){
            txtTimeZone.setText("Lokale Zeitzone des markierten Standortes verwenden");
        } else {
            txtTimeZone.setText("Zeitzone aus Geräteeinstellung verwenden");
        }
        RowTimeZone = (TableRow) findViewById(R.id.RowTimeZone);
        RowTimeZone.setOnClickListener(new TableRow.OnClickListener() {
            public void onClick(View v) {

                // Switches between the marked location's time zone and the device time zone.
                if ( VarGlobal.getIsTZstandort()){
                    VarGlobal.setIsTZstandort(false);
                    txtTimeZone.setText("Zeitzone aus Geräteeinstellung verwenden");
                } else {
                    VarGlobal.setIsTZstandort(true);
                    txtTimeZone.setText("Lokale Zeitzone des markierten Standortes verwenden");
                };
                txtTimeZone.startAnimation(animFadein);

            }
        });

        // Quelle Kartenmaterial
        txtMapSource = (TextView) findViewById(R.id.txtMapSource);
        // The label shows the name of the tile source for the stored index.
        txtMapSource.setText(MapTileSources.getTileSource(VarGlobal.getMapTileSource()).name());
        RowMapSource = (TableRow) findViewById(R.id.RowMapSource);
        RowMapSource.setOnClickListener(new TableRow.OnClickListener() {
            public void onClick(View v) {

                int i = VarGlobal.getMapTileSource();

                // The first two checks give the cycle 0→1→2→3→0. The clamps handle stored values
                // outside that range: 7 is not incremented and becomes 3, and -1 becomes 0, as
                // does -5 after it steps to -4.
                if ( i <= 3) { i++;};
                if ( i == 4) { i =0;}
                if ( i > 3) { i = 3;}
                if ( i < 0) { i = 0;}

                VarGlobal.setMapTileSource(i);

                txtMapSource.setText(MapTileSources.getTileSource(VarGlobal.getMapTileSource()).name());
                txtMapSource.startAnimation(animFadein);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key; returning true marks the item as
            // handled.
            case android.R.id.home:
                // Up button: return to the previous screen
                onBackPressed();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    // Dialog für die Objekthoehe
    public void showObjekthoehe() {

        LayoutInflater li = LayoutInflater.from(this);
        // Inflated without a parent because AlertDialog attaches the view itself.
        View promtObjekthoehe = li.inflate(R.layout.dialog_objekthoehe, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                EinstellungenActivity.this);

        // Verknüpfen das promt mit den AlertDialog
        alertDialogBuilder.setView(promtObjekthoehe);

        // Looked up in the inflated dialog view, not the activity, because the activity layout
        // uses the same id for its TextView label.
        final EditText editObjektHoehe = (EditText) promtObjekthoehe
                .findViewById(R.id.txtObjektHoehe);

        // Feld vorbelegen

        editObjektHoehe.setFilters(new InputFilter[]{new InputFilterMinMax(1, 900)});
        // The field starts with the current height; the filter is set first, so this text also
        // goes through it.
        editObjektHoehe.setText("" + VarGlobal.getObjekthoehe());

        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // The dialog cannot be cancelled, so this OK handler is the only way
                            // to close it.
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // Nur übernehmen, wenn ein Wert eingegeben wurde
                                if ( editObjektHoehe.getText().toString().length() > 0) {
                                    // An empty field keeps the old height instead of passing "" to
                                    // parseInt.
                                    VarGlobal.setObjekthoehe(Integer.parseInt(editObjektHoehe.getText().toString()));
                                    txtObjektHoehe.setText(VarGlobal.getObjekthoehe() + "m");
                                }

                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Inner class that rejects any keystroke which would make the whole field a number outside
     * min..max.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The strings must parse as integers or the constructor throws NumberFormatException.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate is the current text with dstart..dend replaced by the new input.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                // Example with range 1..900: typing "0" after "90" gives 900 and is accepted;
                // another "0" gives 9000 and is rejected; a first "0" in an empty field gives 0,
                // which is below the minimum.
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Returning "" puts nothing in place of the typed text, which drops the keystroke;
            // non-digits end up here through NumberFormatException.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds may be given in either order; (900, 1) accepts the same values as (1,
            // 900).
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
