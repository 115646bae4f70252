package com.lanletia.models;

/**
 * A state taken from the stored jobs (one row of TBL_STATE).
 */
public class State {

    private String id;
    private String stateName;

    public State(String id, String stateName) {
        this.id = id;
        this.stateName = stateName;
    }

    public String getStateName() {
        return stateName;
    }
}
