/*
 * Holds one message row as Loaddb reads it: the store's _id plus five values kept as the stored
 * strings. These include the read flag, which the tests compare with "true" rather than a boolean.
 * All values are set by the constructor and only read afterwards.
 */
package id.mime.pro.unovegas.storage;

/**
 * One stored message as the message list shows it.
 */
public class DataModel {
    private int notifId;
    private String notifTitle;
    private String notifMessage;
    private String isRead;
    private String notifDate;
    private String type;

    /**
     * Argument order differs from the store's column order; Loaddb maps each column to its place.
     */
    public DataModel(int notifId, String notifTitle, String notifMessage, String isRead, String notifDate, String type) {
        this.notifId = notifId;
        this.notifTitle = notifTitle;
        this.notifMessage = notifMessage;
        this.isRead = isRead;
        this.notifDate = notifDate;
        this.type = type;
    }

    public int getNotifId() {
        return notifId;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public String getNotifMessage() {
        return notifMessage;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getNotifDate() {
        return notifDate;
    }

    public String getType() {
        return type;
    }
}
