package de.th.sonnenverlauf.sonnenverlauf;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Lets the user pick date and time; the result is written to Global on every pause, not just on
 * confirmation.
 */
public class DatumActivity extends AppCompatActivity {

    Global VarGlobal;
    DatePicker datePicker;
    TimePicker timePicker;
    Context context;
    boolean isChanged=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datum);
        context = getApplicationContext();
        VarGlobal = (Global) getApplicationContext(); // globale Variabeln
        // Manual mode stays when the screen was opened in it, or when it is recreated after a change.
        isChanged = savedInstanceState == null ? getIntent().getBooleanExtra("isManuell", false) : !VarGlobal.getIsAutomatik();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Auswahl Datum/Zeit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);   // Disable the button

        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        timePicker.setIs24HourView(true); // Zeit im 24 Std. Format

        Calendar cal = VarGlobal.getCalAktuell(); // aktuelle Auswahl

        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY)); // aktuelle Uhrzeit
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Any manual change switches automatic (current time) mode off when leaving.
                isChanged = true; // Manuelle änderung vorgenommen
            }
        });

        datePicker.init(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        isChanged = true; // Manuelle änderung vorgenommen
                    }});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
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

    /**
     * Runs whenever the activity loses focus, including rotation and back; the picker values
     * always replace the stored calendar, and automatic mode is re-enabled if nothing was touched
     * and it was on when the screen was opened.
     */
    @Override
    protected void onPause()
    {

        // Datum auswertung und Global Variable setzen
        Calendar cal = Calendar.getInstance();
        // Seconds are forced to 0; milliseconds keep the value of Calendar.getInstance().
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(),0);

        // Global Var setzen
        VarGlobal.setCalAktuell(cal);

        if ( isChanged ) {
            VarGlobal.setIsAutomatik(false);
        } else {
            VarGlobal.setIsAutomatik(true);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
