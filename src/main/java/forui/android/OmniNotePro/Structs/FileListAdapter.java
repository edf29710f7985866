/*
 * Shows each FileStringStruct as a single TextView row with its path, blue for directories and
 * black otherwise.
 */
package forui.android.OmniNotePro.Structs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter<FileStringStruct> {
	private Context mContext;
	private ArrayList<FileStringStruct> items;

	public FileListAdapter(Context context, int textViewResourceId, ArrayList<FileStringStruct> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
        this.items = objects;

	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileStringStruct fileStringStruct = items.get(position);
        // A recycled row is cast straight to TextView, so convertView must be one; a new TextView
        // is made when none is supplied.
        TextView tv = (TextView) convertView;
        if (convertView == null) {
            tv = new TextView(this.mContext);
        }
        // Populate the list item using the fileStringStruct
        tv.setTextSize(20);
        tv.setText(fileStringStruct.path);
        tv.setPadding(5,15,0,15);
        if (fileStringStruct.isDirectory) {
            tv.setTextColor(Color.BLUE);
        } else {
            tv.setTextColor(Color.BLACK);
        }

        // Return the view
        return tv;

    }

}
