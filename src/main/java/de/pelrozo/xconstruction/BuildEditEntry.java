/*
 * Mutable record that pairs a line entity with the edit operation applied to it and keeps the
 * build activity it was created for.
 */
package de.pelrozo.xconstruction;

import de.pelrozo.xconstruction.level.LineEntity;

final class BuildEditEntry
{
	public LineEntity line;
	public BuildAct.eEditOp editOp;
	final BuildAct activity;
	
	public BuildEditEntry(BuildAct paramBuildAct, BuildAct.eEditOp editOp, LineEntity line)
	{
		this.activity = paramBuildAct;
		this.editOp = editOp;
		this.line = line;
	}

}
