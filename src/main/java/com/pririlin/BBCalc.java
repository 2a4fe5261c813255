package com.pririlin;

import java.util.Calendar;

class BBCalc {
	// calculations and adjustments needed to match the car finished values to the dealer's region
	protected long	RegionalAdj;
	protected long 	CarRegionID;
	protected long	TruckRegionID;
	protected long	Region2Adj;
	protected long	Region3Adj;
	protected long	Region4Adj;
	protected long	Region5Adj;
	protected long	Region6Adj;

	protected long	FinalAddDeductAdj;
	protected long	FinalMileageAdj;
	protected long	FinalAmount;

	private boolean	IsTruck = false;
	private boolean	IsCanadian = false;


	// constructor
	protected BBCalc()
	{
		RegionalAdj = 0;
	}

protected void setCanadianData( boolean b)
{
	IsCanadian = b;
}



	// sets whether the vehicle is a truck from its group number
	protected void setGroupNum( String groupNum )
	{
		// The string comparison relies on 4-digit group codes: "7000" counts as a truck and "6999"
		// as a car.
		IsTruck = (groupNum.compareTo( "6999" ) > 0) ? true : false;
	}



	// returns the adjustment for the car or truck region
	protected long getRegionalAdjustment()
	{
		// Only region IDs 2 to 6 have an adjustment; any other ID gives 0. Cars and trucks share
		// the same Region2Adj to Region6Adj values.
		RegionalAdj = 0;

		if (IsTruck) {
			if (TruckRegionID == 2) {
				RegionalAdj = Region2Adj;
			} else if (TruckRegionID == 3) {
				RegionalAdj = Region3Adj;
			} else if (TruckRegionID ==  4) {
				RegionalAdj = Region4Adj;
			} else if (TruckRegionID ==  5) {
				RegionalAdj = Region5Adj;
			} else if (TruckRegionID ==  6) {
				RegionalAdj = Region6Adj;
			}
		} else {
			if (CarRegionID == 2) {
				RegionalAdj = Region2Adj;
			} else if (CarRegionID == 3) {
				RegionalAdj = Region3Adj;
			} else if (CarRegionID ==  4) {
				RegionalAdj = Region4Adj;
			} else if (CarRegionID ==  5) {
				RegionalAdj = Region5Adj;
			} else if (CarRegionID ==  6) {
				RegionalAdj = Region6Adj;
			}
		}

		return RegionalAdj;
	}


	// returns the average selling price adjusted for the region (a percentage for Canadian data)
	protected long calcRegionalAdjustment( long asp )
	{
		// Values of 0 or less are returned unchanged.
		if (asp > 0) {
			if (IsCanadian) {
				if (IsTruck) {
					// For Canadian data the region ID is a percentage, e.g. asp 20000 with ID 95
					// gives 19000.
					asp = asp * TruckRegionID / 100;
				} else {
					asp = asp * CarRegionID / 100;
				}
			} else {
				getRegionalAdjustment();
				asp = asp + RegionalAdj;
				if (asp < 0) {
					asp = 0;
				}
			}
		}
		return asp;
	}



