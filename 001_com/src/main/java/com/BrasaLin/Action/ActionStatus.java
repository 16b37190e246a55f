/*
 * Holds the status of the running action, written by one thread and read by another. Each setter
 * marks its text slot changed, and getText clears the mark, so a reader can redraw only the slots
 * that moved since it last read them. The percent stays -1 until the first setPercentDone, which
 * lets hasProgress tell "nothing reported yet" apart from zero.
 */
package com.BrasaLin.Action;

/**
 * What the worker reports while it runs: texts (0 the message, 1 the action, 2 the detail,
 * 3 the elapsed time of the action), the percent done, the rate and the time left.
 */
public class ActionStatus
{
    protected final String[] texts = { "", "", "", "" };
    protected final boolean[] changed = new boolean[4];
    /**
     * -1 means no percent has been reported yet; getPercentComplete reports it as 0.
     */
    protected double percent = -1.0;
    protected long startTime = System.currentTimeMillis();
    protected boolean tableChanged = false;

    public synchronized void begin(String actionTitle)
    {
        startTime = System.currentTimeMillis();
        percent = -1.0;
        setText(1, actionTitle);
        setText(2, "");
        setText(3, formatTime(0));
        tableChanged = true;
    }

    public synchronized void setText(int index, String text)
    {
        texts[index] = text == null ? "" : text;
        changed[index] = true;
    }

    public synchronized String getText(int index)
    {
        changed[index] = false;
        return texts[index];
    }

    public synchronized boolean isChanged(int index)
    {
        return changed[index];
    }

    public synchronized void setPercentDone(double value)
    {
        // Clamped to 0..100, so 150 is stored as 100 and -5 as 0; each report also refreshes the
        // elapsed-time text.
        percent = Math.max(0.0, Math.min(100.0, value));
        setText(3, formatTime(elapsedMillis()));
    }

    public synchronized boolean hasProgress()
    {
        return percent >= 0.0;
    }

    public synchronized double getPercentComplete()
    {
        return Math.max(percent, 0.0);
    }

    public long elapsedMillis()
    {
        return System.currentTimeMillis() - startTime;
    }

    /** Percent done per minute. */
    public synchronized String getRateText()
    {
        long elapsed = elapsedMillis();
        if (percent <= 0.0 || elapsed <= 0)
            return "";
        // After 30000 ms at 25 percent this gives 25 * 60000 / 30000, shown as "50.00 %/min".
        return String.format("%.2f %%/min", percent * 60000.0 / elapsed);
    }

    /** Time left, from the rate so far. */
    public synchronized String getEtaText()
    {
        long elapsed = elapsedMillis();
        if (percent <= 0.0 || elapsed <= 0)
            return "";
        // Assumes the rate so far holds: 30000 ms at 25 percent leaves 30000 * 75 / 25 = 90000 ms,
        // shown as "0:01:30".
        return formatTime((long) (elapsed * (100.0 - percent) / percent));
    }

    public synchronized boolean isTableChanged()
    {
        return tableChanged;
    }

    public synchronized void setTableChanged(boolean value)
    {
        tableChanged = value;
    }

    public static String formatTime(long millis)
    {
        // Seconds are truncated and hours do not wrap, so 3725000 ms gives "1:02:05".
        long seconds = millis / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
