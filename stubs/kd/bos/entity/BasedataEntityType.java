package kd.bos.entity;

/**
 * Stand-in for the host platform, which cannot be had: the type of a base data entity.
 */
public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name, String displayName) {
        super(name, displayName);
    }
}
