/*
 * Plays the game's sound effects through one SoundPool of up to 8 concurrent streams on the music
 * stream. The constructor loads every sample and keeps its id, and the play methods look those ids
 * up. The context field doubles as the on switch: it is null when no context was given, after a
 * load failure and after release, and every play method then does nothing. Every play method
 * catches its own exceptions, so sound failures do not propagate to callers.
 */
package de.pelrozo.xconstruction.simulation;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import de.pelrozo.xconstruction.Version;
import de.pelrozo.xconstructionfull.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class Sound {

    /**
     * Sample ids returned by load, visited again in release.
     */
    private Vector loadedIds = new Vector();
    /**
     * Set after the first scream, so it plays once per instance.
     */
    private boolean screamPlayed = false;
    /**
     * Stream id of the looping train sound; -1 until it has started.
     */
    private int trainStreamId = -1;
    SoundPool soundPool;
    private int[] groanSounds = new int[2];
    private int screamSound;
    private int winSound;
    private int[] girderSounds = new int[2];
    private int trainSound;
    /**
     * Objects that have already groaned; no method here removes entries, so each object groans at
     * most once per instance.
     */
    private Set playedObjects = new HashSet();
    private Context context;

    /**
     * Creates a sound pool and loads all sounds into it.
     * @param ctx
     */
    public Sound(Context ctx) {
        this.context = ctx;
        if (context != null) {
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
            // A failure partway leaves the earlier samples loaded but sets context to null, which
            // turns off all sound.
            try {
                Log.i("xconstr", "loading sound train");
                trainSound = loadSound(R.raw.train);
                Log.i("xconstr", "loading sound groan1");
                groanSounds[0] = loadSound(R.raw.groan3);
                Log.i("xconstr", "loading sound groan2");
                groanSounds[1] = loadSound(R.raw.groan4);
                Log.i("xconstr", "loading sound break5");
                girderSounds[0] = loadSound(R.raw.break5);
                Log.i("xconstr", "loading sound break5");
                girderSounds[1] = loadSound(R.raw.break5);
                Log.i("xconstr", "loading sound break5");
                Log.i("xconstr", "loading sound break5");
                Log.i("xconstr", "loading sound scream");
                screamSound = loadSound(R.raw.scream);
                Log.i("xconstr", "loading sound win");
                winSound = loadSound(R.raw.win);
            } catch (Exception e) {
                Log.e("xconstr", "failed to load sounds", e);
                context = null;
            }
        }
    }

    /**
     * Loads a raw resource with priority 1 and records its sample id for release.
     */
    private int loadSound(int id) {
        int i = soundPool.load(context, id, 1);
        loadedIds.add(Integer.valueOf(i));
        return i;
    }

    /**
     * Plays one girder-break sample once at half volume.
     */
    public final void playGirderBreak() {
        if (context != null) {
            try {
                int random = (int) (Math.random() * (girderSounds.length - 1));
                if (random < 0)
                    random = 0;
                int i = girderSounds[random];
                soundPool.play(i, 0.5f, 0.5f, 0, 0, 1.0f);
            } catch (Exception exception) {
                Log.e("xconstr", "girderbreak", exception);
            }
        }
    }

    public final void updateTrain(float speed) {
        if (context != null) {
            try {
                // The looping train sound (-1 = loop forever) starts when speed first exceeds 0.4
                // and is then only adjusted in volume, never stopped here.
                if (speed > 0.4f && trainStreamId < 0)
                    trainStreamId = soundPool.play(trainSound, 0.01f, 0.01f, 1, -1, 1.0f);
                if (trainStreamId > 0) {
                    // Volume grows linearly with speed and is capped at 0.99, e.g. speed 4 gives
                    // 0.6.
                    float volume = Math.min(speed * 0.15f, 0.99f);
                    soundPool.setVolume(trainStreamId, volume, volume);
                }
            } catch (Exception exception) {
                Version.isDebugBuild();
            }
        }
    }

    /**
     * Groans once per distinct object: the index is 0 or 1 from Math.random() * 2, and the
     * playback rate gives a random pitch between 0.75 and 1.0.
     */
    public final void playGroan(Object obj) {
        if (context != null) {
            try {
                if (!playedObjects.contains(obj)) {
                    playedObjects.add(obj);
                    int index = (int) (Math.random() * groanSounds.length);
                    if (index < 0)
                        index = 0;
                    int id = groanSounds[index];
                    float f = (float) (0.75f + 0.25f * Math.random());
                    soundPool.play(id, 0.7f, 0.7f, 0, 0, f);
                }
            } catch (Exception exception) {
                Version.isDebugBuild();
            }
        }
    }

    /**
     * screamPlayed is set before play is called, so a call that throws is not retried.
     */
    public final void playScream() {
        try {
            if (context != null && !screamPlayed) {
                Log.i("xconstr", "play the scream sound");
                screamPlayed = true;
                soundPool.play(screamSound, 0.4f, 0.4f, 1, 0, 1.0f);
            }
        } catch (Exception exception) {
            Log.e("xconstr", "scream fail", exception);
        }
    }

    public final void playWin() {
        Log.i("xconstr", "play the win sound");
        try {
            if (context != null)
                soundPool.play(winSound, 0.9f, 0.9f, 1, 0, 1.0f);
        } catch (Exception e) {
            Log.e("xconstr", "win", e);
        }
    }

    /**
     * Clears context first so later play calls do nothing, then stops each recorded id, releases
     * the pool and empties the id list. The pool is not recreated, so the instance stays silent
     * afterwards.
     */
    public final void release() {
        context = null;
        Log.i("xconstr", "releasing all sounds");
        if (soundPool != null) {
            Iterator it = loadedIds.iterator();
            while (it.hasNext()) {
                int id = ((Integer) it.next()).intValue();
                soundPool.stop(id);
            }
            soundPool.release();
        }
        loadedIds.clear();
    }

}
