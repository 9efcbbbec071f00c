/*
 * Holds the status server's answer. Only success, alive and nextStatusCheckingDate can be read
 * back; id, statId, code and label have setters only and show up only in toString.
 */
package com.dorvarix.model;

/**
 * The answer of the status server, as ServiceStatusParser reads it.
 */
public class ServiceStatus {

    private boolean success;
    private String id;
    private String statId;
    private boolean alive;
    /**
     * Kept as text in the SDK's GMT date format; Utils.stringToDate turns it into a Date, or null
     * when the text does not match.
     */
    private String nextStatusCheckingDate;
    private String code;
    private String label;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public void setId(String id) { this.id = id; }
    public void setStatId(String statId) { this.statId = statId; }
    public boolean isAlive() { return alive; }
    public void setAlive(boolean alive) { this.alive = alive; }
    public String getNextStatusCheckingDate() { return nextStatusCheckingDate; }
    public void setNextStatusCheckingDate(String nextStatusCheckingDate) { this.nextStatusCheckingDate = nextStatusCheckingDate; }
    public void setCode(String code) { this.code = code; }
    public void setLabel(String label) { this.label = label; }

    @Override
    public String toString() {
        return "ServiceStatus [success=" + success + ", id=" + id + ", statId=" + statId + ", alive=" + alive
                + ", nextStatusCheckingDate=" + nextStatusCheckingDate + ", code=" + code + ", label=" + label + "]";
    }
}
