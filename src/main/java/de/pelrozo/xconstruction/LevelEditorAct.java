package de.pelrozo.xconstruction;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;

import de.pelrozo.xconstruction.leveledit.LevelEditView;
import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstructionfull.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

/**
 * Terrain editor for the level named by the "levelname" extra: taps append grounds to one chain,
 * drags pan the view.
 */
public class LevelEditorAct extends Activity {
	/// A touch that moves further than this many screen pixels pans instead of tapping.
	private static final float panSlop = 10.0f;

	LevelEditView levelEditView;
	Level level;
	String levelName;
	/// The grounds as last loaded or saved, for reset()
	private Vector savedGrounds = new Vector();
	/// First point of the chain while it has no ground yet
	private Point2D chainStart = null;
	/**
	 * Each stack entry is a full copy of the grounds taken before a change, not a single edit.
	 */
	private Stack undoStack = new Stack();
	private Stack redoStack = new Stack();
	private PointF touchStart = null;
	private PointF panOrigin = new PointF();
	private boolean panning = false;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.level_editor );

		levelName = getIntent().getStringExtra( "levelname" );
		levelEditView = (LevelEditView) findViewById( R.id.level_edit_view );
		levelEditView.setOnTouchListener( new LevelEditorTouchListener( this ) );
		findViewById( R.id.btn_edit_undo ).setOnClickListener( new LevelEditorUndoClickListener( this ) );
		findViewById( R.id.btn_edit_redo ).setOnClickListener( new LevelEditorRedoClickListener( this ) );
		findViewById( R.id.btn_edit_clear ).setOnClickListener( new LevelEditorClearClickListener( this ) );
		findViewById( R.id.btn_edit_reset ).setOnClickListener( new LevelEditorResetClickListener( this ) );
		findViewById( R.id.btn_edit_save ).setOnClickListener( new LevelEditorSaveClickListener( this ) );
		findViewById( R.id.btn_edit_load ).setOnClickListener( new LevelEditorLoadClickListener( this ) );
		load();
	}

	/** Reads the level, or starts a new one when there is none under its name. */
	final void load() {
		level = null;
		InputStream stream = Filesystem.openLevelStream( levelName );
		if( stream != null ) {
			level = Level.load( stream );
			try {
				stream.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
		if( level == null ) {
			level = new Level();
		}
		chainStart = null;
		// This is a copy, because setGrounds clears and refills the level's own vector in place. A
		// plain reference would follow every edit.
		savedGrounds = new Vector( level.getGrounds() );
		undoStack.clear();
		redoStack.clear();

		levelEditView.setLevel( level );
		levelEditView.setGroundLookup( new GroundLookup( level ) );
		Bitmap background = BmpContainer.getBitmap( level.getBackground(), 1 );
		if( background != null ) {
			// The view is sized in grid units from the background's pixel size. Without a
			// background, 1000 by 800 pixels are assumed.
			levelEditView.setViewSize( Level.toGridIndex( background.getWidth() ), Level.toGridIndex( background.getHeight() ) );
		} else {
			levelEditView.setViewSize( Level.toGridIndex( 1000 ), Level.toGridIndex( 800 ) );
		}
		levelEditView.invalidate();
	}

	final void save() {
		// Writes under the same name that load() reads, and only then takes the new baseline for
		// reset().
		level.save( Filesystem.openSaveOutput( levelName ) );
		savedGrounds = new Vector( level.getGrounds() );
	}

	/** Takes the last change back. */
	final void undo() {
		if( !undoStack.isEmpty() ) {
			// A copy is pushed because setGrounds overwrites the live vector.
			redoStack.push( new Vector( level.getGrounds() ) );
			setGrounds( (Vector) undoStack.pop() );
		}
	}

	final void redo() {
		if( !redoStack.isEmpty() ) {
			undoStack.push( new Vector( level.getGrounds() ) );
			setGrounds( (Vector) redoStack.pop() );
		}
	}

	/** Takes every ground off; undo brings them back. */
	final void clear() {
		// This goes through the undo stack, so clearing can be undone.
		changeGrounds( new Vector() );
	}

	/** Goes back to the grounds as last loaded or saved. */
	final void reset() {
		// savedGrounds is only read here, since setGrounds copies its elements. Reset can itself
		// be undone.
		changeGrounds( savedGrounds );
	}

	/** A tap appends a ground to the chain, a drag pans the view. */
	final boolean handleTouch( MotionEvent event ) {
		Camera2D camera = levelEditView.getCamera();
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			touchStart = new PointF( event.getX(), event.getY() );
			panOrigin.set( camera.getOffsetX(), camera.getOffsetY() );
			panning = false;
		} else if( event.getAction() == MotionEvent.ACTION_MOVE && touchStart != null ) {
			float dx = event.getX() - touchStart.x;
			float dy = event.getY() - touchStart.y;
			// Once either axis passes the slop, the gesture stays a pan even if the finger
			// returns. A 12-pixel drag pans, an 8-pixel one still taps.
			panning = panning || Math.abs( dx ) > panSlop || Math.abs( dy ) > panSlop;
			if( panning ) {
				// The offset is computed from where the drag began, not added up per move, so the
				// world follows the finger without drift.
				camera.setOffsetX( panOrigin.x - camera.toWorldLength( dx ) );
				camera.setOffsetY( panOrigin.y - camera.toWorldLength( dy ) );
			}
		} else if( event.getAction() == MotionEvent.ACTION_UP && touchStart != null ) {
			if( !panning ) {
				Point point = camera.screenToWorld( new Point( (int) event.getX(), (int) event.getY() ) );
				Level.snapToGrid( point );
				appendGround( new Point2D( point ) );
			}
			touchStart = null;
		} else {
			// MOVE and UP without a DOWN seen here, and all other actions, are left unhandled and
			// cause no redraw.
			return false;
		}
		levelEditView.invalidate();
		return true;
	}

	/** The first tap starts the chain; each later one adds a ground from the chain's end. */
	private void appendGround( Point2D point ) {
		Vector grounds = level.getGrounds();
		// The first tap on an empty level only records the start point. It adds no ground and no
		// undo entry.
		if( grounds.isEmpty() && chainStart == null ) {
			chainStart = point;
			return;
		}
		// Each later ground starts where the last one ends, so the grounds form one connected
		// chain.
		Point2D from = grounds.isEmpty() ? chainStart : ( (Ground) grounds.lastElement() ).getP2();
		Vector changed = new Vector( grounds );
		changed.add( new Ground( from, point ) );
		changeGrounds( changed );
	}

	private void changeGrounds( Vector grounds ) {
		undoStack.push( new Vector( level.getGrounds() ) );
		// A new change makes the redo history invalid.
		redoStack.clear();
		setGrounds( grounds );
	}

	private void setGrounds( Vector grounds ) {
		level.getGrounds().clear();
		level.getGrounds().addAll( grounds );
		// Every change forgets a pending start point, so after clear, undo or reset the next tap
		// on an empty level starts a new chain.
		chainStart = null;
		levelEditView.invalidate();
	}
}
