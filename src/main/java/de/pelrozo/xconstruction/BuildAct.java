/*
 * Runs the construction screen where the player draws girders, rails, ropes and concrete elements
 * onto a level and then sends it to the simulation. onCreate loads the level and a savegame.
 * handleTouch then turns press, move and release events into one of three things: a drag that
 * addDraggedLine inserts, a deletion, or a camera pan. Every insert or delete is pushed on
 * undoStack. After each change, rebuildJoints, rebuildSnapPoints and updateCounters refresh the
 * derived state that buildView draws. The structure is written to a save file in onPause, and a
 * successful simulation result marks the level solved.
 */
package de.pelrozo.xconstruction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.pelrozo.xconstruction.build.BuildView;
import de.pelrozo.xconstruction.build.NrToggleButton;
import de.pelrozo.xconstruction.build.TutorialDialog;
import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Concrete;
import de.pelrozo.xconstruction.level.Girder;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.LineEntity;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Rope;
import de.pelrozo.xconstructionfull.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Diese Activity zeigt ein editierbares Tragwerk an. Sie einha"lt sowohl das Baumenu als auch
 * die Ansicht des Konstruktionsplatzes. Daru"ber hinaus werden die Zeichenelemente verwaltet
 * und verschiedene Angaben zur Position der Zeichenelemente gespeichert und errechnet.
 */
public class BuildAct extends Activity {
	/// ID fuer Dialog 'TutorialDialog' mit Abspannelementen (aus dem Menue).
	private final int tutorialDialogId = 78;
	/// ID fuer Dialog 'TutorialDialog' ohne Abspannelemente.
	private final int hintDialogId = 79;
	/// ID fuer Dialog 'TutorialDialog' mit Abspannelementen beim Start.
	private final int endDialogId = 80;
	/// Requestcode fuer fuer die Simulationsseite
	private final int simulationRequestCode = 101;
	/// Requestcode fuer fuer die Einstellungsseite
	private final int preferencesRequestCode = 105;

	/// Startpunkt der gezogenen Linie
	Point dragStart = new Point( 0, 0 );
	/// Endpunkt der gezogenen Linie
	Point dragEnd = new Point( 0, 0 );

	/// Gesamtes Tragwerk
	Level level = new Level();

	/// Name des Levels
	String levelName;

	/// Buttons zum hinzufu"gen der verschiedenen Zeichenlemente
	NrToggleButton railButton, girderButton, ropeButton, concreteButton;
	/// Loeschen-Button
	ToggleButton deleteButton;
	/// Ansicht des Konstruktionsplatzes
	BuildView buildView;

	/// Beruehrungspunkt und Ansichtsversatz zu Beginn des Verschiebens der Ansicht
	Point2D panOrigin = null;
	/**
	 * Camera offset captured when a pan starts; in ACTION_MOVE a non-null value means a pan is
	 * active, and the finger's travel is subtracted from this stored offset.
	 */
	PointF panOffset = null;
	/**
	 * Fed every touch event before any other handling; while a pinch is in progress, drag and pan
	 * are cancelled.
	 */
	ScaleGestureDetector scaleDetector;
	/// Menge der Konstruktionspunkte
	Set snapPoints = new HashSet();
	/**
	 * Points where more than one girder, rail or rope endpoint meet; rebuildJoints clears and
	 * refills this same instance instead of replacing it.
	 */
	private Vector railJoints = new Vector();
	/**
	 * Points where two or more concrete elements meet, counted separately from the other element
	 * types.
	 */
	private Vector concreteJoints = new Vector();
	/**
	 * Y values of static rails that have an endpoint at negative x; a horizontal girder drawn at
	 * one of these heights is inserted as a rail instead, unless girder length is limited.
	 */
	private Set horizontalRailYs = new HashSet();

	/// Liste der Bearbeitungsvorgaenge
	Stack undoStack = new Stack();

	/// Klasse zum auslesen des Bodenobjekts
	GroundLookup ground = null;

	/// zeigt oder versteckt das Tutorial in der startansicht
	private boolean showTutorial = true;
	/// aktiviert oder deaktiviert die "Helping Hand" Funktion
	boolean cursorOffsetEnabled = true;
	/// ob die Gurderlaenge limitiert ist.
	boolean girderLengthLimited = false;

	/// Schwierigkeitsgrad
	int difficulty = 0;


	/**
	 * Returns null if the stream cannot be opened, is null, or loading throws an IOException;
	 * onCreate relies on that null to try the next savegame name. The finally block closes the
	 * stream even when Level.load fails.
	 */
	private static Level loadLevel( String levelName ) {
		Level level = null;
		InputStream stream;
		try {
			stream = Filesystem.openLevelStream( levelName );
			if( stream != null ) {
				try {
					level = Level.load( stream );
				} finally {
					stream.close();
				}
			}
		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		} catch( IOException e ) {
			e.printStackTrace();
		}
		return level;
	}


	/**
	 * @param posX - X-Position des suchenden Punktes
	 * @param posY - Y-Position des suchenden Punktes
	 * @param minDist - Max. Punktabstand fuer die Suche
	 * @return Punkt. Zeiger auf den im Suchbereich liegenden Konstruktionspunkt.
	 */
	final Point2D findNearestPoint( float posX, float posY, float minDist ) {
		// Linear scan in grid units, since handleTouch divides world coordinates by the grid size
		// before calling. A point qualifies only within minDist, and the strict less-than keeps
		// the first of equally near points. Example: with minDist 2.1 and points at distances 1.5
		// and 2.5, the 1.5 point is returned; if all points are farther, the result is null.
		float dist;
		float distX, distY;
		Point2D nearestPoint = null;
		float lowestDist = Float.MAX_VALUE;
		for( Iterator iterator = snapPoints.iterator(); iterator.hasNext(); ) {
			Point2D point = (Point2D) iterator.next();
			distX = posX - point.x;
			distY = posY - point.y;
			dist = FloatMath.sqrt( distX * distX + distY * distY );
			if( dist < lowestDist && dist <= minDist ) {
				lowestDist = dist;
				nearestPoint = point;
			}
		}
		return nearestPoint;
	}


