/*
 * Feeds a list view with rows built from String arrays: the first element becomes the name line,
 * and the second and third are joined with a vertical bar as the coordinate line.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MobileArrayAdapter extends ArrayAdapter<String[]> {

    private final Context context;
    private final String[][] values;


    public MobileArrayAdapter(Context context, String[][] values) {
        super(context, R.layout.list_tankstellen, values);
        this.context = context;
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A fresh row is inflated on each call without reusing convertView; every row array needs
        // at least three elements, or the indexing below throws.
        View rowView = inflater.inflate(R.layout.list_tankstellen, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.Name);
        TextView txtKoordinaten = (TextView) rowView.findViewById(R.id.Koordinaten);

        txtName.setText(values[position][0]);
        txtKoordinaten.setText(values[position][1] + " | " + values[position][2]);


        return rowView;
    }

}
