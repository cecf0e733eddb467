/*
 * Tests the helper that turns spreadsheet rows of bid data into the entryentity rows of a
 * pmfs_supplierident bill and writes those rows back out as a sheet. The bill is held by a
 * DataModel wrapped in a FormView, and every import or export call goes through that view. Import
 * rows come from bid(), which fixes every column except category, method, organization, amount and
 * date. One case builds a second helper with some label fields replaced, to check that label
 * matching follows those fields.
 */
package kd.pmgt.pmfs.business.helper;

import static kd.pmgt.pmfs.TestRecords.downloadedSheet;
import static kd.pmgt.pmfs.TestRecords.record;
import static kd.pmgt.pmfs.TestRecords.row;
import static kd.pmgt.pmfs.TestRecords.stored;
import static kd.pmgt.pmfs.TestRecords.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class SupplierIdentHelperTest {

    /**
     * The shared instance keeps its default Chinese labels; the English case below builds its own
     * instance so its label changes do not reach this one.
     */
    private final SupplierIdentHelper helper = SupplierIdentHelper.getInstance();
    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test starts
     * from its own empty bill.
     */
    private final DynamicObject bill = record("pmfs_supplierident");
    /**
     * The view has no parent and empty params; its download keeps the written file so
     * downloadedSheet can read the exported sheet back.
     */
    private final FormView view = new FormView(new DataModel(bill), null, new HashMap<>());

    /**
     * Each group of three arguments is a field key, the column caption and the cell text. The
     * bidder name matches the supplier stored in the import test, and the sort is fixed at "2".
     */
    private static JSONArray bid(String kind, String method, String organization, String amount, String date) {
        return row("projectkind", "招标项分类", kind, "bidsection", "招标标的（标段）", "一标段",
                "bidmethod", "招标方式", method, "organization", "组织方式", organization,
                "succeedbidder", "中标人", "引入供应商", "biddersort", "排序", "2",
                "bidderamt", "中标金额（万元）", amount, "openbiddate", "开标日期", date,
                "evaluateresult", "评标结果", "合格");
    }

    @Test
    void importReplacesEntriesWithCodesBidderDateAndAmount() {
        // The supplier must be stored before the import, because the test expects the bidder
        // cell's name to resolve to this record's key.
        DynamicObject supplier = stored("bd_supplier", "name", "引入供应商");
        // With this blank row already present, a final size of 2 rather than 3 shows that import
        // replaces the entries instead of appending to them.
        bill.getDynamicObjectCollection("entryentity").addNew();
        // The second row writes its date with slashes and its amount as a whole number, so both
        // forms are checked.
        helper.importTask2ModelEntry(view.getModel(), view, new JSONArray(Arrays.asList(
                bid("设备材料类", "邀请", "自行招标", "12.5", "2026-03-01"), bid("其他类", "公开", "委托招标", "1", "2026/03/02"))));

        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        DynamicObject entry = entries.get(0);
        // The captions become codes (设备材料类 to materials, 邀请 to invitate, 自行招标 to volumebidder),
        // while the section and evaluation result are kept as plain text.
        assertEquals(Arrays.asList("materials", "一标段", "invitate", "volumebidder", "合格"),
                Arrays.asList(entry.getString("projectkind"), entry.getString("bidsection"), entry.getString("bidmethod"),
                        entry.getString("organization"), entry.getString("evaluateresult")));
        assertEquals(supplier.getPkValue(), entry.getDynamicObject("succeedbidder").getPkValue());
        assertEquals(2, entry.getInt("biddersort"));
        assertEquals(new BigDecimal("12.5"), entry.getBigDecimal("bidderamt"));
        assertEquals("2026-03-01", new SimpleDateFormat("yyyy-MM-dd").format(entry.getDate("openbiddate")));
        assertEquals("2026-03-02", new SimpleDateFormat("yyyy-MM-dd").format(entries.get(1).getDate("openbiddate")));

        // Import replaces the entries again, so entry 0 afterwards is this single row. Its codes
        // show that matching uses the label fields' current values rather than fixed texts.
        SupplierIdentHelper english = new SupplierIdentHelper();
        english.ProjectKind_Othertype = "Others";
        english.Bidmethod_Open = "Open";
        english.Organization_Entrustbidder = "Entrusted";
        english.importTask2ModelEntry(view.getModel(), view, new JSONArray(Collections.singletonList(bid("Others", "Open", "Entrusted", "1", "2026-03-01"))));
        entry = entries.get(0);
        assertEquals(Arrays.asList("othertype", "open", "entrustbidder"),
                Arrays.asList(entry.getString("projectkind"), entry.getString("bidmethod"), entry.getString("organization")));
    }

    @Test
    void importStopsOnANonNumericAmount() {
        // "十万" cannot be read as a number, so import stops with a business error that names the
        // amount column.
        KDBizException error = assertThrows(KDBizException.class,
                () -> helper.importTask2ModelEntry(view.getModel(), view, new JSONArray(Collections.singletonList(bid("设备材料类", "邀请", "自行招标", "十万", "2026-03-01")))));
        assertEquals("请检查excel文件中“中标金额”列是否包含非数值类型的数据。", error.getMessage());
    }

    @Test
    void exportWritesLabelsBidderTwoDecimalAmountAndDate() throws IOException {
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("projectkind", "othertype");
        entry.set("bidmethod", "open");
        entry.set("organization", "entrustbidder");
        entry.set("succeedbidder", record("bd_supplier", "name", "引出供应商"));
        entry.set("biddersort", 1);
        // 12.345 must come out as "12.35". That means the 5 is rounded up; rounding half to even
        // would give 12.34.
        entry.set("bidderamt", "12.345");
        entry.set("openbiddate", "2026-03-01");
        helper.exportModelEntry2Task(view, bill);

        Sheet sheet = downloadedSheet(view);
        assertEquals("招标信息列表", sheet.getSheetName());
        // Captions sit in sheet row 1, and data starts at row 3, spanning columns 0 to 8.
        assertEquals(Arrays.asList("招标项分类", "评标结果"), Arrays.asList(text(sheet, 1, 0), text(sheet, 1, 8)));
        assertEquals(3, sheet.getDataValidations().size());
        // Section and evaluation result are never set, so they export as empty cells; the codes
        // come back as their captions.
        assertEquals(Arrays.asList("其他类", "", "公开", "委托招标", "引出供应商", "1", "12.35", "2026-03-01", ""),
                IntStream.range(0, 9).mapToObj(c -> text(sheet, 3, c)).collect(Collectors.toList()));
    }
}
