/*
 * Writes entry rows into a single-sheet xlsx workbook and hands the bytes to a view as a download.
 * The columns are the fields of all given formats, in format order, and the first row holds those
 * field keys. Each following row holds one record's values, read by key. Numbers become numeric
 * cells, dates become yyyy-MM-dd text, other values their toString text, and null values leave the
 * cell blank.
 */
package kd.pmgt.pmbs.common.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.service.metadata.export.ExportWriterFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @Description 分录数据导出为 Excel：第1行为字段标识，其后每行一条数据
 */
public class CommonDataExporter {

    private final IFormView view;
    private final String fileName;

    /**
     * @param view 下载文件的视图
     * @param fileName 不含扩展名的文件名
     */
    public CommonDataExporter(IFormView view, String fileName) {
        this.view = view;
        this.fileName = fileName;
    }

    /**
     * 按格式的字段写出各行并下载给用户
     */
    public void exportData(DynamicObjectCollection rows, List<ExportWriterFormat> formats, Map<String, Object> params) {
        List<String> columns = formats.stream().flatMap(format -> format.fields.stream()).collect(Collectors.toList());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The sheet takes the first format's display name, so formats must not be empty.
            Sheet sheet = workbook.createSheet(formats.get(0).displayName);
            Row header = sheet.createRow(0);
            for (int c = 0; c < columns.size(); c++) {
                header.createCell(c).setCellValue(columns.get(c));
            }
            for (int r = 0; r < rows.size(); r++) {
                // Record r goes to sheet row r + 1 because row 0 holds the keys; the third record,
                // r = 2, lands in row 3.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < columns.size(); c++) {
                    Object value = rows.get(r).get(columns.get(c));
                    Cell cell = row.createCell(c);
                    if (value instanceof Number) {
                        cell.setCellValue(((Number) value).doubleValue());
                    } else if (value != null) {
                        cell.setCellValue(value instanceof Date ? dateFormat.format((Date) value) : value.toString());
                    }
                }
            }
            workbook.write(out);
            view.download(fileName + ".xlsx", out.toByteArray());
        } catch (IOException e) {
            // I/O failures surface as a business exception carrying the same message.
            throw new KDBizException(e.getMessage());
        }
    }
}
