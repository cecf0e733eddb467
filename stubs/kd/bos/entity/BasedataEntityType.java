// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.entity;

/**
 * The type of a base data entity.
 */
public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name, String displayName) {
        super(name, displayName);
    }
}