	/**
	 * Short toast placed at the top edge of the screen rather than the default position.
	 */
	private void showToast( int msgId ) {
		Toast toast = Toast.makeText( this, msgId, Toast.LENGTH_SHORT );
		toast.setGravity( Gravity.TOP, 0, 0 );
		toast.show();
	}


	/**
	 * Replaces dst's girders with src's and appends src's ropes and concretes. Only non-static
	 * rails are appended, so the static rails dst already got from the level file are kept.
	 */
	private static void copyLevelInto( Level dst, Level src ) {
		dst.getGirders().clear();
		dst.getGirders().addAll( src.getGirders() );
		dst.getRopes().addAll( src.getRopes() );
		dst.getConcretes().addAll( src.getConcretes() );
		for( Iterator it = src.getRails().iterator(); it.hasNext(); ) {
			Rail rail = (Rail) it.next();
			if( !rail.isStatic() ) {
				dst.getRails().add( rail );
			}
		}
	}


	/**
	 * Fuegt eine Linie hinzu. fuegt eine Linie zu einem passenden Level hinzu, fuegt im Falle von
	 * Girdern auf Hoehe einer statischen Schiene stattdessen eine Schiene ein.
	 */
	final boolean addDraggedLine() {
		// handleTouch sets both ends to null when a press becomes a pan, so nothing is inserted
		// then.
		if( dragStart != null && dragEnd != null ) {
			Point dragSnapStart = new Point( dragStart );
			Point dragSnapEnd = new Point( dragEnd );
			// Both ends are snapped before comparing, so a press and release within the same grid
			// cell counts as zero length and is rejected.
			Level.snapToGrid( dragSnapStart );
			Level.snapToGrid( dragSnapEnd );
			// Nur Linien mit unterschiedlichen Endpunkten erlauben
			if( dragSnapStart.x != dragSnapEnd.x || dragSnapStart.y != dragSnapEnd.y ) {
				// Linienrepraesentation zur Pruefung auf Ueberlappung
				final LineEntity line = new LineEntity( new Point2D( dragSnapStart ), new Point2D( dragSnapEnd ) );
				// Auf ueberlappende Girder pruefen
				for( Iterator it = level.getGirders().iterator(); it.hasNext(); ) {
					Girder entity = (Girder) it.next();
					if( line.equals( entity ) ) {
						return false;
					}
				}
				// Auf ueberlappende Rails pruefen
				// statische Rails werden auch beruecksichtigt
				for( Iterator it = level.getRails().iterator(); it.hasNext(); ) {
					Rail entity = (Rail) it.next();
					if( line.equals( entity ) ) {
						return false;
					}
				}
				// Auf ueberlappende Seile pruefen
				for( Iterator it = level.getRopes().iterator(); it.hasNext(); ) {
					Rope entity = (Rope) it.next();
					if( line.equals( entity ) ) {
						return false;
					}
				}
				// Auf ueberlappende Abspannelemente pruefen
				for( Iterator it = level.getConcretes().iterator(); it.hasNext(); ) {
					Concrete entity = (Concrete) it.next();
					if( line.equals( entity ) ) {
						return false;
					}
				}
				// Linie ist ok -> Einfuegen
				// Pruefung, ob man Bodenberuehrung hat
				final float groundLevel1 = ground.getHeight( dragSnapStart.x );
				final float groundLevel2 = ground.getHeight( dragSnapEnd.x );
				final boolean groundContact = (groundLevel1 < dragSnapStart.y || groundLevel2 < dragSnapEnd.y);
				if( groundContact ) {
					showToast( R.string.error_build_ground );
					return false;
				}
				// Einfuegen
				if( railButton.isChecked() ) {
					final Rail newRail = new Rail( new Point2D( dragSnapStart ), new Point2D( dragSnapEnd ) );
					this.level.addRail( newRail );
					undoStack.push( new BuildEditEntry( this, eEditOp.eInsert, newRail ) );
					// The warning appears after the insert, when this part used up the last one;
					// the insert itself still counts.
					if( this.level.getRemainingRail() <= 0 ) {
						showToast( R.string.error_no_rails );
					}
					return true;
				}
				if( girderButton.isChecked() ) {
					// A plain girder results when girder length is limited, when the line is not
					// horizontal, or when its height matches no static rail. Example: a horizontal
					// drag at y 5, with a static rail at y 5 reaching negative x, becomes a rail.
					if( girderLengthLimited || dragSnapStart.y != dragSnapEnd.y || !horizontalRailYs.contains( dragSnapStart.y ) ) {
						// Unterschiedliche Hoehe -> immer Girder einfuegen
						// Bei gesperrter Girderlaenge (ohne Schiene) immer Girder einfuegen
						final Girder newGirder = new Girder( new Point2D( dragSnapStart ), new Point2D( dragSnapEnd ) );
						this.level.addGirder( newGirder );
						undoStack.push( new BuildEditEntry( this, eEditOp.eInsert, newGirder ) );
					} else {
						// Gleiche Hoehe -> Pruefung, ob Schiene verwendet werden darf
						final boolean allow = !isOnRail( dragSnapStart ) && !isOnRail( dragSnapEnd );
						if( allow ) {
							final Rail newRail = new Rail( new Point2D( dragSnapStart ),
									new Point2D( dragSnapEnd ) );
							this.level.addRail( newRail );
							undoStack.push( new BuildEditEntry( this, eEditOp.eInsert, newRail ) );
						} else {
							showToast( R.string.error_rail_overlaps );
						}
					}
					// Checked even when a rail was inserted in place of the girder.
					if( this.level.getRemainingGirder() <= 0 ) {
						showToast( R.string.error_no_girders );
					}
					return true;
				}
				if( ropeButton.isChecked() ) {
					final Rope newRope = new Rope( new Point2D( dragSnapStart ), new Point2D( dragSnapEnd ) );
					this.level.addRope( newRope );
					undoStack.push( new BuildEditEntry( this, eEditOp.eInsert, newRope ) );
					if( this.level.getRemainingRope() <= 0 ) {
						showToast( R.string.error_no_ropes );
					}
					return true;
				}
				if( concreteButton.isChecked() ) {
					final Concrete newConcrete = new Concrete( new Point2D( dragSnapStart ),
							new Point2D( dragSnapEnd ) );
					this.level.addConcrete( newConcrete );
					undoStack.push( new BuildEditEntry( this, eEditOp.eInsert, newConcrete ) );
					if( this.level.getRemainingConcrete() <= 0 ) {
						showToast( R.string.error_no_concrete );
					}
					return true;
				}
			}
		}
		// Also reached when no build toggle is checked, for example in delete mode.
		return false;
	}


