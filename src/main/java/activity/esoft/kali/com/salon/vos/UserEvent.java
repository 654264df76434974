/*
 * Links a user e-mail to an event. In DataLoadTest, eventsList holds the key of an event_details
 * record and eventName holds that event's name, which the test uses to match the two.
 */
package activity.esoft.kali.com.salon.vos;

import java.util.Date;

public class UserEvent {

    String key;
    String email;
    String eventsList;
    String eventName;
    /**
     * Held as a Date, which carries a time of day as well as the day.
     */
    Date lastDate;

    public UserEvent() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEventsList() {
        return eventsList;
    }

    public void setEventsList(String eventsList) {
        this.eventsList = eventsList;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }
}
