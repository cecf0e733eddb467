// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.form.control;

/**
 * The grid of an entry.
 */
public class EntryGrid {

    private boolean collapse;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
