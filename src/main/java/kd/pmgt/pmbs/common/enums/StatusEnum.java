/*
 * Maps bill status codes, the strings stored in billstatus, to localized display names;
 * getEnumByValue turns a stored code back into its constant.
 */
package kd.pmgt.pmbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 单据状态
 */
public enum StatusEnum {

    SAVED("A", "暂存", "StatusEnum_0"),
    SUBMITTED("B", "已提交", "StatusEnum_1"),
    CHECKED("C", "已审核", "StatusEnum_2");

    private final String value;
    private final String name;
    private final String resourceId;

    StatusEnum(String value, String name, String resourceId) {
        this.value = value;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        // The Chinese name serves as the default text for resourceId.
        return ResManager.loadKDString(name, resourceId, "pmgt-pmbs-common");
    }

    /**
     * @return 值对应的状态，不存在时为null
     */
    public static StatusEnum getEnumByValue(String value) {
        // Linear scan; an unknown code or null gives null, not an exception.
        for (StatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
