/*
 * Runs a level editor in which a DeveloperView draws the edited Level. Touches are interpreted by
 * two toggle buttons: in add mode, taps are turned into world coordinates, snapped to the grid and
 * collected until the chosen brush has enough points. In select mode, a drag pans the camera and
 * the release picks the entity at the snapped position. Numbered dialogs ask for files, images,
 * vehicles, counts and leaderboard ids. Their listeners receive this activity and call back into
 * methods such as saveLevel, loadLevel and setBackground. The options menu opens those dialogs and
 * deletes the selected entity from whichever level list holds it.
 */
package de.pelrozo.xconstruction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import de.pelrozo.xconstruction.developer.DeveloperView;
import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Entity;
import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.LineEntity;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.PointEntity;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Water;
import de.pelrozo.xconstructionfull.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class DeveloperAct extends Activity {
	/**
	 * These are final instance fields with constant initializers, so they count as constants and
	 * can serve as case labels in onCreateDialog.
	 */
	private final int dialogEntity   = 18;
	private final int dialogSave     = 19;
	private final int dialogLoad     = 20;
	private final int dialogBackground	= 21;
	private final int dialogVehicle	= 22;
	private final int dialogImage	= 122;
	private final int dialogRail	= 33;
	private final int dialogGirder	= 23;
	private final int dialogRope	= 24;
	private final int dialogConcrete	= 25;
	private final int dialogScoreboard	= 26;

	DeveloperView developerView;
	DevEntity brushEntity = DevEntity.eBase;
	/**
	 * Collects snapped world points between taps until the current brush can build its entity. It
	 * is cleared only when an entity is built.
	 */
	Vector pendingPoints = new Vector();
	Level level = new Level();
	/**
	 * Shared between ACTION_DOWN and ACTION_MOVE: the finger position and camera offset at the
	 * start of a drag.
	 */
	Point dragStart = new Point();
	PointF dragOrigin = new PointF();
	private Entity selectedEntity = null;
	ToggleButton selectEntityButton;
	private ToggleButton addEntityButton;
	String levelFileName = new String();
	
	
	final void onCanvasTap(final Point p) {
		// Add mode and select mode are each tested on their own; showEntityPicker and
		// enterSelectMode keep the two toggles exclusive.
		if (addEntityButton.isChecked()) {
			// calculate place and snap it to the grid
			Point ps = developerView.getCamera().screenToWorld(p);
			Level.snapToGrid(ps);
	
			// add the point to the result
			pendingPoints.add(new Point2D(ps));
			
			switch (brushEntity) {
			// Base and water need one point, so a single tap builds them. setWater replaces any
			// existing water, since a level holds only one.
			case eBase:
				if (pendingPoints.size() > 0) {
					// add the object
					level.addBase(new Base((Point2D) pendingPoints.firstElement()));
					pendingPoints.clear();
				}
				break;
			case eGround:
				// Ground and rail need two taps: the first is only stored. For example, taps
				// snapping to (10,10) and then (50,10) build a segment between them.
				if (pendingPoints.size() >= 2) {
					// add the object
					level.addGround(new Ground((Point2D) pendingPoints.get(0), (Point2D) pendingPoints.get(1)));
					pendingPoints.clear();
				}
				break;
			case eWater:
				if (pendingPoints.size() > 0) {
					// add the object
					level.setWater(new Water((Point2D) pendingPoints.firstElement()));
					pendingPoints.clear();
				}
				break;
			case eRail:
				if (pendingPoints.size() >= 2) {
					// add the object
					Rail s = new Rail((Point2D) pendingPoints.get(0), (Point2D) pendingPoints.get(1));
					// Rails placed in the editor are marked static before being added.
					s.markStatic();
					level.addRail(s);
					pendingPoints.clear();
				}
				break;
			case eImage:
			// For image and train brushes, no entity is built here. The point stays in
			// pendingPoints and a picker dialog is shown.
			case eImageFg:
				if (pendingPoints.size() > 0) {
					// ask for the image
			    	showDialog(this.dialogImage);
				}
				break;
			case eTrain:
				if (pendingPoints.size() > 0) {
					// ask for the vehicle
			    	showDialog(this.dialogVehicle);
				}
				break;
			}
		}

		if (selectEntityButton.isChecked()) {
			// when pressing on a place were an existing entity is we will focus on it
			selectedEntity = null;
			
			// calculate place (snap to grid)
			Point ps = developerView.getCamera().screenToWorld(p);
			// Matching uses exact equality after snapping, so a tap only hits an entity whose
			// coordinates land on the same grid point.
			Level.snapToGrid(ps);
			Point2D p2d = new Point2D(ps);
			
			// check if the current place matches a line
			Vector check = new Vector();
			check.addAll(level.getRails());
			check.addAll(level.getGrounds());
			
			for (Object o: check) {
				LineEntity s = (LineEntity)o;
				if (p2d.equals(new Point2D(s.getX1(), s.getY1()))) {
					// we found one - store and proceed
					selectedEntity = s;
					break;
				}
				if (p2d.equals(new Point2D(s.getX2(), s.getY2()))) {
					// we found one - store and proceed
					selectedEntity = s;
					break;
				}
			}
			
			// check if the current place matches some point objects
			check = new Vector();
			check.addAll(level.getBases());
			check.addAll(level.getVehicles());
			check.addAll(level.getImages());
			if (level.getWater() != null)
				check.add(level.getWater());
			
			for (Object o : check) {
				final PointEntity s = (PointEntity) o;
				if (p2d.equals(new Point2D(s.getX(), s.getY()))) {
					// we found one - store and proceed
					selectedEntity = s;
					break;
				}
			}
			
			// Passing null clears the highlight when nothing matched.
			developerView.setSelected(selectedEntity);
		}
		
		developerView.invalidate();
	}

	/** write the current level to the given file */
	final void saveLevel(String fileName) {
		try {
			// Failures are logged and the level stays in memory unchanged.
			OutputStream stream = Filesystem.openSaveOutput(fileName);
			level.save(stream);
			stream.close();
		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + fileName, e);
		}
	}

	/** pan the camera while selecting, place or select entities on release */
	final boolean handleTouch(MotionEvent event) {
		boolean handled = true;
		Point point = new Point((int) event.getX(), (int) event.getY());
		// In select mode, pressing down records where the finger and camera started, so later
		// moves can pan relative to them.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (selectEntityButton.isChecked()) {
				dragStart.x = point.x;
				dragStart.y = point.y;
				dragOrigin.x = developerView.getCamera().getOffsetX();
				dragOrigin.y = developerView.getCamera().getOffsetY();
			}
			developerView.invalidate();
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			// Release always counts as a tap, even after a pan. A drag that ends on an entity
			// selects it, and in add mode a release places a point.
			onCanvasTap(point);
		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			if (selectEntityButton.isChecked()) {
				int dx = point.x - dragStart.x;
				int dy = point.y - dragStart.y;
				// The camera offset moves opposite to the finger. For example, dragging 30 px to
				// the right from offset 100 sets offset 70.
				developerView.getCamera().setOffsetX(dragOrigin.x - dx);
				developerView.getCamera().setOffsetY(dragOrigin.y - dy);
				developerView.invalidate();
			}
		} else {
			// Returning false for other actions lets the event pass on.
			handled = false;
		}
		return handled;
	}

	/** render the level onto its background and store it as png */
	final void saveScreenshot(String fileName) {
		try {
			// Copies the background at scale 1 into a mutable RGB_565 bitmap so the level can be
			// drawn over it. PNG is lossless, so the quality value 90 has no effect.
			Bitmap bitmap = BmpContainer.getBitmap(level.getBackground(), 1).copy(Bitmap.Config.RGB_565, true);
			Canvas canvas = new Canvas(bitmap);
			developerView.drawLevel(canvas);
			FileOutputStream stream = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
			stream.close();
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** replace the current level by the one stored in the given file */
	final void loadLevel(String fileName) {
		try {
			InputStream stream = Filesystem.openLevelStream(fileName);
			// A missing stream or a failed parse leaves the current level untouched. On success,
			// both the field and the view switch to the loaded level so they edit the same object.
			if (stream != null) {
				Level loaded = Level.load(stream);
				stream.close();
				if (loaded != null) {
					level = loaded;
					developerView.setLevel(loaded);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void setBackground(String name) {
		level.setBackground(name);
		// The view reloads its background because it is drawn from the level's background name.
		developerView.loadBackground();
	}
	
	public final void showEntityPicker() {
		addEntityButton.setChecked(true);
		selectEntityButton.setChecked(false);
		showDialog(this.dialogEntity);
	}

	public final void enterSelectMode() {
		selectEntityButton.setChecked(true);
		addEntityButton.setChecked(false);
	}

	public final void zoomIn() {
		developerView.getCamera().zoomIn();
		developerView.invalidate();
	}

	public final void zoomOut() {
		developerView.getCamera().zoomOut();
		developerView.invalidate();
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.developer);
		
		// add entity button
		addEntityButton = (ToggleButton) findViewById(R.id.btn_dev_add_entity);
		addEntityButton.setOnClickListener(new DeveloperAddEntityClickListener(this));
		
		// select entity button
		selectEntityButton = (ToggleButton) findViewById(R.id.btn_dev_sel_entity);
		selectEntityButton.setOnClickListener(new DeveloperSelectModeClickListener(this));

		// zoom in button
		ImageButton zoomInButton = (ImageButton) findViewById(R.id.btn_dev_zoom_in);
		zoomInButton.setOnClickListener(new DeveloperZoomInClickListener(this));

		// zoom out button
		ImageButton zoomOutButton = (ImageButton) findViewById(R.id.btn_dev_zoom_out);
		zoomOutButton.setOnClickListener(new DeveloperZoomOutClickListener(this));

		// configure developer view 
		developerView = (DeveloperView) findViewById(R.id.developer_view);
		developerView.setOnTouchListener(new DeveloperTouchListener(this));
		developerView.setLevel(level);
	}

	@Override protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		
		// Activity creates each managed dialog once per id and reuses it afterwards. The values
		// prefilled below therefore reflect the level as it was when the dialog was first shown.
		switch (id) {
		case dialogSave: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Save");
			builder.setMessage("Enter the filename");

			final EditText input = new EditText(this);
			input.setText(levelFileName);
			
			builder.setView(input);
			
			builder.setPositiveButton("Ok", new DeveloperSaveFileListener(this, input));
			builder.setNegativeButton("Cancel", new DeveloperIgnoreClickListener(this));
			dialog = builder.create();
			break;
		}
		case dialogGirder: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Girder");

			final EditText input = new EditText(this);
			// The count dialogs restrict input to numbers and start with the level's current
			// count.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(String.valueOf(level.getAvailableGirder()));
			
			builder.setView(input);
			
			builder.setPositiveButton("Ok", new DeveloperSetGirderListener(this, input));
			dialog = builder.create();
			break;
		}
		case dialogRope: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Rope");

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(String.valueOf(level.getAvailableRope()));
			
			builder.setView(input);
			
			builder.setPositiveButton("Ok", new DeveloperSetRopeListener(this, input));
			dialog = builder.create();
			break;
		}
		case dialogRail: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Rail");

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(String.valueOf(level.getAvailableRail()));
			
			builder.setView(input);
			
			builder.setPositiveButton("Ok", new DeveloperSetRailListener(this, input));
			dialog = builder.create();
			break;
		}
		case dialogConcrete: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Concrete");
			
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(String.valueOf(level.getAvailableConcrete()));
			
			builder.setView(input);
			
			builder.setPositiveButton("Ok", new DeveloperSetConcreteListener(this, input));
			dialog = builder.create();
			break;
		}

		case dialogScoreboard: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Scoreboards");

			final EditText input = new EditText(this);
			input.setText(level.getLeaderboardId());
			
			builder.setView(input);
			
			builder.setPositiveButton("Ok", new DeveloperSetLeaderboardIdListener(this, input));
			dialog = builder.create();
			break;
		}
		
		case dialogLoad: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String files[] = Filesystem.getDraftNames();
			// An empty or null draft list turns the dialog into a plain "No Files" notice with a
			// single OK button.
			if (files != null && files.length > 0) {
				builder.setTitle("Load a level");
				builder.setItems(files, new DeveloperLoadFileListener(this, files));
			} else {
				builder.setTitle("No Files");
				builder.setNeutralButton("OK", new DeveloperDismissClickListener(this));
			}

			
			dialog = builder.create();
			break;
		}
		case dialogBackground: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String files[] = Filesystem.getBackgroundNames();
			if (files != null && files.length > 0) {
				builder.setTitle("select background image");
				builder.setItems(files, new DeveloperBackgroundListener(this, files));
			} else {
				builder.setTitle("No Files");
				builder.setNeutralButton("OK", new DeveloperCancelDialogListener(this));
			}

			
			dialog = builder.create();
			break;
		}
		case dialogVehicle: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String files[] = Filesystem.getVehicleNames();
			builder.setTitle("Select a vehicle");
			builder.setItems(files, new DeveloperVehicleListener(this, files));

			
			dialog = builder.create();
			break;
		}
		case dialogImage: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String files[] = Filesystem.getBackgroundNames();
			builder.setTitle("Select image");
			builder.setItems(files, new DeveloperImageListener(this, files));

			
			dialog = builder.create();
			break;
		}
		
		case dialogEntity:
			// prepare list of options
			CharSequence[] entityOptions = {
				DevEntity.eBase.toString(),
				DevEntity.eGround.toString(),
				DevEntity.eImage.toString(),
				DevEntity.eImageFg.toString(),
				DevEntity.eRail.toString(),
				DevEntity.eTrain.toString(),
				DevEntity.eWater.toString(),
			};
			

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Entities");
			// -1 preselects nothing, so a choice is always an explicit tap.
			builder.setSingleChoiceItems(entityOptions, -1, new DeveloperEntityChoiceListener(this));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.developer, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch ( item.getItemId() ) {
	    case R.id.load_file:
	    	showDialog(dialogLoad);
	        return true;
	    case R.id.save_file:
	    	showDialog(dialogSave);
	        return true;
	    case R.id.delete_selection:
	    	// The selected entity's type is not tracked, so it is removed from every list. A list
	    	// that does not hold it is left unchanged. Water is compared by identity because it is
	    	// a single field rather than a list.
	    	if (selectedEntity != null) {
	    		level.getBases().remove(selectedEntity);
	    		level.getGrounds().remove(selectedEntity);
	    		level.getVehicles().remove(selectedEntity);
	    		level.getRails().remove(selectedEntity);
	    		level.getImages().remove(selectedEntity);
	    		if (selectedEntity == level.getWater())
	    			level.setWater(null);
	    		
	    		// Clearing both the field and the view's selection keeps a second delete from
	    		// acting on an entity that is gone.
	    		selectedEntity = null; 
	    		developerView.setSelected(null);
	    		developerView.invalidate();
	    	}
	        return true;
	    case R.id.set_background:
	    	showDialog(dialogBackground);
	        return true;
	    case R.id.set_rail_num:
	    	showDialog(dialogRail);
	        return true;
	    case R.id.set_girder_num:
	    	showDialog(dialogGirder);
	        return true;
	    case R.id.set_rope_num:
	    	showDialog(dialogRope);
	        return true;
	    case R.id.set_concrete_num:
	    	showDialog(dialogConcrete);
	        return true;
	    case R.id.set_scoreboard_ids:
	    	showDialog(dialogScoreboard);
	        return true;
	    default:
		    return super.onOptionsItemSelected(item);
	    }
	}

	/** entity list for the development tool */
	enum DevEntity {
		/**
		 * Brush types for onCanvasTap; their names also serve as labels in the entity dialog.
		 */
		eBase,
		eGround,
		eImage,
		eImageFg,
		eRail,
		eTrain,
		eWater
	}
}
