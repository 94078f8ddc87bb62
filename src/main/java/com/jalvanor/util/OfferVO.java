/*
 * Carries one offer's display text, links, images, payout and flags, and can pass between Android
 * components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * reads fields in the exact order writeToParcel writes them: fifteen strings, then from, addParams
 * and show as ints, then btnText and bottonText. A field added on one side must be added at the
 * same position on the other, or every later field reads shifted data.
 */
package com.jalvanor.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value object for one offer of the offer listing.
 */

public class OfferVO implements Parcelable {
	String title = "";
	String offer_id = "";
	/**
	 * The defaults for teaser, time_to_payout and terms apply only to the no-argument constructor;
	 * the Parcel constructor overwrites them with whatever was written.
	 */
	String teaser = "Download and Open"; //default value
	String teaser1 = "";
	String required_actions = "";
	String link = "";
	String link1 = "";
	String thumbnail = "";
	String lowres = "";
	String hires = "";
	String payout = "";
	String time_to_payout = "It will take 4-5 minutes for you to recieve free talktime"; //default value
	String package_name = "";
	String terms = "1) Install App by clicking on the button below.\n2) Open and use the app for a minute.\n3) Money will be credited in 4-5 minutes."; // default value
	String provider = "";
	/**
	 * from has no initialiser, so it starts at 0 like any int field.
	 */
	int from;
	int addParams = 0;
	/**
	 * show is held as 0 or 1 so it can travel with writeInt; setShow takes a boolean while getShow
	 * returns the int.
	 */
	int show = 0;

	String btnText = "";
	String bottonText = "";

	/**
	 * Required by Parcelable; newArray returns an array of the given size filled with nulls.
	 */
	public static final Parcelable.Creator<OfferVO> CREATOR = new Parcelable.Creator<OfferVO>() {
		public final OfferVO createFromParcel(Parcel in) {
			return new OfferVO(in);
		}

		public final OfferVO[] newArray(int size) {
			return new OfferVO[size];
		}
	};

	public OfferVO() {

	}

	/**
	 * Reads must follow writeToParcel field by field, the ints included, because a Parcel carries
	 * no field names.
	 */
	public OfferVO(Parcel in) {
		title = in.readString();
		offer_id = in.readString();

		teaser = in.readString();
		teaser1 = in.readString();
		required_actions = in.readString();
		link = in.readString();
		link1 = in.readString();
		thumbnail = in.readString();
		lowres = in.readString();
		hires = in.readString();
		payout = in.readString();
		time_to_payout = in.readString();
		package_name = in.readString();
		terms = in.readString();
		provider = in.readString();
		from = in.readInt();
		addParams = in.readInt();
		show = in.readInt();
		btnText = in.readString();
		bottonText = in.readString();

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOffer_id() {
		return offer_id;
	}

	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getTeaser1() {
		return teaser1;
	}

	public void setTeaser1(String teaser1) {
		this.teaser1 = teaser1;
	}

	public String getRequired_actions() {
		return required_actions;
	}

	public void setRequired_actions(String required_actions) {
		this.required_actions = required_actions;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink1() {
		return link1;
	}

	public void setLink1(String link1) {
		this.link1 = link1;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLowres() {
		return lowres;
	}

	public void setLowres(String lowres) {
		this.lowres = lowres;
	}

	public String getHires() {
		return hires;
	}

	public void setHires(String hires) {
		this.hires = hires;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getTime_to_payout() {
		return time_to_payout;
	}

	public void setTime_to_payout(String time_to_payout) {
		this.time_to_payout = time_to_payout;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getAddParams() {
		return addParams;
	}

	public void setAddParams(int addParams) {
		this.addParams = addParams;
	}

	public int getShow() {
		return show;
	}

	/**
	 * true is stored as 1 and false as 0.
	 */
	public void setShow(boolean show) {

		if (show)
			this.show = 1;
		else
			this.show = 0;
	}

	public String getPayout() {
		return payout;
	}

	public void setPayout(String payout) {
		this.payout = payout;
	}

	public String getBottonText() {
		return bottonText;
	}

	public void setBottonText(String bottonText) {
		this.bottonText = bottonText;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the parcel layout that the Parcel constructor reads back.
		dest.writeString(title);
		dest.writeString(offer_id);
		dest.writeString(teaser);
		dest.writeString(teaser1);
		dest.writeString(required_actions);

		dest.writeString(link);
		dest.writeString(link1);
		dest.writeString(thumbnail);
		dest.writeString(lowres);
		dest.writeString(hires);
		dest.writeString(payout);
		dest.writeString(time_to_payout);
		dest.writeString(package_name);
		dest.writeString(terms);
		dest.writeString(provider);
		dest.writeInt(from);
		dest.writeInt(addParams);
		dest.writeInt(show);
		dest.writeString(btnText);
		dest.writeString(bottonText);

	}

}
