/*
 * Shows the locations saved in the local database as a list and lets the user pick one or delete
 * one. onCreate wires the list click and then calls DBtoList, which copies every cursor row from
 * DBAdapter into the String[rows][7] array myArray1. StandortArrayAdapter, the click handler and
 * the delete path all index that same array by list position. Picking a row copies its values into
 * the Global application object and goes back. Deleting starts at the row's delete icon, asks for
 * confirmation, removes the record and rebuilds the array and the list.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class MyStandorteActivity extends AppCompatActivity {

    Global VarGlobal;
    DBAdapter database;
    Cursor cursor;
    Context context;
    /**
     * Columns as DBtoList fills them from the cursor: 0 record id, 1 text shown in the adapter's
     * date field, 2 latitude, 3 longitude, 4 name, 5 object height, 6 map zoom.
     */
    String[][] myArray1;
    ListView lv1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_standorte);

        context = this;
        VarGlobal = ((Global) getApplicationContext());
        database = new DBAdapter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Meine Standorte");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        lv1 = (ListView) findViewById(R.id.lst);

        //-- Ein Klick auf den Listeneintrag
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hole den ausgewählten Standort
                String strStandortLat = myArray1[position][2];
                String strStandortLon = myArray1[position][3];

                // The stored coordinates may use a decimal comma, but Double.parseDouble accepts
                // only a dot, so "50,12" becomes "50.12" before parsing.
                VarGlobal.setStandortLat(Double.parseDouble(strStandortLat.replace(",", ".")));
                VarGlobal.setStandortLon(Double.parseDouble(strStandortLon.replace(",", ".")));
                VarGlobal.setStandortName(myArray1[position][4]);
                // Integer.parseInt throws NumberFormatException if column 5 or 6 is not a plain
                // integer string, and nothing here catches it.
                VarGlobal.setObjekthoehe(Integer.parseInt(myArray1[position][5]));
                VarGlobal.setMapZoom(Integer.parseInt(myArray1[position][6]));
                // Marks the values in Global as coming from a saved location, so the screen
                // returned to can tell this apart from a search result.
                VarGlobal.setvonMyStandort(true);

                onBackPressed();
            }
        });

        DBtoList();

    }



    /**
     * Opens the database, reads all records and sizes the array to the cursor's row count. The
     * adapter is set after the try/catch, so it runs on success and on failure.
     */
    public void DBtoList() {
        try{
            database.open();
            cursor = database.getAll_DS();

            // 2D-Array anlegen
            // With zero records this gives an empty array and an empty list.
            myArray1 = new String[cursor.getCount()][7];


            for (int r = 0; r < cursor.getCount(); r++) {
                // moveToPosition returns false for a position outside the cursor, in which case
                // that row stays all null.
                if (cursor.moveToPosition(r)) {       // Zeile in Cursor anwählen

                    myArray1[r][0] = cursor.getString(0);
                    myArray1[r][1] = cursor.getString(1);
                    myArray1[r][2] = cursor.getString(2);
                    myArray1[r][3] = cursor.getString(3);
                    myArray1[r][4] = cursor.getString(4);
                    myArray1[r][5] = cursor.getString(5);
                    myArray1[r][6] = cursor.getString(6);

                }
            }

            cursor.close();
            database.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            database.close();

            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }

        // Ins ListView übertragen
        lv1.setAdapter(new StandortArrayAdapter(this, myArray1));
    }


    /**
     * The view's tag was set by StandortArrayAdapter to the row position as text. For example, tag
     * "3" selects myArray1[3], and its column 0, the record id, goes to the dialog.
     */
    public void ClickDelItemWL(final View v) {
        // Hole die Position vom ausgewählten Eintrag
        String strID = v.getTag().toString();
        int intID = Integer.parseInt(strID);
        String strStandortID = myArray1[intID][0];
        showDialogDelWL(strStandortID);
    }


    // Dialog-Fenster wenn Nutzer Standort löschen will
    private void showDialogDelWL(String pText) {
        // The id arrives as text from column 0 and must parse as an int for delete_DS.
        final int MyID = Integer.parseInt(pText);

        AlertDialog.Builder dlgDelLoc = new AlertDialog.Builder(context);
        dlgDelLoc.setTitle("Achtung!")
                .setCancelable(false)
                .setMessage("Diesen Standort löschen?")
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ...Abbrechen
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Standort aus SQLite löschen
                        database.open();
                        database.delete_DS(MyID);
                        database.close();
                        // Reloading rebuilds myArray1 from the database, so positions and
                        // delete-icon tags line up again with the remaining records.
                        DBtoList();
                        lv1.setAdapter(new StandortArrayAdapter(MyStandorteActivity.this, myArray1));
                        dialog.cancel();
                    }
                });
        AlertDialog alertDlg = dlgDelLoc.create();
        alertDlg.show();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's Up button is handled here. Other items go to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
