/*
 * Plain mutable data holder for one event record, with no logic beyond storing and returning
 * values. It can be built empty and filled through setters, or built with the name, club and two
 * dates and then completed the same way. No setter validates or converts its input. The two lists
 * start empty and the getters hand back the stored list and Date objects themselves, so callers
 * share state with the event. Fields have package access, so code in the same package can read or
 * write them without the accessors.
 */
package activity.esoft.kali.com.salon.vos;

import java.util.ArrayList;
import java.util.Date;

public class Event {
	/**
	 * Defaults to false until setEmailMode is called; the accessor pair uses the boolean bean form
	 * isEmailMode/setEmailMode.
	 */
	boolean isEmailMode ;

	String	termsAndConditions;
	String emailBody;
	String emailId;
	String url;
	String mobileNos;
	String imageUrl;
	String createrEmailId;
	String eventName;
	String hostedByClub;
	String subtextExtraForClub;
	/**
	 * Starts as an empty list, so getSections and getRecognizedBy return an empty list rather than
	 * null until a setter stores null.
	 */
	ArrayList<String> sections = new ArrayList<>();
	ArrayList<String> recognizedBy = new ArrayList<>();
	/**
	 * An int that reads 0 until set, while totalMedals, discount and entryFee below are kept as
	 * text with no numeric parsing here.
	 */
	int totalAwards;
	String totalMedals;
	String awardsText;
	String discount;
	String entryFee;
	/**
	 * No check ties these dates together, so lastDate may come before startDate, and any of them
	 * may be null.
	 */
	Date startDate;
	Date lastDate;
	Date judgeDay;
	Date resultDay;
	String comments;
	String moreDetails;
	/**
	 * Held as text, unlike the Date fields above, so its format is whatever the caller stores.
	 */
	String dateCreated;
	String user;
	int totalParticipating;
	/**
	 * Reads 0 until set; key is a separate String and nothing here links the two.
	 */
	int uniqueId;
	String key ;


	/**
	 * Sets only these four fields; the rest keep their defaults, giving null strings and dates, 0
	 * counts, false email mode and empty lists.
	 */
	public Event(String eventName, String hostedByClub, Date startDate,
			Date lastDate) {
		this.eventName = eventName;
		this.hostedByClub = hostedByClub;
		this.startDate = startDate;
		this.lastDate = lastDate;
	}

	/**
	 * Leaves every field at its default, for filling through the setters.
	 */
	public Event() {
	}

	public boolean isEmailMode() {
		return isEmailMode;
	}

	public void setEmailMode(boolean emailMode) {
		isEmailMode = emailMode;
	}

	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	public void setTermsAndConditions(String termsAndConditions) {
		this.termsAndConditions = termsAndConditions;
	}

	public String getCreaterEmailId() {
		return createrEmailId;
	}

	public void setCreaterEmailId(String createrEmailId) {
		this.createrEmailId = createrEmailId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public int getTotalParticipating() {
		return totalParticipating;
	}

	public void setTotalParticipating(int totalParticipating) {
		this.totalParticipating = totalParticipating;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getHostedByClub() {
		return hostedByClub;
	}

	public void setHostedByClub(String hostedByClub) {
		this.hostedByClub = hostedByClub;
	}

	public String getSubtextExtraForClub() {
		return subtextExtraForClub;
	}

	public void setSubtextExtraForClub(String subtextExtraForClub) {
		this.subtextExtraForClub = subtextExtraForClub;
	}
	/**
	 * Returns the stored list itself, so adding to the result changes this event's sections.
	 */
	public ArrayList<String> getSections() {
		return sections;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here, and passing
	 * null makes getSections return null.
	 */
	public void setSections(ArrayList<String> sections) {
		this.sections = sections;
	}

	public ArrayList<String> getRecognizedBy() {
		return recognizedBy;
	}

	public void setRecognizedBy(ArrayList<String> recognizedBy) {
		this.recognizedBy = recognizedBy;
	}

	public int getTotalAwards() {
		return totalAwards;
	}

	public void setTotalAwards(int totalAwards) {
		this.totalAwards = totalAwards;
	}

	public String getTotalMedals() {
		return totalMedals;
	}

	public void setTotalMedals(String totalMedals) {
		this.totalMedals = totalMedals;
	}

	public String getAwardsText() {
		return awardsText;
	}

	public void setAwardsText(String awardsText) {
		this.awardsText = awardsText;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getEntryFee() {
		return entryFee;
	}

	public void setEntryFee(String entryFee) {
		this.entryFee = entryFee;
	}

	/**
	 * Returns the same Date instance, so calling setTime on it changes this event's start date.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public Date getJudgeDay() {
		return judgeDay;
	}

	public void setJudgeDay(Date judgeDay) {
		this.judgeDay = judgeDay;
	}

	public Date getResultDay() {
		return resultDay;
	}

	public void setResultDay(Date resultDay) {
		this.resultDay = resultDay;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getMoreDetails() {
		return moreDetails;
	}

	public void setMoreDetails(String moreDetails) {
		this.moreDetails = moreDetails;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * One String as given; any splitting into separate numbers happens outside this class.
	 */
	public String getMobileNos() {
		return mobileNos;
	}

	public void setMobileNos(String mobileNos) {
		this.mobileNos = mobileNos;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
