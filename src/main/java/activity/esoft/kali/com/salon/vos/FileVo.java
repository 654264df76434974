/*
 * Holds a file path tied to an event, with its type, the event's name and e-mail, and a key
 * assigned after construction.
 */
package activity.esoft.kali.com.salon.vos;

public class FileVo {

    String key;
    String eventKey;
    String filePath;
    String eventEmail;
    String type;
    String eventName;

    /**
     * Sets every field except key, which is assigned separately through setKey.
     */
    public FileVo(String eventKey, String filePath, String eventEmail, String type, String eventName) {
        this.eventKey = eventKey;
        this.filePath = filePath;
        this.eventEmail = eventEmail;
        this.type = type;
        this.eventName = eventName;
    }

    public FileVo() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getType() {
        return type;
    }

    public String getEventName() {
        return eventName;
    }
}
