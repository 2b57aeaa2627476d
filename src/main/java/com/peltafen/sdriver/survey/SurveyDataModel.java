/*
 * Carries the survey selection handed to SurveyActivity and shared by its fragments. Both parcel
 * directions go through ParcelUtil on this same object. FieldIndex tags branchId, surveyCode,
 * surveyId and title, while status and completed carry no tag.
 */
package com.peltafen.sdriver.survey;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelUtil;
import unnamed.FieldIndex;

public class SurveyDataModel implements Parcelable{
	@FieldIndex(index = 1)
	public int				branchId;
	@FieldIndex(index = 2)
	public String			surveyCode;
	@FieldIndex(index = 3)
	public int				surveyId;
	@FieldIndex(index = 4)
	public String			title;
	public byte				status;
	public boolean 			completed;
	
	public static final Creator<SurveyDataModel> CREATOR = new Creator<SurveyDataModel>() {
		
		@Override
		public SurveyDataModel[] newArray(int size) {
			return new SurveyDataModel[size];
		}
		
		@Override
		public SurveyDataModel createFromParcel(Parcel source) {
			return new SurveyDataModel(source);
		}
	};
	
	public SurveyDataModel() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		ParcelUtil.writeFields(this, dest);
	}
	
	/**
	 * CREATOR uses this constructor to rebuild an instance from a parcel.
	 */
	public SurveyDataModel(Parcel source) {
		ParcelUtil.readFields(source, this);
	}
}
