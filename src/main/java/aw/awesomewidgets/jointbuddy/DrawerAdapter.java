/*
 * Supplies the rows of a navigation drawer list. Each position maps to one entry of three parallel
 * arrays (a title, a subtitle and an icon resource id), and getView binds that entry into a
 * freshly inflated checkable row layout. The count comes from the titles array alone, so the
 * subtitles and icons arrays must be at least as long, or getView throws for the later positions.
 */
package aw.awesomewidgets.jointbuddy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aw.widget.views.AFWCheckedLinearLayout;

public class DrawerAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	String[] titles;
	String[] subtitles;
	int[] icons;

	public DrawerAdapter(Context context, String[] titles, String[] subtitles, int[] icons) {

		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
		this.icons = icons;
	}

	@Override
	public int getCount() {

		return titles.length;
	}

	@Override
	public Object getItem(int position) {

		return titles[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with the parent but attachToRoot false lets the row take its layout params
		// from the list without being added to it, since the list attaches the returned view
		// itself.
		final AFWCheckedLinearLayout output = (AFWCheckedLinearLayout) inflater.inflate(R.layout.drawer_list_item, parent, false);

		final TextView title = (TextView) output.findViewById(R.id.title);
		final TextView subtitle = (TextView) output.findViewById(R.id.subtitle);
		final ImageView icon = (ImageView) output.findViewById(R.id.icon);

		title.setText(titles[position]);
		subtitle.setText(subtitles[position]);
		icon.setImageResource(icons[position]);

		final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
		title.setTypeface(typeface, Typeface.BOLD);
		subtitle.setTypeface(typeface);

		return output;
	}
}
