package com.eldalin.deus.myusedcar.model;

/**
 * Plain data holder for one vehicle selection: year, make, model, series and vehicle type, all as
 * text.
 */
public class ActionBean {

	private String year;
	private String make;
	private String model;
	private String series;
	private String vehicleType;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
}
