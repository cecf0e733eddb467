/*
 * Holds the timetype value under which split exports show dates without a time of day.
 */
package kd.pmgt.pmfs.common.enums;

/**
 * @Description 时间显示格式
 */
public enum TimeTypeEnum {

    FORMAT2DAY("day");

    private final String value;

    TimeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
