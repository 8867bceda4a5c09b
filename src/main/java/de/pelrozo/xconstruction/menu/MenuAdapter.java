package de.pelrozo.xconstruction.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.pelrozo.xconstructionfull.R;

import java.util.ArrayList;

/**
 * This class adapts the CrossConstruct level list to the actual view.
 * 
 * 
 * @see MenuEntry
 * @see de.pelrozo.xconstruction.CrossConstruct
 * 
 */
public final class MenuAdapter extends ArrayAdapter {
	private ArrayList items;

	/**
	 * All given arguments are stored for later use
	 * 
	 * @param context the activity this view is linked to
	 * @param objects list of the lines in the menu
	 */
	public MenuAdapter(Context context, ArrayList objects) {
		super(context, R.layout.menu_item_level, objects);
		items = objects;
	}

	@Override
	public boolean isEnabled(int position) {
		// Items with enabled false cannot be clicked, which is why areAllItemsEnabled reports
		// false.
		return ((MenuEntry) items.get(position)).enabled;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuEntry item = (MenuEntry) items.get(position);
		View view;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// A new view is inflated on every call and convertView is never reused, so headings and
		// levels never get a recycled row of the wrong layout.
		if (!item.heading)
			view = vi.inflate(R.layout.menu_item_level, null);
		else
			view = vi.inflate(R.layout.menu_item_heading, null);

		if (!item.heading) {
			TextView textView = (TextView) view.findViewById(R.id.text);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			TextView difficulty0 = (TextView)view.findViewById(R.id.difficulty0);
			TextView difficulty1 = (TextView)view.findViewById(R.id.difficulty1);
			TextView difficulty2 = (TextView)view.findViewById(R.id.difficulty2);


			if (textView != null) {
				textView.setTextColor(item.textColor);
				textView.setText(item.text);
			}

			if (imageView != null) {
				imageView.setImageResource(item.icon);
			}

			// enable all difficulties boxes that have a value
			if(item.difficulties[0] >= 0){
				difficulty0.setText(""+item.difficulties[0]);
				difficulty0.setVisibility(View.VISIBLE);
			}
			else difficulty0.setVisibility(View.INVISIBLE);
			if(item.difficulties[1] >= 0){
				difficulty1.setText(""+item.difficulties[1]);
				difficulty1.setVisibility(View.VISIBLE);
			}
			else difficulty1.setVisibility(View.INVISIBLE);
			if(item.difficulties[2] >= 0){
				difficulty2.setText(""+item.difficulties[2]);
				difficulty2.setVisibility(View.VISIBLE);
			}
			else difficulty2.setVisibility(View.INVISIBLE);
			
			// if wished, disable numbering, but preserve layout
			if(item.blankDifficulties){
				difficulty0.setText(" ");
				difficulty1.setText(" ");
				difficulty2.setText(" ");
			}
		}

		// Headings only set their text; icon and difficulties are ignored.
		if (item.heading) {
			TextView textView = (TextView) view.findViewById(R.id.text);
			if (textView != null) {
				textView.setTextColor(item.textColor);
				textView.setText(item.text);
			}
		}
		return view;
	}
}
