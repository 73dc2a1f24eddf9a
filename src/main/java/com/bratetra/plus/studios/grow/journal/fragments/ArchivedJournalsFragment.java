/*
 * Answers the three hooks of JournalsFragment so the list is flagged archived, typed ARCHIVEDGROW,
 * and shows the archived empty-list text.
 */
package com.bratetra.plus.studios.grow.journal.fragments;

import com.bratetra.plus.studios.grow.journal.R;
import com.bratetra.plus.studios.grow.journal.helper.TYPE;

public class ArchivedJournalsFragment extends JournalsFragment{
	
	@Override
	protected boolean isArchived() {
		return true;
	}
	
	@Override
	protected TYPE getType() {
		return TYPE.ARCHIVEDGROW;
	}
	
	@Override
	protected int noJournalsText() {
		return R.string.no_archived_journals;
	}
}
