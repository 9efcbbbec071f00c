/*
 * Carries the profile fields of one user, all as strings except two Integer flags, with no check
 * on their form or content.
 */
package com.dorvarix.model;

/**
 * The user's profile sent by updateUser. genre and isOptin stay null until set.
 */
public class S4MUserDataObject extends S4MDataObject {

    /**
     * Boxed Integer rather than int, so an unset value stays apart from 0.
     */
    private Integer genre;
    private Integer isOptin;
    /**
     * Separate from the install id that S4MAnalyticUtil.getCrmAppId makes; the cache test finds
     * that id as user= in the user request, and the email goes out there as uh.
     */
    private String userId;
    private String email;
    private String phone;
    private String firstname;
    private String lastname;
    /**
     * Kept as plain text; no date format is applied here, unlike Utils.getDatetime.
     */
    private String birthday;
    /**
     * A single string; any list inside it follows the caller's own format.
     */
    private String thematics;
    private String country;
    private String region;
    private String city;
    private String language;
    /**
     * Ids of social accounts, stored as strings with no link checked between them and userId.
     */
    private String facebookUserId;
    private String googleUserId;
    private String twitterUserId;

    public Integer getGenre() { return genre; }
    public void setGenre(Integer genre) { this.genre = genre; }
    public Integer getIsOptin() { return isOptin; }
    public void setIsOptin(Integer isOptin) { this.isOptin = isOptin; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }
    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getThematics() { return thematics; }
    public void setThematics(String thematics) { this.thematics = thematics; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getFacebookUserId() { return facebookUserId; }
    public void setFacebookUserId(String facebookUserId) { this.facebookUserId = facebookUserId; }
    public String getGoogleUserId() { return googleUserId; }
    public void setGoogleUserId(String googleUserId) { this.googleUserId = googleUserId; }
    public String getTwitterUserId() { return twitterUserId; }
    public void setTwitterUserId(String twitterUserId) { this.twitterUserId = twitterUserId; }
}