	/**
	 * @param dragSnapStart Punkt, dessen Position geprueft werden soll.
	 * @return Wahr oder falsch, je nachdem, ob der Punkt auf einem Rail liegt oder nicht
	 */
	private boolean isOnRail( Point dragSnapStart ) {
		// Strict comparisons mean an endpoint exactly at a rail end (x equal to minX or maxX) is
		// not on the rail, so a new rail may continue from an existing one. Only y1 is compared,
		// which treats every rail as horizontal.
		boolean ret = false;
		for( Iterator it = level.getRails().iterator(); it.hasNext(); ) {
			final Rail rail = (Rail) it.next();
			// Berechnen, ob der Startpunkt in einem vorhandenen Rail liegt
			final int minX = Math.min( rail.getX1(), rail.getX2() );
			final int maxX = Math.max( rail.getX1(), rail.getX2() );
			if( dragSnapStart.x > minX && dragSnapStart.x < maxX && dragSnapStart.y == rail.getY1() ) {
				// Rail gefunden, der Linie ueberdeckt
				ret = true;
				break;
			}
		}
		return ret;
	}


	/**
	 * Verarbeitet Beruehrungen des Konstruktionsplatzes: Zeichnen und Loeschen von Elementen
	 * sowie Verschieben der Ansicht.
	 */
	static boolean handleTouch( BuildAct act, MotionEvent event ) {
		// Static, taking the activity explicitly. It returns false only for actions other than
		// down, up and move when no pinch is running.
		boolean handled = true;
		Point screenPoint = new Point( (int) event.getX(), (int) event.getY() );
		act.scaleDetector.onTouchEvent( event );
		if( act.scaleDetector.isInProgress() ) {
			// A pinch cancels any drag or pan, and the cursor is parked where a finished drag
			// leaves it.
			act.dragStart = null;
			act.panOffset = null;
			act.panOrigin = null;
			act.buildView.setDrag( null, null, 0 );
			act.buildView.setCursor( -1000.0F, 0.0F );
		} else if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			// The world point stays in pixel-scaled world units; grid units are derived from it
			// below.
			Point worldPoint = act.buildView.getCamera().screenToWorld( screenPoint );
			boolean startPan;
			// In delete mode, the element nearest the press is removed from its list; when nothing
			// is hit, the press becomes a pan instead.
			if( act.deleteButton.isChecked() ) {
				LineEntity entity = act.findEntityAt( worldPoint );
				if( entity != null ) {
					boolean removed = false;
					if( entity instanceof Girder ) {
						act.level.getGirders().remove( entity );
						removed = true;
					}
					if( entity instanceof Rail ) {
						act.level.getRails().remove( entity );
						removed = true;
					}
					if( entity instanceof Rope ) {
						act.level.getRopes().remove( entity );
						removed = true;
					}
					if( entity instanceof Concrete ) {
						act.level.getConcretes().remove( entity );
						removed = true;
					}
					if( removed ) {
						act.undoStack.push( new BuildEditEntry( act, eEditOp.eDelete, entity ) );
						// Removal changes endpoints and counts, so all derived state is refreshed
						// right away.
						act.rebuildJoints();
						act.rebuildSnapPoints();
						act.updateCounters();
						startPan = false;
					} else {
						startPan = true;
					}
				} else {
					startPan = true;
				}
			} else {
				startPan = true;
			}
			// Remaining parts of the checked build type; with no build toggle checked it stays 0,
			// so no drag can start.
			int remaining = act.railButton.isChecked() ? act.level.getRemainingRail() : 0;
			if( act.girderButton.isChecked() ) {
				remaining = act.level.getRemainingGirder();
			}
			if( act.ropeButton.isChecked() ) {
				remaining = act.level.getRemainingRope();
			}
			if( act.concreteButton.isChecked() ) {
				remaining = act.level.getRemainingConcrete();
			}
			if( act.railButton.isChecked() || act.girderButton.isChecked() || act.ropeButton.isChecked()
					|| act.concreteButton.isChecked() ) {
				// The search radius of 2.1 grid units is divided by the camera scale so it stays
				// constant on screen; at scale 2 it becomes 1.05 grid units.
				Point2D nearest = act.findNearestPoint( (float) worldPoint.x / Level.getGridSize(),
						(float) worldPoint.y / Level.getGridSize(), 2.1F / act.buildView.getCamera().getScale() );
				// A drag starts only on an existing snap point and only with parts left; otherwise
				// the press pans.
				if( nearest != null && remaining > 0 ) {
					// Ziehen beginnt am naechsten Konstruktionspunkt
					Point start = new Point();
					start.x = nearest.x;
					start.y = nearest.y;
					// Converts the grid point back to pixel world units, the units dragStart and
					// dragEnd use.
					Level.scaleToPixel( start );
					act.dragStart = new Point( start );
					// dragEnd starts equal to dragStart, giving a zero-length line until the first
					// move.
					act.dragEnd = new Point( start );
					startPan = false;
				}
			}
			// A pan records the screen origin and current camera offset and clears the drag
			// fields, so a later release inserts nothing.
			if( startPan ) {
				act.panOrigin = new Point2D( screenPoint );
				act.panOffset = new PointF( act.buildView.getCamera().getOffsetX(),
						act.buildView.getCamera().getOffsetY() );
				act.dragEnd = null;
				act.dragStart = null;
			} else {
				act.panOrigin = null;
				act.panOffset = null;
			}
			act.buildView.invalidate();
		} else if( MotionEvent.ACTION_UP == event.getAction() ) {
			// Release finishes a drag: the line is inserted and derived state refreshed only on
			// success, but drag state is cleared either way.
			if( act.dragStart != null ) {
				if( act.addDraggedLine() ) {
					act.rebuildJoints();
					act.rebuildSnapPoints();
					act.updateCounters();
				}
				act.dragEnd = null;
				act.dragStart = null;
				act.buildView.setDrag( null, null, 0 );
				act.buildView.setCursor( -1000.0F, 0.0F );
			}
			// Clears the snap-point highlight that the select*Mode methods set.
			act.buildView.setHighlighted( (Set) null );
			act.buildView.invalidate();
		} else if( MotionEvent.ACTION_MOVE == event.getAction() ) {
			if( act.dragStart != null ) {
				Point dragPoint = act.buildView.getCamera().screenToWorld( screenPoint );
				if( act.cursorOffsetEnabled ) {
					// Endpunkt oberhalb des Fingers anzeigen
					dragPoint.y = (int) ( dragPoint.y - 100.0F / act.buildView.getCamera().getScale() );
					act.buildView.setCursor( dragPoint.x, dragPoint.y );
				}
				float distX = dragPoint.x - act.dragStart.x;
				float distY = dragPoint.y - act.dragStart.y;
				float length = FloatMath.sqrt( distX * distX + distY * distY );
				// Maximale Laenge je Elementtyp in Rastereinheiten
				float maxLength = 1000.0F;
				if( act.railButton.isChecked() ) {
					maxLength = 4.1F;
				}
				if( act.girderButton.isChecked() ) {
					maxLength = 3.1F;
					if( act.girderLengthLimited ) {
						maxLength = 4.1F;
					}
				}
				if( act.ropeButton.isChecked() ) {
					maxLength = 15.0F;
				}
				if( act.concreteButton.isChecked() ) {
					maxLength = 3.1F;
				}
				// Example: with a grid size of 10 and the 3.1 girder limit, the maximum is 31; a
				// drag 62 long is shrunk by factor 0.5 toward dragStart, keeping its direction.
				float maxWorldLength = maxLength * Level.getGridSize();
				if( length > maxWorldLength ) {
					float factor = maxWorldLength / length;
					dragPoint.x = (int) ( distX * factor + act.dragStart.x );
					dragPoint.y = (int) ( factor * distY + act.dragStart.y );
				}
				// The clipped end is snapped and tested against snap points and ground in grid
				// units, then scaled back for drawing.
				Level.snapToGrid( dragPoint );
				boolean onSnapPoint = act.snapPoints.contains( new Point2D( dragPoint ) );
				boolean belowGround = act.ground.getHeight( dragPoint.x ) < dragPoint.y;
				Level.scaleToPixel( dragPoint );
				act.dragEnd = dragPoint;
				// Red for ground contact takes precedence over green for ending on a snap point;
				// yellow otherwise.
				int color = belowGround ? Color.RED : onSnapPoint ? Color.GREEN : Color.YELLOW;
				act.buildView.setDrag( act.dragStart, act.dragEnd, color );
			} else if( act.panOffset != null ) {
				// Screen travel since the press is converted to world length and subtracted from
				// the starting offset, so the content follows the finger.
				float distX = screenPoint.x - act.panOrigin.x;
				float distY = screenPoint.y - act.panOrigin.y;
				float worldDistX = act.buildView.getCamera().toWorldLength( distX );
				float worldDistY = act.buildView.getCamera().toWorldLength( distY );
				act.buildView.getCamera().setOffsetX( act.panOffset.x - worldDistX );
				act.buildView.getCamera().setOffsetY( act.panOffset.y - worldDistY );
			}
			act.buildView.invalidate();
		} else {
			handled = false;
		}
		return handled;
	}


	/**
	 * @param pt Punkt, an dem eine Kollision gesucht werden soll.
	 * @return Kollidierte Linie
	 */
	final LineEntity findEntityAt( Point pt ) {
		// Works in grid units and finds the nearest element within 1 unit across all four lists.
		// Static rails are skipped, so they cannot be deleted. The strict less-than keeps an
		// earlier list's element on equal distance, so girders win ties.
		float x = (float) pt.x / Level.getGridSize();
		float y = (float) pt.y / Level.getGridSize();
		float dist;
		LineEntity foundItem = null;
		float minDist = Float.POSITIVE_INFINITY;
		float maxDist = 1.0f;
		// Alle Girder durchsuchen
		for( Iterator it = level.getGirders().iterator(); it.hasNext(); ) {
			Girder girder = (Girder) it.next();
			dist = girder.distanceTo( x, y );
			if( dist < minDist && dist <= maxDist ) {
				minDist = dist;
				foundItem = girder;
			}
		}
		// Alle Rails durchsuchen
		for( Iterator it = level.getRails().iterator(); it.hasNext(); ) {
			Rail rail = (Rail) it.next();
			if( !rail.isStatic() ) {
				dist = rail.distanceTo( x, y );
				if( dist < minDist && dist <= maxDist ) {
					minDist = dist;
					foundItem = rail;
				}
			}
		}
		// Alle Seele durchsuchen
		for( Iterator it = level.getRopes().iterator(); it.hasNext(); ) {
			Rope rope = (Rope) it.next();
			dist = rope.distanceTo( x, y );
			if( dist < minDist && dist <= maxDist ) {
				minDist = dist;
				foundItem = rope;
			}
		}
		// Alle Abspannelemente durchsuchen
		for( Iterator it = level.getConcretes().iterator(); it.hasNext(); ) {
			Concrete concrete = (Concrete) it.next();
			dist = concrete.distanceTo( x, y );
			if( dist < minDist && dist <= maxDist ) {
				minDist = dist;
				foundItem = concrete;
			}
		}

		return foundItem;
	}


	/**
	 * Erstellt die Konstruktionspunkte neu.
	 */
	final void rebuildSnapPoints() {
		// Rebuilt from scratch after every change; because it is a set, endpoints equal under
		// Point2D's equals are stored once.
		snapPoints.clear();
		// Alle Support-Punkte hinzufuegen
		for( Iterator it = level.getBases().iterator(); it.hasNext(); ) {
			Base support = (Base) it.next();
			snapPoints.add( new Point2D( support.getX(), support.getY() ) );
		}
		// Alle Rail-Punkte hinzufuegen
		for( Iterator it = level.getRails().iterator(); it.hasNext(); ) {
			Rail rail = (Rail) it.next();
			// Static rails contribute no snap points, so drags cannot start from them.
			if( !rail.isStatic() ) { // nur dynamische Rails anzeigen
				snapPoints.add( new Point2D( rail.getX1(), rail.getY1() ) );
				snapPoints.add( new Point2D( rail.getX2(), rail.getY2() ) );
			}
		}
		// Alle Girder-Punkte hinzufuegen
		for( Iterator it = level.getGirders().iterator(); it.hasNext(); ) {
			Girder girder = (Girder) it.next();
			snapPoints.add( new Point2D( girder.getX1(), girder.getY1() ) );
			snapPoints.add( new Point2D( girder.getX2(), girder.getY2() ) );
		}
		// Alle Seil-Punkte hinzufuegen
		for( Iterator it = level.getRopes().iterator(); it.hasNext(); ) {
			Rope rope = (Rope) it.next();
			snapPoints.add( new Point2D( rope.getX1(), rope.getY1() ) );
			snapPoints.add( new Point2D( rope.getX2(), rope.getY2() ) );
		}
		// Alle Abspannelement-Punkte hinzufuegen
		for( Iterator it = level.getConcretes().iterator(); it.hasNext(); ) {
			Concrete concrete = (Concrete) it.next();
			snapPoints.add( new Point2D( concrete.getX1(), concrete.getY1() ) );
			snapPoints.add( new Point2D( concrete.getX2(), concrete.getY2() ) );
		}
	}


	/**
	 * Checks only the rail toggle and clears the other four, then rebuilds and highlights the snap
	 * points so the player sees where a drag can begin.
	 */
	static void selectRailMode( BuildAct act ) {
		act.railButton.setChecked( true );
		act.girderButton.setChecked( false );
		act.ropeButton.setChecked( false );
		act.concreteButton.setChecked( false );
		act.deleteButton.setChecked( false );
		act.rebuildSnapPoints();
		act.buildView.setHighlighted( act.snapPoints );
		act.buildView.invalidate();
	}


	/**
	 * Aktualisiert die Verbindungspunkte. Berechnet die Punkte, an denen mehrere Elemente
	 * zusammentreffen.
	 */
	final void rebuildJoints() {
		// Counts how often each endpoint occurs; a point counted more than once is a joint.
		// Example: two girders ending at (3,4) give a count of 2 and one joint, while a lone end
		// gives 1 and none. Static rails are counted here, unlike in rebuildSnapPoints.
		Vector lineEntities = new Vector();
		HashMap endCounts = new HashMap();
		// Bestimmt alle Schnittpunkte bei Schienen, Braekern und Seilen
		{
			lineEntities.addAll( level.getGirders() );
			lineEntities.addAll( level.getRails() );
			lineEntities.addAll( level.getRopes() );
			for( Iterator iter = lineEntities.iterator(); iter.hasNext(); ) {
				LineEntity line = (LineEntity) iter.next();
				Integer count = (Integer) endCounts.get( line.getP1() );
				if( count != null ) {
					endCounts.put( line.getP1(), count + 1 );
				} else {
					endCounts.put( line.getP1(), 1 );
				}
				count = (Integer) endCounts.get( line.getP2() );
				if( count != null ) {
					endCounts.put( line.getP2(), count + 1 );
				} else {
					endCounts.put( line.getP2(), 1 );
				}
			}
			// Refilled in place, since the vector was handed to buildView.setMarkers in onCreate.
			railJoints.clear();
			for( Iterator iter = endCounts.keySet().iterator(); iter.hasNext(); ) {
				Point2D point = (Point2D) iter.next();
				if( ( (Integer) endCounts.get( point ) ) > 1 ) {
					railJoints.add( point );
				}
			}
		}
		// Bestimmt alle Schnittpunkte bei Abspannelementen
		{
			// Concretes are counted apart, so a concrete touching a girder marks no joint unless
			// two concretes share that point.
			endCounts.clear();
			for( Iterator iter = level.getConcretes().iterator(); iter.hasNext(); ) {
				LineEntity concrete = (LineEntity) iter.next();
				Integer count = (Integer) endCounts.get( concrete.getP1() );
				if( count != null ) {
					endCounts.put( concrete.getP1(), count + 1 );
				} else {
					endCounts.put( concrete.getP1(), 1 );
				}
				count = (Integer) endCounts.get( concrete.getP2() );
				if( count != null ) {
					endCounts.put( concrete.getP2(), count + 1 );
				} else {
					endCounts.put( concrete.getP2(), 1 );
				}
			}
			concreteJoints.clear();
			for( Iterator iter = endCounts.keySet().iterator(); iter.hasNext(); ) {
				Point2D point = (Point2D) iter.next();
				if( ( (Integer) endCounts.get( point ) ) > 1 ) {
					concreteJoints.add( point );
				}
			}
		}
	}


	static void selectGirderMode( BuildAct act ) {
		act.railButton.setChecked( false );
		act.girderButton.setChecked( true );
		act.ropeButton.setChecked( false );
		act.concreteButton.setChecked( false );
		act.deleteButton.setChecked( false );
		act.rebuildSnapPoints();
		act.buildView.setHighlighted( act.snapPoints );
		act.buildView.invalidate();
	}


	/**
	 * Aktualisiert alle Zaehler.
	 */
	final void updateCounters() {
		// Each toggle shows the level's remaining count for its type; called after every insert,
		// delete, undo and reset.
		railButton.setNumber( level.getRemainingRail() );
		girderButton.setNumber( level.getRemainingGirder() );
		ropeButton.setNumber( level.getRemainingRope() );
		concreteButton.setNumber( level.getRemainingConcrete() );
	}


	static void selectRopeMode( BuildAct act ) {
		act.railButton.setChecked( false );
		act.girderButton.setChecked( false );
		act.ropeButton.setChecked( true );
		act.concreteButton.setChecked( false );
		act.deleteButton.setChecked( false );
		act.rebuildSnapPoints();
		act.buildView.setHighlighted( act.snapPoints );
		act.buildView.invalidate();
	}


	/**
	 * Laedt die Benutzereinstellungen
	 */
	private void loadPreferences() {
		// Called from onCreate and when the preferences screen returns; difficulty also selects
		// the save file name.
		Preferences pref = new Preferences( getBaseContext() );
		this.setRequestedOrientation( pref.getScreenOrientation() );
		cursorOffsetEnabled = pref.isHelpingHandEnabled();
		difficulty = pref.getDifficulty();
		this.buildView.updateScale( pref );
	}


	static void selectConcreteMode( BuildAct act ) {
		act.railButton.setChecked( false );
		act.girderButton.setChecked( false );
		act.ropeButton.setChecked( false );
		act.concreteButton.setChecked( true );
		act.deleteButton.setChecked( false );
		act.rebuildSnapPoints();
		act.buildView.setHighlighted( act.snapPoints );
		act.buildView.invalidate();
	}


	/**
	 * Bestimmt und speichert horizontale Schienen
	 */
	private void updateHorizontalRails() {
		// Only static rails with an endpoint at negative x are taken, and only y1 is stored. This
		// runs only in onCreate, since static rails never change while building.
		horizontalRailYs.clear();
		for( Iterator it = level.getRails().iterator(); it.hasNext(); ) {
			Rail rail = (Rail) it.next();
			if( rail.isStatic() ) {
				// Es reicht, wenn einer der beiden Endpunkte negativ ist.
				if( rail.getX1() < 0 || rail.getX2() < 0 ) {
					horizontalRailYs.add( new Integer( rail.getY1() ) );
				}
			}
		}
	}


	static void selectDeleteMode( BuildAct act ) {
		act.railButton.setChecked( false );
		act.ropeButton.setChecked( false );
		act.girderButton.setChecked( false );
		act.concreteButton.setChecked( false );
		act.deleteButton.setChecked( true );
		// Unlike the other modes, the snap-point highlight is left unchanged.
		act.showToast( R.string.mode_delete );
	}


	static void zoomIn( BuildAct act ) {
		act.buildView.getCamera().zoomIn();
		act.buildView.invalidate();
	}


	static void zoomOut( BuildAct act ) {
		act.buildView.getCamera().zoomOut();
		act.buildView.invalidate();
	}


	/**
	 * Macht den letzten Bearbeitungsvorgang rueckgaengig.
	 */
	static void undo( BuildAct act ) {
		// An empty stack does nothing, so extra undo presses are harmless.
		if( !act.undoStack.isEmpty() ) {
			BuildEditEntry entry = (BuildEditEntry) act.undoStack.pop();
			// An insert is undone by removing the line from all four lists, so its type need not
			// be checked.
			if( entry.editOp == eEditOp.eInsert ) {
				act.level.getGirders().remove( entry.line );
				act.level.getRails().remove( entry.line );
				act.level.getRopes().remove( entry.line );
				act.level.getConcretes().remove( entry.line );
			}
			// A delete is undone by adding the line back to the list of its own type.
			if( entry.editOp == eEditOp.eDelete ) {
				if( entry.line instanceof Girder ) {
					act.level.addGirder( (Girder) entry.line );
				}
				if( entry.line instanceof Rail ) {
					act.level.addRail( (Rail) entry.line );
				}
				if( entry.line instanceof Rope ) {
					act.level.addRope( (Rope) entry.line );
				}
				if( entry.line instanceof Concrete ) {
					act.level.addConcrete( (Concrete) entry.line );
				}
			}
			// Refreshes derived state and clears the highlight, as after a manual change.
			act.rebuildSnapPoints();
			act.rebuildJoints();
			act.updateCounters();
			act.buildView.setHighlighted( (Set) null );
			act.buildView.invalidate();
		}
	}


	/**
	 * Startet die Simulation des aktuellen Tragwerks.
	 */
	static void startSimulation( BuildAct act ) {
		// difficultyNames is indexed by difficulty, so difficulty must lie within that array. The
		// level is passed in the intent, and the outcome returns to onActivityResult under
		// simulationRequestCode.
		String levelTitle = Filesystem.getLevelTitle( act.levelName );
		String[] difficultyNames = act.getResources().getStringArray( R.array.difficulty );
		String title = levelTitle + " (" + difficultyNames[act.difficulty] + ")";
		Intent intent = new Intent( act.getApplicationContext(), SimulationAct.class );
		intent.putExtra( "level", act.level );
		intent.putExtra( "levelname", title );
		// Forwards the lastlevel flag from the intent that opened this screen.
		intent.putExtra( "lastlevel", act.getIntent().getExtras().getBoolean( "lastlevel", false ) );
		act.startActivityForResult( intent, act.simulationRequestCode );
	}


	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		switch( requestCode ) {
		// These case labels compile because the final fields are initialized with constants.
		case simulationRequestCode:
			boolean levelSolved = resultCode == RESULT_OK;
			if( levelSolved ) {
				// Records the unused parts together with the difficulty currently set in the
				// preferences.
				int remainingParts = level.getRemainingTotal();
				Preferences preferences = new Preferences( getBaseContext() );
				Filesystem.setSolvedStatus( levelName, remainingParts, preferences.getDifficulty() );

				// kurze Wartezeit
				try {
					Thread.sleep( 100 );
				} catch( InterruptedException e ) {
				}
				// A solved level closes this screen with RESULT_OK; otherwise the player stays in
				// the build view.
				this.setResult( Activity.RESULT_OK );
				finish();
			}
			break;
		case preferencesRequestCode:
			loadPreferences();
			break;
		}
	}


	/**
	 * Laedt die Activity mit ihren Komponenten:
	 * {@link #buildView}, {@link #scaleDetector}, {@link #level}.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.build );

		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		// Rail-Button konfigurieren
		railButton = (NrToggleButton) findViewById( R.id.btn_build_add_rail );
		railButton.setOnClickListener( new BuildRailClickListener( this ) );

		// Girder-Button konfigurieren
		girderButton = (NrToggleButton) findViewById( R.id.btn_build_add_girder );
		girderButton.setOnClickListener( new BuildGirderClickListener( this ) );

		// Seil-Button konfigurieren
		ropeButton = (NrToggleButton) findViewById( R.id.btn_build_add_rope );
		ropeButton.setOnClickListener( new BuildRopeClickListener( this ) );

		// Abspannelement-Button konfigurieren
		concreteButton = (NrToggleButton) findViewById( R.id.btn_build_add_concrete );
		concreteButton.setOnClickListener( new BuildConcreteClickListener( this ) );

		// Delete-Button konfigurieren
		deleteButton = (ToggleButton) findViewById( R.id.btn_build_delete );
		deleteButton.setOnClickListener( new BuildDeleteClickListener( this ) );

		// ZoomIn-Button konfigurieren
		ImageButton zoomInButton = (ImageButton) findViewById( R.id.btn_build_zoom_in );
		zoomInButton.setOnClickListener( new BuildZoomInClickListener( this ) );

		// ZoomOut-Button konfigurieren
		ImageButton zoomOutButton = (ImageButton) findViewById( R.id.btn_build_zoom_out );
		zoomOutButton.setOnClickListener( new BuildZoomOutClickListener( this ) );

		// Undo-Button konfigurieren
		ImageButton undoButton = (ImageButton) findViewById( R.id.btn_build_undo );
		undoButton.setOnClickListener( new BuildUndoClickListener( this ) );

		// Run-Simulation-Button konfigurieren
		ImageButton runSimulationButton = (ImageButton) findViewById( R.id.btn_build_run_sim );
		runSimulationButton.setOnClickListener( new BuildRunSimulationClickListener( this ) );

		// Auswahl des Konstruktionsplatzes
		buildView = (BuildView) findViewById( R.id.build_view );
		buildView.setOnTouchListener( new BuildTouchListener( this ) );

		//Initialisierung des Scale Detectors
		scaleDetector = new ScaleGestureDetector( buildView.getContext(), new BuildScaleListener( this ) );

		//BenutzerEinstellungen laden
		loadPreferences();

		// Tutorial Anzeige
		showTutorial = getIntent().getExtras().getBoolean( "show_tutorial", false );

		// Level anzeigen lassen
		this.levelName = (String) ( getIntent().getExtras().get( "levelname" ) );
		this.level = loadLevel( levelName );
		if( this.level == null ) {
			try {
				throw new Exception( "could not load level: " + this.levelName );
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}

		// Spielstand der aktuellen, sonst einer anderen Schwierigkeitsstufe laden
		int savegameChannels[] = { difficulty, ( difficulty + 2 ) % 3, ( difficulty + 1 ) % 3 };
		for( int i = 0; i < savegameChannels.length; i++ ) {
			int savegameDifficulty = savegameChannels[i];
			Level savedlevel = loadLevel(
					this.levelName + ".save" + ( ( savegameDifficulty <= 0 ) ? "" : savegameDifficulty ) );
			if( savedlevel != null ) {
				copyLevelInto( level, savedlevel );
				// A toast tells the player when a savegame from another difficulty was used.
				if( savegameDifficulty != difficulty ) {
					showToast( R.string.difficulty_savegame_applied );
				}
				break;
			}
		}

		// Leaderboard-Token auslesen
		this.level.setLeaderboardId( Filesystem.getLevelToken( this.levelName ) );

		// Pruefen, ob Girderlaenge limitiert ist
		girderLengthLimited = ( this.level.getAvailableRail() > 0 ); // Rails gesetzt limitiert

		// Sandbox-Modus?
		if( getIntent().getExtras().getBoolean( "sandbox_mode", false ) ) {
			// Im Sandbox-Modus werden die Parts "unbegrenzt", aber viel
			this.level.setAvailableGirder( 100000 );
			if( this.level.getAvailableRope() > 0 ) {
				this.level.setAvailableRope( 100000 );
			}
			if( this.level.getAvailableConcrete() > 0 ) {
				this.level.setAvailableConcrete( 100000 );
			}
			if( this.level.getAvailableRail() > 0 ) {
				this.level.setAvailableRail( 100000 );
			}
		}

		// Built from the final level, before touch handling or drawing reads it.
		this.ground = new GroundLookup( this.level );

		// Derived state is computed once before buildView receives the level and markers.
		rebuildSnapPoints();
		rebuildJoints();
		updateCounters();
		updateHorizontalRails();

		this.buildView.setLevel( this.level );
		this.buildView.setGroundLookup( this.ground );
		this.buildView.setMarkers( railJoints, concreteJoints );

		// Buttons nicht verfuegbarer Bauteile ausblenden
		if( this.level.getAvailableRail() <= 0 ) {
			railButton.setVisibility( View.GONE );
		}
		if( this.level.getAvailableRope() <= 0 ) {
			ropeButton.setVisibility( View.GONE );
		}
		if( this.level.getAvailableConcrete() <= 0 ) {
			concreteButton.setVisibility( View.GONE );
		}
	}


	/** @see android.app.Activity#onCreateDialog(int) */
	@Override
	protected Dialog onCreateDialog( int id ) {
		// Each id maps to a TutorialDialog with different arguments; an unknown id returns null.
		Dialog dialog = null;
		switch( id ) {
		case tutorialDialogId:
			dialog = new TutorialDialog( this, 1, 3 );
			break;
		case hintDialogId:
			dialog = new TutorialDialog( this, 1, 2 );
			break;
		case endDialogId:
			dialog = new TutorialDialog( this, 3, 3 );
			break;
		}

		return dialog;
	}


	/** Erstellt das Options Menu */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		// The result is not used.
		Version.isFullVersion();
		inflater.inflate( R.menu.build, menu );
		return true;
	}


	/**
	 * Behandelt die Menue-Eintraege
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch( item.getItemId() ) {
		case R.id.show_tutorial:
			// Removing the cached dialogs makes showDialog build them anew through onCreateDialog.
			removeDialog( tutorialDialogId );
			removeDialog( hintDialogId );
			removeDialog( endDialogId );
			// Levels with concrete get the dialog with anchoring elements; others get the hint
			// dialog.
			if( level.getAvailableConcrete() > 0 ) {
				showDialog( tutorialDialogId );
			} else {
				showDialog( hintDialogId );
			}
			return true;
		case R.id.show_preferences:
			Intent intent = new Intent( getBaseContext(), PreferencesAct.class );
			startActivityForResult( intent, preferencesRequestCode );
			return true;
		// Removes everything the player built. Static rails survive by being copied out, the list
		// cleared and then refilled. The undo stack is emptied too, so a reset cannot be undone.
		case R.id.reset_all:
			level.getGirders().clear(); // alle Girder loeschen
			level.getRopes().clear(); // alle Seile loeschen
			level.getConcretes().clear(); // alle Abspannelemente loeschen
			undoStack.clear(); // Undo-Stack leeren
			{ // alle Schienen loeschen, ausgenommen static
				Vector temp = new Vector();
				for( Iterator it = level.getRails().iterator(); it.hasNext(); ) {
					Rail rail = (Rail) it.next();
					if( rail.isStatic() ) {
						temp.add( rail );
					}
				}
				level.getRails().clear();
				level.getRails().addAll( temp );
			}
			rebuildJoints(); // Verbindungspunkte aktualisieren
			rebuildSnapPoints(); // Einrastpunkte aktualisieren
			// Zaehler neu setzen
			updateCounters();
			buildView.invalidate();
			return true;
		default:
			return super.onOptionsItemSelected( item );
		}
	}


	/**
	 * Speicher das Tragwerk nach Beenden.
	 */
	@Override
	public void onPause() {
		// Generierung des Dateinamens
		String saveFilename = levelName + ".save";
		// Example: difficulty 0 saves "name.save" and difficulty 2 saves "name.save2", the same
		// names onCreate looks for.
		if( difficulty > 0 ) { // Bei Standardschwierigkeit keinen Zusatz anhaengen
			saveFilename += difficulty;
		}

		// Speichern auf internem Speicher
		try {
			// Saves to internal storage first, then to external storage; each failure is logged on
			// its own, so the second attempt still runs.
			OutputStream fOut = Filesystem.openOutputFile( saveFilename );
			try {
				level.save( fOut );
			} finally {
				fOut.close();
			}
		} catch( Exception e ) {
			Log.w( "InternalStorage", "Error writing " + saveFilename, e );
		}

		// Speichern auf dem externen Speicher
		try {
			OutputStream fOut = Filesystem.openSaveOutput( saveFilename );
			try {
				level.save( fOut );
			} finally {
				fOut.close();
			}
		} catch( Exception e ) {
			Log.w( "ExternalStorage", "Error writing " + saveFilename, e );
		}

		super.onPause();
	}


	/**
	 * Zeigt das Tutorial beim ersten Start an.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		// Shown only once per activity instance, on the first focus change after a start that
		// asked for the tutorial.
		if( showTutorial ) {
			if( this.level.getAvailableConcrete() > 0 ) {
				showDialog( endDialogId );
			} else {
				showDialog( hintDialogId );
			}
			showTutorial = false;
		}
	}


	/// Art eines Bearbeitungsvorgangs fuer die Undo-Funktion
	enum eEditOp {
		/**
		 * Stored as editOp in BuildEditEntry; undo removes a line for eInsert and re-adds it for
		 * eDelete.
		 */
		eInsert, eDelete
	}

}
