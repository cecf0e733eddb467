/*
 * Describes one template column for PmfsExcelUtil: the column index its tip is written to, the tip
 * text and an optional dropdown list.
 */
package kd.pmgt.pmfs.common.utils.vo;

/**
 * @Description Excel 模板列的单元格类型、列位置、提示信息及下拉选项
 */
public class ExcelPropertiesVO {

    private final String columnKey;
    private final int cellType;
    private final int columnIndex;
    private final String tip;
    private final String[] dropdownOptions;

    public ExcelPropertiesVO(String columnKey, int cellType, int columnIndex, String tip) {
        // Leaves dropdownOptions null, which PmfsExcelUtil treats as no dropdown.
        this(columnKey, cellType, columnIndex, tip, null);
    }

    public ExcelPropertiesVO(String columnKey, int cellType, int columnIndex, String tip, String[] dropdownOptions) {
        this.columnKey = columnKey;
        this.cellType = cellType;
        this.columnIndex = columnIndex;
        this.tip = tip;
        this.dropdownOptions = dropdownOptions;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getTip() {
        return tip;
    }

    public String[] getDropdownOptions() {
        return dropdownOptions;
    }
}
