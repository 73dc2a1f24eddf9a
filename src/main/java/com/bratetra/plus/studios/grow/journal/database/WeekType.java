/*
 * WeekType holds one journal week: ids, title, date, picture list, veg-or-flower stage, feed id,
 * light, thumbnail and grow medium. Fields start as empty strings, ids as -1 and medium as SOIL,
 * so an unfilled instance never returns null from these getters unless a setter stored null. Notes
 * are not kept on the object; getNotes asks a DatabaseOpenHelper for them.
 */
package com.bratetra.plus.studios.grow.journal.database;

import com.bratetra.plus.studios.grow.journal.helper.GROW_MEDIUM;

public class WeekType extends TableType {
	private static final long serialVersionUID = -8021593909370493958L;
	
	public GROW_MEDIUM getMedium() {
		return medium;
	}

	public void setMedium(GROW_MEDIUM medium) {
		this.medium = medium;
	}

	private String title = "";

	/**
	 * -1 marks a week not yet tied to a grow; week_id uses the same convention.
	 */
	private int grow_id = -1;
	
	private int week_id = -1;
	
	private String date = "";
	
	private String pics = "";
	
	private String vegOrFlower = "";

	private String feedId = "";
	
	private String light = "";

	private String thumbnail = "";
	
	private GROW_MEDIUM medium = GROW_MEDIUM.SOIL;

	public int getWeekId() {
		return this.week_id;
	}
	
	public void setWeekId(int week_id) {
		this.week_id = week_id;
		
	}


	public String getPics() {
		return this.pics;
	}
	
	public void setPics(String pics) {
		this.pics = pics;
		
	}
	
	public String getVegOrFlower() {
		return this.vegOrFlower;
	}
	
	public void setVegOrFlower(String vegOrFlower) {
		this.vegOrFlower = vegOrFlower;
		
	}
	

	public String getFeedId() {
		return this.feedId;
	}
	
	public void setFeedId(String feed_id) {
		this.feedId = feed_id;
		
	}
	
	/**
	 * Notes are not stored on the object; each call asks the helper for them, passing this week as
	 * the key.
	 */
	public String getNotes(DatabaseOpenHelper sqliteHelper) {
		return sqliteHelper.getNotes(this);
	}
	
	public String getLight() {
		return this.light;
	}
	
	public void setLight(String light) {
		this.light = light;
		
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGrowId(int id) {
		this.grow_id = id;
	}

	public void setDate(String date) {
		this.date = date;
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
		return this.grow_id;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Unlike days and images, weeks return a stored thumbnail, which is an empty string until one
	 * is set.
	 */
	@Override
	public String getThumbnail() {
		return this.thumbnail;
	}

}
