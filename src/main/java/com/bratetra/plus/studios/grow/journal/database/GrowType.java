/*
 * Holds one journal's id, title, start date and archived flag, plus an end date and thumbnail set
 * separately, and overrides TableType's title, date, grow id and thumbnail getters so code that
 * holds a TableType reads these fields.
 */
package com.bratetra.plus.studios.grow.journal.database;

/**
 * One journal. endDate and thumbnail are not columns of the grows table: the journal list fills
 * them in from the grow's last week.
 */
public class GrowType extends TableType {
	private static final long serialVersionUID = 2954183610447921362L;

	/**
	 * Stays -1 until the four-argument constructor or setId assigns an id, so an instance built
	 * with the no-argument constructor carries -1.
	 */
	private int growId = -1;

	private String title;

	private String date;

	private boolean archived;

	private String endDate;

	private String thumbnail;

	public GrowType() {
	}

	public GrowType(int id, String title, String date, boolean archived) {
		this.growId = id;
		this.title = title;
		this.date = date;
		this.archived = archived;
	}

	public void setId(int id) {
		this.growId = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isArchived() {
		return this.archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getDate() {
		return this.date;
	}

	@Override
	public int getGrowId() {
		return this.growId;
	}

	@Override
	public String getThumbnail() {
		return this.thumbnail;
	}
}
