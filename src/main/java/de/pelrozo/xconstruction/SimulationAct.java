package de.pelrozo.xconstruction;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.simulation.Simulation;
import de.pelrozo.xconstruction.simulation.SimulationStatistics;
import de.pelrozo.xconstruction.simulation.SimulationView;
import de.pelrozo.xconstructionfull.R;

import games.Leaderboards;

/**
 * Runs the construction that BuildAct hands over (extras "level", "levelname", "lastlevel") with
 * its train, and returns RESULT_OK through the done button once the train has passed the finish.
 */
public class SimulationAct extends Activity {
	/// set when the train has passed the finish line
	boolean finished = false;
	SimulationView simulationView;
	Simulation simulation;
	private Level level;
	private TextView resultText;
	private ToggleButton pauseButton;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.simulation );

		level = (Level) getIntent().getSerializableExtra( "level" );
		simulationView = (SimulationView) findViewById( R.id.simulation_view );
		// The finish line is taken from the background's width, so it is loaded first.
		simulationView.loadBackground( level.getBackground() );
		setTitle( getIntent().getStringExtra( "levelname" ) );

		resultText = (TextView) findViewById( R.id.sim_result );
		pauseButton = (ToggleButton) findViewById( R.id.btn_sim_pause );
		pauseButton.setOnClickListener( new SimulationToggleClickListener( this ) );
		findViewById( R.id.btn_sim_cancel ).setOnClickListener( new SimulationCancelClickListener( this ) );
		findViewById( R.id.btn_sim_done ).setOnClickListener( new SimulationDoneClickListener( this ) );
		findViewById( R.id.btn_sim_retry ).setOnClickListener( new SimulationRetryClickListener( this ) );
		findViewById( R.id.btn_sim_submit ).setOnClickListener( new SimulationSubmitClickListener( this ) );

		startSimulation();
	}

	final void startSimulation() {
		// A retry runs through here too, so the flag, result text and pause button are reset
		// before the new run.
		finished = false;
		resultText.setText( "" );
		pauseButton.setChecked( false );
		// Each run gets a new Simulation.
		simulation = new Simulation( level, simulationView, new SimulationEventListener( this ) );
		simulationView.setSimulation( simulation );
		simulation.startSimulation();
	}

	/** Ends the run and waits for its thread, which also releases its sounds. */
	final void stopSimulation() {
		simulation.stopSimulation();
		try {
			// An interrupt is swallowed, so this can return before the simulation thread has
			// ended.
			simulation.join();
		} catch( InterruptedException e ) {
		}
	}

	/** Pauses or resumes the run, as the pause button now shows. */
	final void toggle() {
		// The toggle has already flipped when its click arrives, so checked means the user just
		// paused.
		if( pauseButton.isChecked() ) {
			simulation.pause();
		} else {
			simulation.resumeSimulation();
		}
	}

	/** The train has passed the finish line. */
	final void showSuccess() {
		finished = true;
		SimulationStatistics statistics = simulation.getStatistics();
		// elapsedTime is in milliseconds and is shown in seconds, so 12500 appears as 12.5.
		resultText.setText( getString( R.string.sim_success, statistics.elapsedTime / 1000.0f, statistics.maxStress ) );
	}

	/** The train has stopped before the finish line. */
	final void showFailure() {
		resultText.setText( R.string.sim_failure );
	}

	/** Sends the remaining parts, the level's score, to its leaderboard. */
	final void submitScore() {
		// The score is the level's remaining total of parts.
		Leaderboards.submitScore( level.getLeaderboardId(), level.getRemainingTotal() );
	}

	@Override
	protected void onDestroy() {
		// The run is stopped before the activity is torn down, so its thread and sounds do not
		// outlive it.
		stopSimulation();
		super.onDestroy();
	}
}
