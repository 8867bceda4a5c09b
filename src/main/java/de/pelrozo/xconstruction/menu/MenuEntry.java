package de.pelrozo.xconstruction.menu;

import android.graphics.Color;

/**
 * 
 * @see MenuAdapter
 * @see de.pelrozo.xconstruction.CrossConstruct
 */
public final class MenuEntry {
	/**
	 * Null for a dummy item; MenuAdapter never reads this field.
	 */
	public String id; // the id of the level
	public String text; // the name of the level, that is to be displayed to the user
	public int icon; // R.drawable image
	public boolean enabled; // if the user can click this
	public int textColor;
	public int[] difficulties;
	public boolean heading;
	public boolean blankDifficulties;
	public boolean sandbox; // opens the level in sandbox mode

	/**
	 * Creates a dummy menu item
	 */
	public MenuEntry() {
		// The constructor sets every field but sandbox, which keeps Java's default of false.
		id = null;
		text = "bumm";
		icon = 0;
		// A dummy is clickable until a caller sets this to false.
		enabled = true;
		textColor = Color.WHITE;
		// Three slots, one per difficulty box in MenuAdapter; a negative value hides that box.
		difficulties = new int[]{-1,-1,-1};
		heading = false;
		blankDifficulties = false;
	}
}
