/*
 * Tests the dialog that exports and imports the subsplitentry rows nested under the split entries
 * of a pmfs_projectinitialize bill. open() gives each dialog a FormView whose parent is the bill's
 * view and whose params carry the entity, the entry key, the mode and the current split row. That
 * parent is the dialog's only link to the bill's data. The cases cover the format and file name,
 * export across all split entries, row checks, and import into one split entry.
 */
package kd.pmgt.pmfs.business.manage;

import static kd.pmgt.pmfs.TestRecords.downloadedSheet;
import static kd.pmgt.pmfs.TestRecords.record;
import static kd.pmgt.pmfs.TestRecords.row;
import static kd.pmgt.pmfs.TestRecords.splitEntry;
import static kd.pmgt.pmfs.TestRecords.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.service.metadata.export.ExportWriterFormat;
import kd.pmgt.pmbs.common.excel.CommonDataExporter;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class ProjectInitializeSubEntryExcelSupportTest {

    /**
     * A fixed date keeps the file name predictable: March 5 gives the suffix 0305.
     */
    private static final LocalDate MARCH_FIFTH = LocalDate.of(2026, 3, 5);

    private final DynamicObject bill = record("pmfs_projectinitialize");
    private final FormView billView = new FormView(new DataModel(bill), null, new HashMap<>());

    /**
     * Opens the dialog from the bill, as the host does.
     */
    private ProjectInitializeSubEntryExcelSupport open(boolean isExportData, int curListRow) {
        Map<String, Object> params = new HashMap<>();
        params.put("entityNumber", "pmfs_projectinitialize");
        params.put("entryKey", "subsplitentry");
        params.put("isExportData", isExportData);
        // curListRow is zero-based: the import test passes 1 and expects the second split entry to
        // change.
        params.put("curListRow", curListRow);
        ProjectInitializeSubEntryExcelSupport dialog = new ProjectInitializeSubEntryExcelSupport();
        dialog.setView(new FormView(null, billView, params));
        return dialog;
    }

    private static void subEntry(DynamicObject splitEntry, String name, String count) {
        DynamicObject subEntry = splitEntry.getDynamicObjectCollection("subsplitentry").addNew();
        subEntry.set("subwbsname", name);
        subEntry.set("subcount", count);
    }

    /**
     * columnNumber is set one-based in field order (date 1, count 2, and so on), which is how
     * check errors point at the bad cell.
     */
    private static JSONArray subRow(String date, String count, String name) {
        JSONArray row = row("subdate", "日期", date, "subcount", "数量", count, "subpercentage", "比例", "",
                "subwbsnumber", "编码", "", "subwbsname", "名称", name, "subremark", "备注", "");
        for (int i = 0; i < row.size(); i++) {
            row.getJSONObject(i).put("columnNumber", i + 1);
        }
        return row;
    }

    private static List<String> names(DynamicObjectCollection subEntries) {
        return subEntries.stream().map(subEntry -> subEntry.getString("subwbsname")).collect(Collectors.toList());
    }

    @Test
    void formatIsTheSubEntryAndFileNameFollowsTheMode() {
        ExportWriterFormat format = open(false, 0).loadExportFormat();
        assertEquals("subsplitentry", format.name);
        assertEquals(Arrays.asList("subdate", "subcount", "subpercentage", "subwbsnumber", "subwbsname", "subremark"), format.fields);
        // The mode flag picks the prefix: false gives the template name, true the data-export
        // name. The date is written as MMdd.
        assertEquals("数据模板_子分录_0305", open(false, 0).genDataExportFileName(MARCH_FIFTH));
        assertEquals("导出数据_子分录_0305", open(true, 0).genDataExportFileName(MARCH_FIFTH));
    }

    @Test
    void exportWritesTheSubEntriesOfEverySplitEntryInOrder() throws IOException {
        DynamicObject first = splitEntry(bill, "01", "土建", null);
        subEntry(first, "甲", "1");
        subEntry(first, "乙", "2");
        subEntry(splitEntry(bill, "02", "安装", null), "丙", "3");
        ProjectInitializeSubEntryExcelSupport dialog = open(true, 0);
        FormView dialogView = (FormView) dialog.getView();
        dialog.exportData(new CommonDataExporter(dialogView, dialog.genDataExportFileName(MARCH_FIFTH)),
                Collections.singletonList(dialog.loadExportFormat()));

        // The exporter appends .xlsx to the generated name.
        assertEquals("导出数据_子分录_0305.xlsx", dialogView.getDownloadFile().getName());
        Sheet sheet = downloadedSheet(dialogView);
        // getLastRowNum is zero-based, so 3 means the header row plus the three subentries. The
        // first split entry's two rows come before the second's one.
        assertEquals(3, sheet.getLastRowNum());
        // The header row holds field keys, and column 4 is subwbsname.
        assertEquals(Arrays.asList("subwbsname", "甲", "乙", "丙"),
                Arrays.asList(text(sheet, 0, 4), text(sheet, 1, 4), text(sheet, 2, 4), text(sheet, 3, 4)));
        // Row 2 is 乙. Its count "2" is written as a numeric cell, 2.0, not as text.
        assertEquals(2.0, sheet.getRow(2).getCell(1).getNumericCellValue());
    }

    @Test
    void checkSkipsBlankRowsAndNamesTheColumnOfEachBadRow() {
        splitEntry(bill, "01", "土建", null);
        ProjectInitializeSubEntryExcelSupport dialog = open(false, 0);
        ExportWriterFormat format = dialog.loadExportFormat();
        JSONArray errors = new JSONArray();
        // The all-blank row is skipped and the filled row passes, so the check returns false and
        // adds no errors; true means errors were found.
        assertFalse(dialog.checkOutExcelData(format, new JSONArray(Arrays.asList(subRow("", "", ""), subRow("2026-03-05", "1", "甲"))), errors));
        assertTrue(errors.isEmpty());

        // "一" is not a number in the count column, and "昨天" is not a date.
        JSONArray rows = new JSONArray(Arrays.asList(subRow("2026-03-05", "一", "乙"), subRow("昨天", "1", "丙")));
        assertTrue(dialog.checkOutExcelData(format, rows, errors));
        assertEquals(2, errors.size());
        // One error is recorded per bad row, in row order, and each names its column: 2 for the
        // count, 1 for the date.
        assertEquals(2, errors.getJSONArray(0).getJSONObject(0).getIntValue("columnNumber"));
        assertEquals(1, errors.getJSONArray(1).getJSONObject(0).getIntValue("columnNumber"));
    }

    @Test
    void importReplacesTheSubEntriesOfTheCurrentRowOnly() {
        ProjectInitializeSubEntryExcelSupport dialog = open(false, 1);
        ExportWriterFormat format = dialog.loadExportFormat();
        JSONArray rows = new JSONArray(Arrays.asList(subRow("2026-03-05", "1", "新甲"), subRow("2026-03-06", "2.5", "新乙")));
        // With no split entries yet, import stops with a message asking for the split settings
        // first.
        KDBizException error = assertThrows(KDBizException.class, () -> dialog.importExcelData(format, rows, "pmfs"));
        assertEquals("请先录入项目拆分设置。", error.getMessage());

        DynamicObject first = splitEntry(bill, "01", "土建", null);
        subEntry(first, "甲", "1");
        DynamicObject second = splitEntry(bill, "02", "安装", null);
        subEntry(second, "旧", "9");
        DynamicObjectCollection imported = dialog.importExcelData(format, rows, "pmfs");

        // Only the current row's subentries are replaced: the second entry's 旧 is gone, while the
        // first entry keeps 甲.
        assertEquals(Arrays.asList("新甲", "新乙"), names(second.getDynamicObjectCollection("subsplitentry")));
        assertEquals(Collections.singletonList("甲"), names(first.getDynamicObjectCollection("subsplitentry")));
        assertEquals(new BigDecimal("2.5"), imported.get(1).getBigDecimal("subcount"));
        // Each imported row gets a non-zero key of its own.
        assertNotEquals(0L, imported.get(0).getPkValue());
        assertNotEquals(imported.get(0).getPkValue(), imported.get(1).getPkValue());
    }
}
