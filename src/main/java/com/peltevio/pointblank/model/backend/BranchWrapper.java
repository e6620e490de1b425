/*
 * Holds the list of Branch entries and returns that same list object.
 */
package com.peltevio.pointblank.model.backend;

import java.util.List;

public class BranchWrapper {
    List<Branch> branches;

    public List<Branch> getBranches() {
        return branches;
    }
}
