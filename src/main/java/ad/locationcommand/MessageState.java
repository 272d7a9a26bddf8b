/*
 * Holds one message's text, a numeric state and mode, the codes for its agree and send actions,
 * and three lists of strings. Every value passed to addPendingSend or addRefresh also goes into
 * the log, so the log holds both kinds in call order. The static user, token and flag fields are
 * shared by all instances.
 */
package ad.locationcommand;

import java.util.ArrayList;

public final class MessageState {

    protected static String userId = "";
    protected static String token = "";

    public static boolean isShown = false;
    public static boolean isSending = false;
    public static boolean isRefreshing = false;

    private String content = "";
    private int state = 0;
    /**
     * Both stay 0 until their setter runs; each setter stores the code from parseAction, so for
     * example "send" gives 2.
     */
    private int agreeAction, sendAction;
    private int mode = 0;
    private ArrayList log = new ArrayList();
    private ArrayList pendingSends = new ArrayList();
    private ArrayList refreshList = new ArrayList();

    private void addLog(String event) {
        log.add(event);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAgreeAction(String action) {
        agreeAction = parseAction(action);
    }

    public int getAgreeAction() {
        return agreeAction;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    public void setSendAction(String action) {
        sendAction = parseAction(action);
    }

    // maps an action name to its code; any other name yields 4
    public int parseAction(String action) {
        // A null name also yields 4, because each equals call is made on the literal and not on
        // the argument.
        return "agree".equals(action) ? 1 : "send".equals(action) ? 2 : "refresh".equals(action) ? 3 : 4;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this object; the other two
     * getters work the same way.
     */
    public ArrayList getLog() {
        return log;
    }

    public ArrayList getPendingSends() {
        return pendingSends;
    }

    protected void addPendingSend(String message) {
        pendingSends.add(message);
        addLog(message);
    }

    public ArrayList getRefreshList() {
        return refreshList;
    }

    protected void addRefresh(String value) {
        refreshList.add(value);
        addLog(value);
    }

    protected int getMode() {
        return mode;
    }

    protected void setContent(String content) {
        // The argument must not be null, since length() is called on it; any non-empty string is
        // stored as given.
        if (content.length() > 0) this.content = content;
        else this.content = "";
    }

    protected String getContent() {
        return content;
    }
}
