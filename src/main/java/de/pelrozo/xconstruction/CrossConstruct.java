/*
 * Builds the level menu as a list of MenuEntry rows and starts the build activity for a tapped
 * row. Normally the rows are the stored drafts plus a sandbox divider; when started with the
 * "sandbox" extra, the rows are the sandboxes instead. Draft rows are unlocked only when solved at
 * some difficulty, when they are the first unsolved one, or in debug builds. When a level comes
 * back with RESULT_OK, the list is rebuilt and play chains into the first level still unsolved at
 * the current difficulty. The chain stops once everything is passed, and the finished dialog is
 * shown once. The list and the difficulty header are rebuilt whenever the window regains focus.
 */
package de.pelrozo.xconstruction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrozo.xconstruction.menu.BuyDialog;
import de.pelrozo.xconstruction.menu.MenuAdapter;
import de.pelrozo.xconstruction.menu.MenuEntry;
import de.pelrozo.xconstructionfull.R;

import java.util.ArrayList;

public class CrossConstruct extends ListActivity {
	private static final boolean debugMode = Version.isDebugBuild();

	/**
	 * Holds MenuEntry objects. The adapter is built on this same instance, so loadLevelList clears
	 * and refills it in place instead of replacing it.
	 */
	ArrayList levelItems = new ArrayList();
	private MenuAdapter levelAdapter;
	/**
	 * Set by loadLevelList when no draft is unsolved at any difficulty; onActivityResult reads it
	 * to end the level chain.
	 */
	private boolean allPassed = false;
	private int passedCount = 0;
	/**
	 * Read once from the launch intent in onCreate. It must be set before loadLevelList runs,
	 * because it decides between the draft list and the sandbox list.
	 */
	private boolean sandboxMode = false; 
	private LicenseCheck0r licenseChecker = new LicenseCheck0r();

	private void loadLevelList() {
		levelItems.clear();
		String[] levels;
		
		if (!sandboxMode) {
			// A negative solved status counts as unsolved. For example, scores {-1, 3, -1} make a
			// level solved, because difficulty 1 is non-negative.
			levels = Filesystem.getDraftNames();
            
            passedCount = 0;
            
            // Counts unsolved drafts seen so far. Only the first of them (i == 0) gets unlocked,
            // so players advance one level at a time unless debugMode enables every row.
            int i = 0;
            for (String file : levels) {
				final MenuEntry item = new MenuEntry();
				item.id = file;
				item.enabled = debugMode;
				item.text = Filesystem.getLevelTitle(file);
				
				int[] scores = new int[3];
				scores[0] = Filesystem.getSolvedStatus(file, 0);
				scores[1] = Filesystem.getSolvedStatus(file, 1);
				scores[2] = Filesystem.getSolvedStatus(file, 2);
				
				final boolean solved = scores[0] >= 0 || scores[1] >= 0 || scores[2] >= 0;
				
				item.difficulties[0] = scores[0];
				item.difficulties[1] = scores[1];
				item.difficulties[2] = scores[2];

				if (solved) {
					item.icon = R.drawable.pass;
					item.enabled = true;
					passedCount++;
				} else {
					if (Filesystem.hasSaveGame(file))
						item.icon = R.drawable.baustelle;
					else
						item.icon = R.drawable.star;

					if (i==0) {
						item.enabled = true;
					}
                    i++;
				}
				
				// Locked rows lose their status icon and turn gray, whatever icon was chosen
				// above.
				if (!item.enabled) {
					item.textColor = Color.GRAY;
					item.icon = R.drawable.void_icon;
				}

				levelItems.add(item);
				Version.checkpoint();
			}
            // True when no draft was unsolved, which includes the case of no drafts at all.
            allPassed = i == 0;
		}
        
        // add a divider
		if (!sandboxMode) {
			// The divider has no id; openLevel relies on that to open the sandbox list
			// instead of starting a level.
			final MenuEntry item = new MenuEntry();
			item.heading = true;
			item.text = getResources().getString(R.string.sandboxes);
			item.textColor = Color.BLACK;
			levelItems.add(item);
		}
		
		if (sandboxMode) {
			// Sandbox rows are always enabled and carry the sandbox flag, which openLevel forwards
			// as "sandbox_mode".
			levels = Filesystem.getSandboxNames();
        	
            for (String file : levels) {
				final MenuEntry item = new MenuEntry();
				item.id = file;
				item.enabled = true;
				item.text = Filesystem.getLevelTitle(file);
				item.icon = R.drawable.baustelle;
				item.enabled = true;
				item.sandbox = true;
				item.difficulties[0] = Filesystem.getSolvedStatus(file, 0);
				item.difficulties[1] = Filesystem.getSolvedStatus(file, 1);
				item.difficulties[2] = Filesystem.getSolvedStatus(file, 2);
				
				levelItems.add(item);
			}
        }
	}

