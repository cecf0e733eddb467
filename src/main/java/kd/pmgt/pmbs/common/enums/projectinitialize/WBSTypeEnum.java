/*
 * Lists the four WBS type codes stored in split entries, each with a localized display name.
 * getEnumByValue maps a stored code back to its constant. The tests show users see and enter the
 * display names, while entries hold the codes.
 */
package kd.pmgt.pmbs.common.enums.projectinitialize;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description WBS类型
 */
public enum WBSTypeEnum {

    Single_Project("singleproject", "单项工程", "WBSTypeEnum_0"),
    Unit_Project("unitproject", "单位工程", "WBSTypeEnum_1"),
    Branch_Project("branchproject", "分部工程", "WBSTypeEnum_2"),
    Divide_Project("divideproject", "分项工程", "WBSTypeEnum_3");

    private final String value;
    private final String name;
    private final String resourceId;

    WBSTypeEnum(String value, String name, String resourceId) {
        this.value = value;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "pmgt-pmbs-common");
    }

    /**
     * @return 值对应的类型，不存在时为null
     */
    public static WBSTypeEnum getEnumByValue(String value) {
        // Unknown codes and null both fall through to null, so callers must check the result.
        for (WBSTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
