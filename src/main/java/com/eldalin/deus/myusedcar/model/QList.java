package com.eldalin.deus.myusedcar.model;

import java.util.Date;

/**
 * Plain data holder for one qlist entry. Every field except the creation date is held as text, so
 * price, year, mileage and the index fields are neither parsed nor range-checked here.
 */
public class QList {

	/**
	 * Fields start as null, and the setters store whatever they are given, null included. Nothing
	 * checks that the fields agree with one another.
	 */
	private String condition;
	private Date creationdate;
	private String lookuptype;
	private String make;
	private String milage;
	private String milagerangeindex;
	private String model;
	private String price;
	private String regionindex;
	private String series;
	private String stocknum;
	private String style;
	private String uvc;
	private String vin;
	private String year;

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * Returns the same Date object that was set, not a copy, so a change made through either
	 * reference shows in both.
	 */
	public Date getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(Date creationdate) {
		this.creationdate = creationdate;
	}

	public String getLookuptype() {
		return lookuptype;
	}

	public void setLookuptype(String lookuptype) {
		this.lookuptype = lookuptype;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getMilage() {
		return milage;
	}

	public void setMilage(String milage) {
		this.milage = milage;
	}

	public String getMilagerangeindex() {
		return milagerangeindex;
	}

	public void setMilagerangeindex(String milagerangeindex) {
		this.milagerangeindex = milagerangeindex;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRegionindex() {
		return regionindex;
	}

	public void setRegionindex(String regionindex) {
		this.regionindex = regionindex;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getStocknum() {
		return stocknum;
	}

	public void setStocknum(String stocknum) {
		this.stocknum = stocknum;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getUvc() {
		return uvc;
	}

	public void setUvc(String uvc) {
		this.uvc = uvc;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
