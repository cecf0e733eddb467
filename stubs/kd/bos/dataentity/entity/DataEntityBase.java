package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform, which cannot be had: the base of a data record.
 */
public abstract class DataEntityBase {

    /**
     * @return the record's primary key
     */
    public abstract Object getPkValue();
}
