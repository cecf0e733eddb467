/*
 * Tests the split-entry import and export of ProjectInitializeHelper against a fresh unsaved bill
 * wrapped in a form view. The import test checks that the imported rows replace the existing
 * entries. It also checks that parents resolve by name, units by name or number, display texts
 * become stored codes, amounts are computed and dates are parsed. The error test checks that all
 * row errors come back in one message, numbered from sheet row 4. The export test reads the
 * downloaded workbook back. It checks headers, tips, dropdown columns, and formatting by time type
 * and currency.
 */
package kd.pmgt.pmfs.business.helper;

import static kd.pmgt.pmfs.TestRecords.downloadedSheet;
import static kd.pmgt.pmfs.TestRecords.record;
import static kd.pmgt.pmfs.TestRecords.row;
import static kd.pmgt.pmfs.TestRecords.splitEntry;
import static kd.pmgt.pmfs.TestRecords.stored;
import static kd.pmgt.pmfs.TestRecords.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.projectinitialize.WBSTypeEnum;
import kd.pmgt.pmfs.common.enums.TimeTypeEnum;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class ProjectInitializeExcelTest {

    private final ProjectInitializeHelper helper = ProjectInitializeHelper.getInstance();
    /**
     * Each test gets a new bill and a view over its data model, so entries written through
     * view.getModel() land in bill.
     */
    private final DynamicObject bill = record("pmfs_projectinitialize");
    private final FormView view = new FormView(new DataModel(bill), null, new HashMap<>());

    /**
     * Builds one import row of ten cells in template order. Type, milestone and price are fixed,
     * so every row's amount is its quantity times 2.50.
     */
    private static JSONArray task(String number, String name, String qty, String start, String end, String unit, String parent) {
        return row("splitentry_wbsnumber", "*WBS编码", number, "splitentry_wbsname", "*WBS名称", name,
                "splitentry_type", "类型", "单位工程", "splitentry_milestone", "里程碑", "是",
                "splitentry_planstarttime", "计划开始时间", start, "splitentry_planendtime", "计划完成时间", end,
                "splitentry_qty", "数量", qty, "splitentry_unit", "单位", unit, "splitentry_price", "单价", "2.50",
                "pid", "上级", parent);
    }

    @Test
    void importReplacesEntriesAndLinksChildrenToParentsByName() {
        // Stored so the import can find it both by its name and by its number.
        DynamicObject unit = stored("bd_measureunits", "number", "imp-m", "name", "引入米");
        // A pre-existing entry the import must drop: two rows go in and exactly two entries come
        // out.
        splitEntry(bill, "09", "旧", null);
        // The child row comes before its parent, so parent lookup by name cannot depend on row
        // order.
        helper.importTask2ModelEntry(view.getModel(), view, new JSONArray(Arrays.asList(
                task("02", "基础", "3", "2026/01/05 08:00:00", "2026/02/05", "引入米", "土建"),
                task("01", "土建", "", "", "", "imp-m", ""))));

        DynamicObjectCollection entries = bill.getDynamicObjectCollection("splitentry");
        assertEquals(2, entries.size());
        DynamicObject child = entries.get(0);
        // pid links the child to its parent's entry id, while the root keeps 0.
        assertEquals(entries.get(1).getPkValue(), child.getLong("pid"));
        assertEquals(0L, entries.get(1).getLong("pid"));
        // A new entry's resourcewbsid is its own id.
        assertEquals(child.getPkValue(), child.getLong("resourcewbsid"));
        assertEquals(WBSTypeEnum.Unit_Project.getValue(), child.getString("splitentry_type"));
        assertEquals("YES", child.getString("splitentry_milestone"));
        assertEquals(unit.getPkValue(), child.getDynamicObject("splitentry_unit").getPkValue());
        assertEquals(unit.getPkValue(), entries.get(1).getDynamicObject("splitentry_unit").getPkValue());
        // Amount is quantity times price, 3 × 2.50 = 7.50; BigDecimal equality also checks the
        // scale of two.
        assertEquals(new BigDecimal("7.50"), child.getBigDecimal("splitentry_amount"));
        assertEquals("2026-01-05", new SimpleDateFormat("yyyy-MM-dd").format(child.getDate("splitentry_planstarttime")));
        assertEquals("2026-02-05", new SimpleDateFormat("yyyy-MM-dd").format(child.getDate("splitentry_planendtime")));

        bill.set("project", stored("pmbs_project", "number", "imp-p"));
        // Syncing the imported entries checks that the parent link yields the dotted long number
        // 01.02.
        helper.syncProInitEntry2WBS(bill);
        assertEquals("01.02", BusinessDataServiceHelper.loadSingle(child.getPkValue(), "pmbs_wbs").getString("longnumber"));
    }

    @Test
    void importReportsEveryRowErrorTogetherFromRowFour() {
        // Four rows with one fault each: a blank WBS number, a name repeated from the first row,
        // an end before the start, and a quantity that is not a number.
        JSONArray rows = new JSONArray(Arrays.asList(
                task("", "甲", "1", "", "", "", ""),
                task("02", "甲", "1", "", "", "", ""),
                task("03", "乙", "1", "2026/02/05 08:00:00", "2026/01/05 08:00:00", "", ""),
                task("04", "丙", "三", "", "", "", "")));
        KDBizException error = assertThrows(KDBizException.class, () -> helper.importTask2ModelEntry(view.getModel(), view, rows));
        // Row numbers start at 4, the template's first data row, and each message ends with CRLF.
        // The duplicate name is reported only on the second of the two rows.
        assertEquals("第4行，\"WBS编码\"未填写。\r\n"
                + "第5行，此行数据有误，WBS名称有重复，请录入非重复WBS名称。\r\n"
                + "第6行，计划结束时间不能早于计划开始时间。\r\n"
                + "第7行，数量字段数据类型不匹配，检查后修改。\r\n", error.getMessage());
    }

    @Test
    void exportWritesHeadersTipsDropdownsAndFormattedRows() throws IOException {
        // With the day time type, dates are expected without a time of day.
        bill.set("timetype", TimeTypeEnum.FORMAT2DAY.getValue());
        // Price precision 2 and amount precision 1: price 3.456 prints as ¥3.46 and completed
        // amount 10.06 as ¥10.1.
        bill.set("currency", record("bd_currency", "sign", "¥", "priceprecision", 2, "amtprecision", 1));
        DynamicObject root = splitEntry(bill, "01", "土建", null);
        // A child of root, so its parent column should show the root's name 土建.
        DynamicObject child = splitEntry(bill, "03", "基础", root);
        child.set("splitentry_type", WBSTypeEnum.Divide_Project.getValue());
        child.set("splitentry_milestone", "YES");
        child.set("splitentry_planstarttime", "2026-01-05 08:30:00");
        child.set("splitentry_qty", "3.000");
        child.set("splitentry_unit", record("bd_measureunits", "name", "米"));
        child.set("splitentry_price", "3.456");
        child.set("splitentry_schedule", "45.5");
        child.set("splitentry_completeamt", "10.06");
        helper.exportModelEntry2Task(view, bill);

        assertEquals("项目拆分设置.xlsx", view.getDownloadFile().getName());
        Sheet sheet = downloadedSheet(view);
        assertEquals("项目拆分设置列表", sheet.getSheetName());
        assertEquals("*WBS编码", text(sheet, 1, 0));
        assertEquals("*WBS名称", text(sheet, 1, 1));
        assertEquals("上级", text(sheet, 1, 12));
        // Column 7 is the unit column, whose tip says a unit name may be entered.
        assertEquals("基础资料：支持录入单位名称", text(sheet, 2, 7));
        List<Integer> dropdownColumns = sheet.getDataValidations().stream()
                .map(DataValidation::getRegions).map(regions -> regions.getCellRangeAddress(0).getFirstColumn()).collect(Collectors.toList());
        // Only the type and milestone columns, 2 and 3, carry dropdown lists.
        assertEquals(Arrays.asList(2, 3), dropdownColumns);
        // Sheet row 4 is the child, the second data row. Type and milestone show their display
        // texts, quantity 3.000 shows as 3 and schedule 45.5 as 45.50. Unset columns 5 and 9 stay
        // blank.
        assertEquals(Arrays.asList("03", "基础", "分项工程", "是", "2026/01/05", "", "3", "米", "¥3.46", "", "45.50", "¥10.1", "土建"),
                cells(sheet, 4));
        // The root has no parent, so its parent cell is empty text.
        assertEquals("", text(sheet, 3, 12));

        // With no time type and no currency, the start time keeps its time of day and the price
        // prints unrounded and without a sign.
        bill.set("timetype", "");
        bill.set("currency", null);
        helper.exportModelEntry2Task(view, bill);
        assertEquals(Arrays.asList("2026/01/05 08:30:00", "3.456"), Arrays.asList(text(downloadedSheet(view), 4, 4), text(downloadedSheet(view), 4, 8)));
    }

    private static List<String> cells(Sheet sheet, int row) {
        // Reads all 13 template columns of a row as text.
        return IntStream.range(0, 13).mapToObj(c -> text(sheet, row, c)).collect(Collectors.toList());
    }
}
