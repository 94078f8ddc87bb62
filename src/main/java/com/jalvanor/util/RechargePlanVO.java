/*
 * Holds one recharge plan's fields and can pass through a Parcel. The parcel carries price,
 * validity, talktime and benefit in that order, so operator comes back as "" after unparcelling.
 * The price and talktime setters reformat their input with a "` " prefix, while fields assigned
 * directly keep their text.
 */
package com.jalvanor.util;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargePlanVO implements Parcelable{
	public String operator = "";
	public String price = "";
	public String validity = "";
	public String benefit = "";
	public String talktime = "";
	public RechargePlanVO(){
		
	}
	/**
	 * Reads must follow the order in which writeToParcel writes.
	 */
	public RechargePlanVO(Parcel p) {
		price = p.readString();
		validity = p.readString();
		talktime = p.readString();
		benefit = p.readString();
	}

	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		// Only the second space-separated token is kept: "X 199" becomes "` 199", "X 1 99" becomes
		// "` 1", and "199" stays as given.
		String tempArray[] = price.split(" ");
		if(tempArray!= null && tempArray.length>1){
			this.price = "` "+tempArray[1];	
		}else{
			this.price = price;
		}
	}
	public String getValidity() {
		return validity;
	}
	public void setValidity(String validity) {
		this.validity = validity;
	}
	public String getBenefit() {
		return benefit;
	}
	public void setBenefit(String benefit) {
		this.benefit = benefit;
	}
	public String getTalktime() {
		return talktime;
	}
	public void setTalktime(String talktime) {
		// Only the exact text "- " is kept unchanged; "50" becomes "` 50", and "-" without the
		// space becomes "` -".
		if(talktime.equalsIgnoreCase("- ")){
			this.talktime = talktime;	
		}else{
		  this.talktime ="` "+talktime;
		}
		
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(price);
		dest.writeString(validity);
		dest.writeString(talktime);
		dest.writeString(benefit);
	}
	
	public static final Parcelable.Creator<RechargePlanVO> CREATOR = new Parcelable.Creator<RechargePlanVO>() 
	{
		@Override
        public RechargePlanVO createFromParcel(Parcel parcel) 
        {
            return new RechargePlanVO(parcel);
        }

		@Override
        public RechargePlanVO[] newArray(int size) 
        {
            return new RechargePlanVO[size];
        }
    };
}
