/*
 * Profile record built at sign-in: MainActivity fills email, name, provider and profilepic through
 * the setters. Gender, location, phone number and the organizer flag each have both a getter and a
 * setter.
 */
package activity.esoft.kali.com.salon.vos;

public class User {

    String key;
    String email;
    String name;
    String provider;
    String profilepic;
    String coverpic;
    String gender;
    String location;
    String phoneNumber;
    /**
     * Defaults to false until setOrganizer(true) is called.
     */
    boolean isOrganizer;

    public User() {
    }

    public String getKey() {
        return key;
    }

    /**
     * A new User has a null key until this is called.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean getIsOrganizer() {
        return isOrganizer;
    }

    public void setOrganizer(boolean organizer) {
        isOrganizer = organizer;
    }
}
