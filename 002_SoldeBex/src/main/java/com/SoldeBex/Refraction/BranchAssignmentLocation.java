/*
 * Stores an x,y location with a growable list of BranchAssignmentEntry records that callers append
 * to and read back by index. A class-wide integer state is shared with BranchAssignmentEntry
 * through verifyState. The constructor reads that state and raises it by one when ExceptionMonitor
 * reports no state.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements Serializable
{

    /**
     * At first initialization state still holds its default 0, so verifyState returns 43 and the
     * assignment of 109 is skipped.
     */
    static 
    {
        int i = verifyState();
        if(i == 0)
            setState(109);
    }

    public BranchAssignmentLocation(double x, double y)
    {
        int current = getState();
        entries = new ArrayList<BranchAssignmentEntry>();
        xCoordinate = x;
        yCoordinate = y;
        if(ExceptionMonitor.getState() == null)
        {
            int j = current;
            j++;
            setState(j);
        }
    }

    public ArrayList<BranchAssignmentEntry> getEntries()
    {
        return entries;
    }

    public void addBranchAssignmentEntry(BranchAssignmentEntry branchAssignmentEntry)
    {
        entries.add(branchAssignmentEntry);
    }

    public int getEntryCount()
    {
        return entries.size();
    }

    /**
     * Indexes run from 0 to getEntryCount() minus one; any other index makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public BranchAssignmentEntry getEntry(int whichEntry)
    {
        return entries.get(whichEntry);
    }

    public double getX()
    {
        return xCoordinate;
    }

    public double getY()
    {
        return yCoordinate;
    }

    public static void setState(int i1)
    {
        state = i1;
    }

    public static int getState()
    {
        return state;
    }

    public static int verifyState()
    {
        if(getState() == 0)
            return 43;
        else
            return 0;
    }

    ArrayList<BranchAssignmentEntry> entries;
    double xCoordinate;
    double yCoordinate;
    private static int state;

}
