/*
 * Binds the String[][] built by MyStandorteActivity.DBtoList to list_standorte rows. Each row
 * shows the name from column 4, "latitude | longitude" from columns 2 and 3, and column 1 in the
 * date field. The row position is set as a tag on the delete icon.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class StandortArrayAdapter extends ArrayAdapter<String[]> {
    private final Context context;
    private final String[][] values;

    ImageView imgDel;

    public StandortArrayAdapter(Context context, String[][] values) {
        super(context, R.layout.list_standorte, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not used, so every field is set
        // anew each time.
        View rowView = inflater.inflate(R.layout.list_standorte, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.Name);
        TextView txtCoordinaten = (TextView) rowView.findViewById(R.id.Koordinaten);
        TextView txtDatum = (TextView) rowView.findViewById(R.id.Datum);
        imgDel = (ImageView) rowView.findViewById(R.id.imgDelete);

        // Aus dem 2D-Array holen
        txtName.setText(values[position][4]);
        txtCoordinaten.setText(values[position][2] + " | " + values[position][3]);
        txtDatum.setText(values[position][1]);
        // The tag is stored as a string because ClickDelItemWL reads it with toString and
        // Integer.parseInt to find the array row.
        imgDel.setTag("" + position);


        return rowView;
    }

}
