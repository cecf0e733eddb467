/*
 * Builds a fill-in workbook template for entries and hands it to a view as a download. The
 * constructor fixes the column keys, file name, sheet name and header texts, and the keys and
 * headers must line up index by index. Optional setters mark required headers and add per-column
 * tips with optional dropdown lists; set them before exporting. exportModel writes the hidden key
 * row, the header row, the tip row and the dropdown validations. It then writes the data rows from
 * DATA_START_ROW on.
 */
package kd.pmgt.pmfs.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.pmgt.pmfs.common.utils.vo.ExcelPropertiesVO;

import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @Description 分录导出为 Excel 模板：第1行为列标识（隐藏），第2行为表头（必填列以*标记），第3行为提示，第4行起为数据
 */
public class PmfsExcelUtil {

    /**
     * 数据起始行（从0计），即表格第4行
     */
    public static final int DATA_START_ROW = 3;

    /**
     * 下拉选项覆盖到的最后一行（从0计）
     */
    private static final int DROPDOWN_LAST_ROW = 5000;

    private final String[] columnKeys;
    private final String fileName;
    private final String sheetName;
    private final String[] headers;
    /**
     * Empty defaults let a template go out with no required columns or tips.
     */
    private List<String> mustFillColumn = new ArrayList<>();
    private List<ExcelPropertiesVO> tipVOList = new ArrayList<>();

    public PmfsExcelUtil(String[] columnKeys, String fileName, String sheetName, String[] headers) {
        this.columnKeys = columnKeys;
        this.fileName = fileName;
        this.sheetName = sheetName;
        this.headers = headers;
    }

    /**
     * @param mustFillColumn 必填列的表头文本
     */
    public void setMustFillColumn(List<String> mustFillColumn) {
        this.mustFillColumn = mustFillColumn;
    }

    public void setTipVOList(List<ExcelPropertiesVO> tipVOList) {
        this.tipVOList = tipVOList;
    }

    /**
     * 生成 Excel 并通过视图下载给用户
     * @param view 当前视图
     * @param rows 每行一个JSON对象，按列标识取值
     */
    public void exportModel(IFormView view, JSONArray rows) {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(sheetName);
            Row keyRow = sheet.createRow(0);
            // The key row is hidden but kept, so each column's field key stays in the file.
            keyRow.setZeroHeight(true);
            Row headerRow = sheet.createRow(1);
            Row tipRow = sheet.createRow(2);
            for (int c = 0; c < columnKeys.length; c++) {
                keyRow.createCell(c).setCellValue(columnKeys[c]);
                // headers must be at least as long as columnKeys. Required columns are matched by
                // header text, so WBS编码 in the list shows as *WBS编码.
                headerRow.createCell(c).setCellValue(mustFillColumn.contains(headers[c]) ? "*" + headers[c] : headers[c]);
            }
            DataValidationHelper helper = sheet.getDataValidationHelper();
            for (ExcelPropertiesVO vo : tipVOList) {
                // Tips go to the third row at each VO's own column index, independent of
                // columnKeys; a VO without options adds text only.
                tipRow.createCell(vo.getColumnIndex()).setCellValue(vo.getTip());
                if (vo.getDropdownOptions() != null) {
                    // The list validation spans sheet rows 3 to 5000 (0-based) of that one column,
                    // so it covers 4998 data rows.
                    CellRangeAddressList range = new CellRangeAddressList(DATA_START_ROW, DROPDOWN_LAST_ROW, vo.getColumnIndex(), vo.getColumnIndex());
                    sheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(vo.getDropdownOptions()), range));
                }
            }
            for (int r = 0; r < rows.size(); r++) {
                JSONObject data = rows.getJSONObject(r);
                // Data row r goes to sheet row DATA_START_ROW + r; the second row, r = 1, goes to
                // index 4, the sheet's fifth row.
                Row row = sheet.createRow(DATA_START_ROW + r);
                for (int c = 0; c < columnKeys.length; c++) {
                    // Values are read as strings by key; data.getString returns null for a key the
                    // object lacks.
                    row.createCell(c).setCellValue(data.getString(columnKeys[c]));
                }
            }
            workbook.write(out);
            view.download(fileName + ".xlsx", out.toByteArray());
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