	/** open the store page */
	final void openMarket() {
		Version.onBuy();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.pelrozo.xconstructionfull")));
	}

	/** start the level at the given list position, or open the sandbox list for the divider */
	final void openLevel(int position) {
		Version.checkpoint();
		// Positions 26 and beyond are reported to the build activity as the last level. The
		// position counts every row of the list.
		boolean lastLevel = position >= 26;
		MenuEntry item = (MenuEntry) levelItems.get(position);
		if (item.id != null) {
			Intent intent = new Intent(this, BuildAct.class);
			intent.putExtra("levelname", item.id);
			intent.putExtra("lastlevel", lastLevel);
			// Only the first row of the draft list requests the tutorial.
			if (position == 0 && !item.sandbox) {
				intent.putExtra("show_tutorial", true);
			}
			if (item.sandbox) {
				Version.checkpoint();
				intent.putExtra("sandbox_mode", true);
			}
			// Request code 889 is the one onActivityResult reacts to for chaining levels.
			startActivityForResult(intent, 889);
		} else {
			// Reached for the divider row. It opens a second instance of this activity, which
			// onCreate switches into sandbox mode.
			Intent intent = new Intent(this, CrossConstruct.class);
			intent.putExtra("sandbox", true);
			startActivity(intent);
		}
	}
	
    /** update the visual representation of the difficulty */
	final void updateDifficultyView() {
		Preferences prefs = new Preferences(getBaseContext());
		// The stored difficulty picks both the star icon and the entry of the difficulty_text
		// array, so the two must keep the same 0..2 order.
		int difficulty = prefs.getDifficulty();
		//update icon
	    ImageView difficultyStar = (ImageView) findViewById(R.id.difficulty_icon);
	    switch (difficulty) {
		    case 0: difficultyStar.setImageResource(R.drawable.star_bronze); break;
		    case 1: difficultyStar.setImageResource(R.drawable.star_silver); break;
		    case 2: difficultyStar.setImageResource(R.drawable.star_gold); break;
	    }
	    
		//update text
	    TextView difficultyText = (TextView) findViewById(R.id.difficulty_text);
		Resources resources = getResources();
		String[] difficulties = resources.getStringArray(R.array.difficulty_text);
		difficultyText.setText(difficulties[difficulty]);
	}

