/*
 * Serializable record of one result: its maximum stress, leftover materials, score and train time.
 */
package de.pelrozo.xconstruction.highscore;

import java.io.Serializable;

public class Highscore implements Serializable
{
    private static final long serialVersionUID = -3827597278063779952L;

    public int  maxStress;
    public int  leftoverMaterials;
    public long score;
    public long trainTime;
}
