/*
 * ImageType holds one image row for a grow journal: its id, grow, week and day ids, a day value,
 * the file location and a date. It fulfils TableType by using its description as the title and its
 * stored date and grow id, and it supplies no thumbnail.
 */
package com.bratetra.plus.studios.grow.journal.database;

public class ImageType extends TableType {

	@Override
	public String getThumbnail() {
		return null;
	}

	/**
	 * All state is private and reached only through the accessors below.
	 */
	private int image_id;
	
	private String description;

	private int growId;
	
	private int weekId;

	private int dayId;

	private String day;	
	
	private String imageLoc;

	private String date;
	
	public int getImageId() {
		return image_id;
	}

	public void setImageId(int image_id) {
		this.image_id = image_id;
	}

	public int getWeekId() {
		return this.weekId;
	}
	
	public void setWeekId(int week_id) {
		this.weekId = week_id;
		
	}
	
	public int getDayId() {
		return this.dayId;
	}
	
	public void setDayId(int day_id) {
		this.dayId = day_id;
		
	}
	
	public String getDay() {
		return this.day;
	}
	
	public void setDay(String day) {
		this.day = day;
	}

	public String getImageLoc() {
		return imageLoc;
	}

	public void setImageLoc(String imageLoc){
		this.imageLoc = imageLoc;
	}
	
	private static final long serialVersionUID = -3050782994604306114L;
	
	/**
	 * Stores into description, which is what getTitle returns.
	 */
	public void setTitle(String description) {
		this.description = description;
	}

	public void setGrowId(int id) {
		this.growId = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String getTitle() {
		return this.description;
	}

	@Override
	public String getDate() {
		return this.date;
	}

	@Override
	public int getGrowId() {
		return this.growId;
	}

}
