/*
 * Base for dialog plugins that import and export one entry. setView must run before the other
 * methods: it binds the dialog view, takes its params and parent view, asks the subclass for the
 * entry's format, and records that the entry starts at column 0. An import row, an array of cell
 * objects, is first turned into a key-to-value map. A row whose entry cells are all blank can then
 * be skipped. Otherwise the values are copied onto a target record with type errors collected, or
 * onto a new entry line given its id.
 */
package kd.pmgt.pmbs.common.excel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.service.metadata.export.ExportWriterFormat;

import org.apache.commons.beanutils.ConversionException;

/**
 * @Description 分录引入引出对话框插件基类。行数据为单元格数组，单元格含 columnKey、columnName、cellValue、columnNumber
 */
public abstract class CommonImportAndExport {

    /**
     * 对话框参数：entityNumber 实体，entryKey 分录，isExportData 是否导出数据，curListRow 当前行
     */
    protected Map<String, Object> params = new HashMap<>();
    protected IFormView parentView;
    protected ExportWriterFormat formator;
    /**
     * 分录名称到其在行中的位置，startIndex 为该分录第一个字段所在列
     */
    protected Map<String, Map<String, Integer>> entryIndexMap = new HashMap<>();
    private IFormView view;

    /**
     * 宿主打开对话框时绑定视图，读取参数、父视图与分录格式
     * @param view 对话框视图
     */
    public void setView(IFormView view) {
        this.view = view;
        this.params = view.getParams();
        this.parentView = view.getParentView();
        this.formator = loadExportFormat();
        // 行中只有本分录的字段，按格式的顺序排列
        Map<String, Integer> index = new HashMap<>();
        index.put("startIndex", 0);
        // Keyed by the format's name. checkEntryIsNull looks up this map, so passing any other
        // entry name throws NullPointerException.
        entryIndexMap.put(formator.name, index);
    }

    /**
     * @return 对话框处理的分录格式
     */
    public abstract ExportWriterFormat loadExportFormat();

    public IFormView getView() {
        return view;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public String getEntityNumber() {
        return (String) params.get("entityNumber");
    }

    public String getEntryKey() {
        return (String) params.get("entryKey");
    }

    /**
     * @return 列标识到单元格值
     */
    public Map<String, Object> getDataMap(JSONArray row) {
        Map<String, Object> dataMap = new LinkedHashMap<>();
        for (int i = 0; i < row.size(); i++) {
            JSONObject cell = row.getJSONObject(i);
            // If two cells share a columnKey, the later value overwrites the earlier, while
            // LinkedHashMap keeps the key at its first position in row order.
            dataMap.put(cell.getString("columnKey"), cell.get("cellValue"));
        }
        return dataMap;
    }

    /**
     * @return 该分录的单元格是否全为空
     */
    public boolean checkEntryIsNull(String entryName, JSONArray row) {
        // Returns false at the first non-blank cell from startIndex on; a row with no cells there
        // returns true.
        for (int i = entryIndexMap.get(entryName).get("startIndex"); i < row.size(); i++) {
            if (StringUtils.isNotBlank(row.getJSONObject(i).get("cellValue"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将行中各值赋给目标对象，类型不符的值记入 errorMsg
     * @return 第一个出错单元格在行中的位置（从1计），无错时为0
     */
    public int checkData(DynamicObject target, ExportWriterFormat format, int startIndex, JSONArray row, JSONArray errorMsg,
                         Map<String, Object> dataMap, JSONArray rows) {
        int errorPosition = 0;
        for (int i = startIndex; i < row.size(); i++) {
            JSONObject cell = row.getJSONObject(i);
            String columnKey = cell.getString("columnKey");
            // Cells whose key is not a field of this format are ignored.
            if (!format.fields.contains(columnKey)) {
                continue;
            }
            try {
                // The value comes from dataMap by key, not from this cell, so with duplicate keys
                // the last cell's value is used.
                target.set(columnKey, dataMap.get(columnKey));
            } catch (ConversionException e) {
                errorMsg.add(String.format(ResManager.loadKDString("“%1$s”的值“%2$s”类型不符", "CommonImportAndExport_0", "pmgt-pmbs-common"),
                        cell.getString("columnName"), dataMap.get(columnKey)));
                // Each failing cell adds a message, but only the first failure's position is kept.
                // For example, failures at indexes 2 and 5 return 3.
                errorPosition = errorPosition == 0 ? i + 1 : errorPosition;
            }
        }
        return errorPosition;
    }

    /**
     * 按格式的字段填充新分录行
     * @return 读过这些字段后的列位置
     */
    public int createEntrysData(DynamicObject entry, Long parentId, long entryId, int r, ExportWriterFormat format,
                                Map<String, Object> dataMap, DynamicObjectCollection entries) {
        entry.set("id", entryId);
        for (String field : format.fields) {
            // r advances once per field, so the result is r plus the field count: starting at 4
            // with three fields returns 7.
            entry.set(field, dataMap.get(field));
            r++;
        }
        return r;
    }
}
