/*
 * Holds one record that pairs a refractor number with a minimum and maximum offset and the time at
 * each. BranchAssignmentLocation keeps a list of these for each x,y point. The values are read
 * through getters, though code in the same package can still write the package-private fields.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

public class BranchAssignmentEntry implements Serializable
{

    public BranchAssignmentEntry(int refractor, double minOffset, double maxOffset, double timeAtMinOffset, double timeAtMaxOffset)
    {
        // verifyState returns 0 only when BranchAssignmentLocation's static state is nonzero. It
        // is read before any field is assigned, and only in that case is ExceptionMonitor's state
        // replaced with a new three-element array.
        int state = BranchAssignmentLocation.verifyState();
        this.refractor = refractor;
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
        this.timeAtMinOffset = timeAtMinOffset;
        this.timeAtMaxOffset = timeAtMaxOffset;
        if(state == 0)
            ExceptionMonitor.setState(new String[3]);
    }

    public int getRefractor()
    {
        return refractor;
    }

    public double getMinOffset()
    {
        return minOffset;
    }

    public double getMaxOffset()
    {
        return maxOffset;
    }

    public double getTimeAtMinOffset()
    {
        return timeAtMinOffset;
    }

    public double getTimeAtMaxOffset()
    {
        return timeAtMaxOffset;
    }

    int refractor;
    double minOffset;
    double maxOffset;
    double timeAtMinOffset;
    double timeAtMaxOffset;
}
