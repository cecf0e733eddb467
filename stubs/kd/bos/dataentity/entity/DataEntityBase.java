// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.entity;

/**
 * The base of a data record.
 */
public abstract class DataEntityBase {

    /**
     * @return the record's primary key
     */
    public abstract Object getPkValue();
}
