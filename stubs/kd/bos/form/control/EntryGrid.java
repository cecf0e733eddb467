package kd.bos.form.control;

/**
 * Stand-in for the host platform, which cannot be had: the grid of an entry.
 */
public class EntryGrid {

    private boolean collapse;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
