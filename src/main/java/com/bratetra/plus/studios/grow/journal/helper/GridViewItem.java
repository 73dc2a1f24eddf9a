package com.bratetra.plus.studios.grow.journal.helper;

import com.bratetra.plus.studios.grow.journal.database.ImageType;

/**
 * One picture as the galleries show it: an ImageType with the image's note, and its stored
 * location as the image url.
 */
public class GridViewItem extends ImageType {
	private static final long serialVersionUID = 7408351296620883917L;

	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImageUrl() {
		return getImageLoc();
	}

	public void setImageUrl(String imageUrl) {
		setImageLoc(imageUrl);
	}
}
