/*
 * DaysType is a serializable data holder for one journal day: grow, week and day ids, readings
 * such as pH, ppm, temperatures, dissolved O2 and light intensity, plus notes, image paths and a
 * date. Most values can be reached both as public fields and through getters and setters, so
 * either path reads or writes the same state. As a TableType it gives a fixed title, its stored
 * date, its grow id and no thumbnail.
 */
package com.bratetra.plus.studios.grow.journal.database;

public class DaysType extends TableType {
	private static final long serialVersionUID = 816347172827559985L;

	public String getDayString() {
		return dayString;
	}

	public void setDayString(String dayString) {
		this.dayString = dayString;
	}

	/**
	 * Public, and also exposed through getGrowId/setGrowId, which is the name the TableType
	 * contract uses.
	 */
	public int grow_id;
	
	public int week_id;

	public int getDay_id() {
		return day_id;
	}

	public void setDay_id(int day_id) {
		this.day_id = day_id;
	}

	public int day_id;

	/**
	 * Only setDay/getDay touch this; no conversion is applied here.
	 */
	public int day;	
	
	public String dayString;
	
	public int ppmConversionRate;
	
	/**
	 * setImages keeps the caller's array and getImages returns that same array, so changes made to
	 * it by either side are shared.
	 */
	public  String [] images;

	public String ph;

	/**
	 * ppm readings are kept as strings, unparsed, like ph and the temperatures.
	 */
	public String ppm_before_water;

	public String ppm_after_water;

	public String nutrients;

	public void setDate(String date) {
		this.date = date;
	}

	public String date;
	
	/**
	 * Days have no title of their own, so every instance reports the same constant text.
	 */
	@Override
	public String getTitle() {
		return "no title";
	}

	@Override
	public String getDate() {
		return this.date;
	}

	public String temperature;
	
	public String waterTemperature;

	public String notes;
	@Override
	public int getGrowId() {
		return grow_id;
	}

	public void setGrowId(int grow_id) {
		this.grow_id = grow_id;
	}
	
	/**
	 * Days supply no thumbnail; callers of the TableType contract get null here.
	 */
	@Override 
	public String getThumbnail() {
		return null;
	}

	public void setPpmConversionRate(int ppmConversionRate) {
		this.ppmConversionRate = ppmConversionRate;
	}

	public int getPpmConversionRate() {
		return ppmConversionRate;
	}

	// -1 means "no value" for dissolved O2 and light intensity, as the database reads it.
	public int dissolvedO2 = -1;

	public void setDissolvedO2(int dissolvedO2) {
		this.dissolvedO2 = dissolvedO2;
	}

	public int getDissolvedO2() {
		return dissolvedO2;
	}

	public  int lightIntensity = -1;

	public int getLightIntensity() {
		return lightIntensity;
	}

	public void setLightIntensity(int lightIntensity) {
		this.lightIntensity = lightIntensity;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public void setWaterTemperature(String waterTemperature) {
		this.waterTemperature = waterTemperature;
	}

	public String getWaterTemperature() {
		return waterTemperature;
	}


	public void setDay(int day){
		this.day = day;
	}
	
	public int getDay(){
		return this.day;
	}

	public void setTemperature(String temp) {
		this.temperature = temp;
	}
	
	public String getTemperature(){
		return this.temperature;
	}

	public int getWeekId() {
		return this.week_id;
	}
	
	public void setImages(String [] imageList){
		this.images = imageList;
	}
	
	public String []getImages(){
		return this.images;

	}

	public void setWeekId(int week_id) {
		this.week_id = week_id;
		
	}
	
	public String getPh() {
		return ph;
	}

	public void setPh(String ph){
		this.ph = ph;
	}

	public String getPpm_before_water() {
		return ppm_before_water;
	}

	public void setPpm_before_water(String ppm_before_water){
		this.ppm_before_water = ppm_before_water;
	}
	public String getPpm_after_water() {
		return ppm_after_water;
	}

	public void setPpm_after_water(String ppm_after_water){
		this.ppm_after_water = ppm_after_water;
	}

	public String getNutrients() {
		return nutrients;
	}

	public void setNutrients(String nutrients){
		this.nutrients = nutrients;
	}
}