	// gets thr province adjusted value
	protected long calcCanadianAdjustedValue ( long calcvalue, long startmsrp, long adjustments)
	{
		// subtract out the adjustments
		long sign = (adjustments >= 0) ? 1 : -1;
		adjustments = Math.abs( adjustments );
		if (adjustments > startmsrp / 2) {
			adjustments = startmsrp / 2;
		}

		adjustments = adjustments * sign;

		calcvalue = calcvalue + adjustments;
		if (calcvalue < 0) {
			calcvalue = 0;
		}

		return calcvalue;
	}

protected long calcAdjustedValue( long startingValue, long mileageAdj, long addDeducts, String vinYear) {
	
	FinalAmount = startingValue;
	FinalAddDeductAdj = addDeducts;
	
	long AddDeductSign = FinalAddDeductAdj >= 0 ? 1 : -1;
	
	FinalAddDeductAdj = Math.abs(FinalAddDeductAdj);
	
	// In this version only a deduction on a vehicle more than 6 model years old is capped at half
	// the value; additions are never capped.
	if(isYearDiffernceMoreThan6(Integer.parseInt(vinYear))) {
	
	if(FinalAddDeductAdj > FinalAmount/2 && AddDeductSign<0){
		FinalAddDeductAdj = FinalAmount/2;
	}
	}
	FinalAddDeductAdj*=AddDeductSign;
	
	FinalAmount += FinalAddDeductAdj;
	
	// If the value goes below 0, the add/deduct adjustment is reduced to what was actually
	// applied, e.g. 1000 with -1500 leaves an adjustment of -1000 and an amount of 0.
	if (FinalAmount < 0) {
		FinalAddDeductAdj += Math.abs( FinalAmount );
		FinalAmount=0;
	}

	FinalMileageAdj=mileageAdj;
	
	// When the amount is already 0 and the mileage is not -1, FinalMileageAdj keeps the raw value
	// and nothing is added.
	if (FinalMileageAdj == -1) { //Residual coded car
		FinalAmount = 0;
		FinalMileageAdj = 0;
		FinalAddDeductAdj=0;
	} else if (FinalAmount > 0) {

		// Mileage is capped at half the post-add/deduct amount in either direction, e.g. 8000 with
		// -5000 gives -4000 and a result of 4000.
		long AmountFor50PercentMileage = FinalAmount/2;
		long mileSign = (FinalMileageAdj < 0) ? -1 : 1;
		FinalMileageAdj = Math.abs(FinalMileageAdj);
		if(FinalMileageAdj > AmountFor50PercentMileage) {
			FinalMileageAdj = AmountFor50PercentMileage;
		}
		FinalMileageAdj *= mileSign;
		
		// add this adjustment to the value
		FinalAmount += FinalMileageAdj;
		if (FinalAmount < 0) {
			FinalMileageAdj += Math.abs( FinalAmount );
			FinalAmount=0;
		}
	}

	return FinalAmount;
}



	// adds in the mileage adjustment, the add/deducts adjustment, returns final amount for the car
	protected long calcAdjustedValue( long startingValue, long mileageAdj, long addDeducts )
	{

		FinalAmount = startingValue;
		FinalAddDeductAdj = addDeducts;

		// make sure a deduction won't be more than 50% of the value
		long AddDeductSign = FinalAddDeductAdj >= 0 ? 1 : -1;
		FinalAddDeductAdj = Math.abs( FinalAddDeductAdj );
		// The deduction cap always applies here, e.g. 10000 with -7000 is limited to -5000, giving
		// 5000.
		long AmountFor50PercentAddDeducts = FinalAmount/2;
		if (AmountFor50PercentAddDeducts < FinalAddDeductAdj && AddDeductSign < 0) {
			FinalAddDeductAdj = AmountFor50PercentAddDeducts;
		}
		FinalAddDeductAdj *= AddDeductSign;

		// add this adjustment to the value
		FinalAmount += FinalAddDeductAdj;

		if (FinalAmount < 0) {
			FinalAddDeductAdj += Math.abs( FinalAmount );
			FinalAmount=0;
		}

		FinalMileageAdj=mileageAdj;
		if (FinalMileageAdj == -1) { //Residual coded car
			FinalAmount = 0;
			FinalMileageAdj = 0;
			FinalAddDeductAdj=0;
		} else if (FinalAmount > 0) {

			long AmountFor50PercentMileage = FinalAmount/2;
			long mileSign = (FinalMileageAdj < 0) ? -1 : 1;
			FinalMileageAdj = Math.abs(FinalMileageAdj);
			if (AmountFor50PercentMileage < FinalMileageAdj) {
				FinalMileageAdj = AmountFor50PercentMileage;
			}
			FinalMileageAdj *= mileSign;

			// add this adjustment to the value
			FinalAmount += FinalMileageAdj;
			if (FinalAmount < 0) {
				FinalMileageAdj += Math.abs(FinalAmount);
				FinalAmount = 0;
			}
		}

		return FinalAmount;
	}


	// the current model year counts from May 15th; before that the previous year is used
	boolean isYearDiffernceMoreThan6(int year) {
		boolean isMoreThen6 = false;
		
		Calendar calendar = Calendar.getInstance();
		int calendarYear = calendar.get(Calendar.YEAR);
		int monthOfYear= calendar.get(Calendar.MONTH);
		int dayOfMonth= calendar.get(Calendar.DAY_OF_MONTH);
		
		int currentYear = calendarYear;
		// Any day before May 15 uses the previous calendar year.
		if(monthOfYear==Calendar.MAY && dayOfMonth>=15) {
			currentYear=calendarYear;
		}
		else if(monthOfYear<=Calendar.MAY) {
			currentYear=calendarYear-1;
		}
		
		// Exactly 6 years behind gives false; 7 or more gives true.
		if(currentYear-year>6) {
			isMoreThen6=true;
		}
		
		return isMoreThen6;
	}




}
