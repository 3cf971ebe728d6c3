/*
 * Shows an info screen with a toolbar whose up arrow returns to the previous screen, the installed
 * version name, two text links that open web pages and a button that opens a donation page. Each
 * link and the button build an ACTION_VIEW intent and start it, catching ActivityNotFoundException
 * so that a device with no matching app ignores the tap instead of crashing.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity {


    AudioManager audioManager;
    Context context;
    Global VarGlobal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = this.getApplicationContext();
        // The cast succeeds only if the manifest registers Global as the application class;
        // otherwise opening this screen throws ClassCastException.
        VarGlobal = (Global) getApplicationContext();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        //Festlegen der Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Zurück Button hinzufügen
        getSupportActionBar().setTitle("Info");
        // Shows the up arrow; taps on it arrive in onOptionsItemSelected with the id
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);


        //VersionName holen
        Context cont = getApplicationContext();
        PackageManager manager = cont.getPackageManager();
        String name = cont.getPackageName();
        // Fallback kept when the package lookup fails, so the label then reads the app name
        // followed by "v.not available".
        String versionName = "not available";
        try {
            PackageInfo info = manager.getPackageInfo(name, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtversion = (TextView) findViewById(R.id.txtVersion);
        txtversion.setText("Sonnenverlauf, v." + versionName);



        TextView txtHoffi = (TextView) findViewById(R.id.txtLinkHoffi);
        txtHoffi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.author-homepage.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // The empty catch means a missing browser turns the tap into a no-op rather
                    // than an error.
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                }
            }
        });



        TextView txtLink = (TextView) findViewById(R.id.txtLink);
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.app-homepage.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                }
            }
        });


        // The button only forwards to donatePayPal, which builds and starts its own intent.
        Button btnSpende = (Button) findViewById(R.id.btnSpende);
        btnSpende.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                donatePayPal();
            }

        });

    }

    //Spendenbutton PayPal
    public void donatePayPal() {
        // Builds the donation URL part by part; appendQueryParameter percent-encodes each value,
        // so the spaces in the item name reach the page correctly encoded.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("www.paypal.com").path("cgi-bin/webscr");
        builder.appendQueryParameter("cmd", "_donations");
        builder.appendQueryParameter("business", "YOUR_PAYPAL_BUSINESS_ID");
        builder.appendQueryParameter("lc", "DE");
        builder.appendQueryParameter("item_name", "Spende fuer APP Sonnenverlauf");
        builder.appendQueryParameter("no_note", "0");
        builder.appendQueryParameter("no_shipping", "1");
        builder.appendQueryParameter("currency_code", "EUR");
        Uri paypalUri = builder.build();

        Intent viewIntent = new Intent(Intent.ACTION_VIEW, paypalUri);
        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException exception) {
        }
    }


    //Reaktion auf den ZurückButton in der Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Sends the up arrow through the normal back handling, so it behaves like the
                // system back key and by default finishes this screen.
                this.onBackPressed();
                return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