	/** store the chosen difficulty */
	final void setDifficulty(int difficulty) {
		new Preferences(getBaseContext()).setDifficulty(difficulty);
	}
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; they must stay distinct from one
	 * another.
	 */
	private final static int dialogCredits = 57;
	final static int dialogDifficulty = 59;
	private final static int dialogDemoFinished = 56;
	private final static int dialogGameFinished = 1156;
	public final static int dialogBuy = 58;
	
	
	private double screenDiagonal() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Pixels divided by dots per inch gives inches; this is a float division because xdpi
			// is a float. For example, 480 px at 240 dpi is 2 in and 800 px at 240 dpi is about
			// 3.33 in, giving a diagonal of about 3.89 in.
			double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
			return Math.sqrt(x + y);
		} catch (Exception ex) {}
		
		// The fallback for any failure in measuring the display is 3 inches. That is below the 6.2
		// threshold in onCreate, so the normal logo is kept.
		return 3;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       
       switch (requestCode) {
       case 889:
           if (RESULT_OK == resultCode) {
        	   try {
					// Pauses the UI thread for 150 ms before rereading level status from storage.
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	   
        	   loadLevelList();
        	   
        	   // start next level
        	   Preferences prefs = new Preferences(getBaseContext());
        	   boolean continueGame = true;
        	   MenuEntry nextLevel = null;
        	   // Picks the first row whose score at the current difficulty is negative. The
        	   // divider has no id and is skipped.
        	   for (final Object item : levelItems) {
        		   final MenuEntry menuEntry = (MenuEntry) item;
    				// The first item with a negative score at the current difficulty is next; the
    				// divider has no id and is skipped.
    				if (menuEntry.difficulties[prefs.getDifficulty()] < 0) {
    					if (menuEntry.id != null) {
        					nextLevel = menuEntry;
    						break;
    					}
    				}
        	   }
        	   
               if (null == nextLevel)
            	   continueGame = false;
        	   
        	   Version.checkpoint();
        	   
        	   // check if this is sandbox mode
        	   if (sandboxMode) {
        		   continueGame = false;
        	   } else {
        		   // allPassed counts a level as passed at any difficulty. Once every draft has
        		   // been solved at some difficulty, chaining stops here even if nextLevel was
        		   // found. The thanks dialog is shown only the first time, guarded by a
        		   // preferences flag.
        		   if (allPassed) {
        			   if (!prefs.isThanksDialogShown()) {
	        			   showDialog(dialogGameFinished);
	        			   prefs.markThanksDialogShown();
        			   }
            		   continueGame = false;
        		   }
        	   }
        	   
    		   if (continueGame) { 
    			   if (nextLevel != null) {
					   // Unlike openLevel, only the level name is passed, so chained levels never
					   // get the tutorial or last-level extras.
					   Intent nextIntent = new Intent(this, BuildAct.class);
					   nextIntent.putExtra("levelname", nextLevel.id);
					   startActivityForResult(nextIntent, 889);
    			   }
    		   }
           }
           break;
       }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filesystem must be initialized and migrated before anything reads level files, including
		// loadLevelList further down.
		Filesystem.initialize(getResources(), getBaseContext());
		Filesystem.migrateSaveFiles();
		setContentView(R.layout.main);
		
		Version.isDebugBuild();
		
		// handle the difficulty dialog
	    LinearLayout difficultySetting = (LinearLayout) findViewById(R.id.difficulty_setting);
	    
	    CrossConstructShowDialogListener difficultyConfigListener = new CrossConstructShowDialogListener(this);
	    difficultySetting.setOnClickListener(difficultyConfigListener);

		updateDifficultyView();
		
		
		// check if we are in sandbox mode
		if (getIntent() != null) {
			if (getIntent().getExtras() != null)
				sandboxMode = getIntent().getExtras().getBoolean("sandbox", false);
		}
		
		Version.verify();
		
		// license check
		licenseChecker.check();
		
		final ListView lv = getListView();
		loadLevelList();
		
		// The adapter wraps levelItems itself, so later refills only need a notify call.
		levelAdapter = new MenuAdapter(this, levelItems);
		setListAdapter(levelAdapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new CrossConstructItemClickListener(this));
		
		Version.checkpoint();
		
		// check display size and change logo
		if (screenDiagonal() >= 6.2) {
			final ImageView logo = (ImageView) findViewById(R.id.logo_image);
			if (logo != null)
				logo.setImageResource(R.drawable.logo_tab);
		}
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch ( id ) {
			case dialogDemoFinished : {
				dialog = new CrossConstructDemoFinishedDialog(this, this);
				dialog.setContentView(R.layout.demo_finished);
				dialog.setTitle(R.string.finish_demo_title);
				break;
			}
			case dialogGameFinished : {
				dialog = new CrossConstructGameFinishedDialog(this, this);
				dialog.setContentView(R.layout.game_finished);
				dialog.setTitle(R.string.finish_game_title);
				break;
			}
			case dialogDifficulty : {
			    //find out the current difficulty
			    Resources resources = getResources();
			    String[] difficulties = resources.getStringArray(R.array.difficulty);
			    Preferences prefs = new Preferences(getBaseContext());
			    int difficulty = prefs.getDifficulty();

			    //create and return the dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.difficulty_title));
				// The dialog opens with the current difficulty preselected. The choice listener
				// receives this activity so it can store the new value and refresh the view.
				builder.setSingleChoiceItems(difficulties, difficulty, new CrossConstructDifficultyChoiceListener(this));
				dialog = builder.create();
				break;
			}
			case dialogCredits:	{
				dialog = new Dialog(this);

				dialog.setContentView(R.layout.credits);
				dialog.setTitle(R.string.credits_title);
				break;
			}
			case dialogBuy:	{
				CrossConstructBuyClickListener buyListener = new CrossConstructBuyClickListener(this);
				dialog = new BuyDialog(this, buyListener);
				break;
			}
			default :
				// Unknown ids produce no dialog.
				dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		Version.checkpoint();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.show_preferences:
			// Request 989 has no branch in onActivityResult. The refresh after returning comes
			// from onWindowFocusChanged.
			startActivityForResult(new Intent(getBaseContext(), PreferencesAct.class), 989);
			return true;
		case R.id.show_credits:
			showDialog(dialogCredits);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Clears the bitmap cache and rebuilds rows, so scores and difficulty changes made
			// elsewhere show up. notifyDataSetInvalidated makes the list redraw from the refilled
			// levelItems.
			BmpContainer.clear();
			updateDifficultyView();
			loadLevelList();
			levelAdapter.notifyDataSetInvalidated();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
