package com.lanletia.models;

/**
 * A job matched to the user, with its read flag.
 */
public class Match extends Job {

    private static final long serialVersionUID = 1L;

    private boolean read;

    private String createdAt;

    public Match() {
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Comparator result that puts read matches before unread ones; 0 when both flags are equal.
     */
    public static int sortRead(Match m1, Match m2) {
        if (m1.isRead() == m2.isRead()) {
            return 0;
        }
        return m1.isRead() ? -1 : 1;
    }

    /**
     * Comparator result that puts unread matches before read ones; 0 when both flags are equal.
     */
    public static int sortUnread(Match m1, Match m2) {
        if (m1.isRead() == m2.isRead()) {
            return 0;
        }
        return m1.isRead() ? 1 : -1;
    }
}
