/*
 * Carries the values of one qlist vehicle entry as bean properties, with no logic beyond storage.
 * Three fields each have two accessor pairs under different spellings: mileage through Milage and
 * Mileage, mileagerangeindex through Milagerangeindex and Mileagerangeindex, and vehiclevin
 * through Vin and Vehiclevin. A write through either spelling is therefore read back by both. The
 * add/deducts array can only be set.
 */
package com.eldalin.deus.myusedcar.model;

import org.json.JSONArray;

/**
 * Plain data holder for one qlist entry. Every field except the id is held as text, so
 * price, year, mileage and the index fields are neither parsed nor range-checked here.
 */
public class QListBean {

	private int id;
	private String condition;
	private String creationdate;
	private String lookuptype;
	private String make;
	/**
	 * Backs both getMilage/setMilage and getMileage/setMileage; for example, setMilage("42000")
	 * makes getMileage() return "42000".
	 */
	private String mileage;
	/**
	 * Backs both the Milagerangeindex and the Mileagerangeindex accessor pairs.
	 */
	private String mileagerangeindex;
	private String model;
	private String notes;
	private String price;
	private String regionindex;
	private String series;
	private String stocknum;
	private String style;
	private String uvc;
	/**
	 * Backs both getVin/setVin and getVehiclevin/setVehiclevin, so the last call to either setter
	 * wins.
	 */
	private String vehiclevin;
	private String year;
	/**
	 * Holds the array reference exactly as passed to the setter, so changes made later through the
	 * caller's reference are seen here.
	 */
	private JSONArray adddeductsArray;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * The creation date as the QList table stores it.
	 */
	public String getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(String creationdate) {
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

	/**
	 * Reads the same field as getMileage, so the two getters always return the same value.
	 */
	public String getMilage() {
		return mileage;
	}

	public void setMilage(String milage) {
		this.mileage = milage;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getMilagerangeindex() {
		return mileagerangeindex;
	}

	public void setMilagerangeindex(String milagerangeindex) {
		this.mileagerangeindex = milagerangeindex;
	}

	public String getMileagerangeindex() {
		return mileagerangeindex;
	}

	public void setMileagerangeindex(String mileagerangeindex) {
		this.mileagerangeindex = mileagerangeindex;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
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
		return vehiclevin;
	}

	public void setVin(String vin) {
		this.vehiclevin = vin;
	}

	public String getVehiclevin() {
		return vehiclevin;
	}

	public void setVehiclevin(String vehiclevin) {
		this.vehiclevin = vehiclevin;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * The add/deduct ids chosen for this entry.
	 */
	public void setAdddeductsArray(JSONArray adddeductsArray) {
		this.adddeductsArray = adddeductsArray;
	}

}
