/*
 * Describes a backend branch by its name, running flag, actions and base URL.
 */
package com.peltevio.pointblank.model.backend;

public class Branch {
    String branch;
    boolean running;
    ActionWrapper actions;
    BaseURL base;

    /**
     * Uses the branch name itself as the base URL ref, so new Branch("b").getBaseURL() returns
     * "b". Running stays false and actions stays null.
     */
    public Branch(String branch) {
        this.branch = branch;
        base = new BaseURL(branch);
    }

    public boolean isRunning() {
        return running;
    }

    public String getBranch() {
        return branch;
    }

    public ActionWrapper getActions() {
        return actions;
    }

    public String getBaseURL() {
        return base.getApiURL();
    }

    @Override
    public String toString() {
        return branch;
    }
}
