/*
 * Records one user's status for one event. EventDetailsTest writes it with the four-argument
 * constructor and reads it back through the empty one, with status values such as "ATTENDING" and
 * "NOT_ATTENDING".
 */
package activity.esoft.kali.com.salon.vos;

public class Participating {

    String key;
    String email;
    String eventKey;
    String profilePic;
    String status;

    public Participating(String email, String eventKey, String profilePic, String status) {
        this.email = email;
        this.eventKey = eventKey;
        this.profilePic = profilePic;
        this.status = status;
    }

    public Participating() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getStatus() {
        return status;
    }
}
