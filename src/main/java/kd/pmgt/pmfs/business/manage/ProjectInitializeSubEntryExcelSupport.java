/*
 * Supports Excel template download, data export and import for the "subsplitentry" child rows kept
 * under each "splitentry" row of the parent view's model. loadExportFormat picks the child entry
 * format and trims its fields by mode, and the other methods use that format. checkOutExcelData
 * collects per-row errors. importExcelData replaces the child rows of one selected split row, and
 * exportData flattens the child rows of all split rows into one export. The template and data
 * modes are chosen by the isExportData flag in params, which both loadExportFormat and
 * genDataExportFileName read.
 */
package kd.pmgt.pmfs.business.manage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.export.ExportWriterFormat;
import kd.pmgt.pmbs.common.excel.CommonDataExporter;
import kd.pmgt.pmbs.common.excel.CommonImportAndExport;

public class ProjectInitializeSubEntryExcelSupport extends CommonImportAndExport {

	/**
	 * 导入导出，excel模板展示列和下载的结果数据列
	 */
	protected Map<String, List<String>> templateColumnMap = new HashMap<>();
	/**
	 * 导出结果数据列排除的列
	 */
	protected Map<String, List<String>> exportExcludeDataColumnMap = new HashMap<>();

	/**
	 * 初始化excel模板导出数据列
	 */
	public void initExcelColumn() {
        // 子分录模板列
        this.templateColumnMap.put("subsplitentry", Arrays.asList("subdate", "subcount", "subpercentage", "subwbsnumber","subwbsname","subremark"));
	}

    /**
     * 加载数据格式
     *
     * @return
     */
    public ExportWriterFormat loadExportFormat() {
        // Must run first so that templateColumnMap holds the column list that the template branch
        // below passes to retainAll.
        this.initExcelColumn();
        MetadataService metaService = ServiceFactory.getService(MetadataService.class);
        String formatJson = metaService.getExportWriter(getEntityNumber(), 0L, null, null);
        List<ExportWriterFormat> formats = JSONObject.parseArray(formatJson, ExportWriterFormat.class);
        ExportWriterFormat format = formats.get(0);
        ExportWriterFormat entryFormat = null;
        // 查询到子体
        ExportWriterFormat parentFormat =format.next.get(0);

        // Picks the child format whose name equals getEntryKey(); if none matches, null is
        // returned and no trimming happens.
        for (ExportWriterFormat child : parentFormat.next) {
            if (child.name.equals(getEntryKey())) {
                entryFormat = child;
                break;
            }
        }

        // A missing or false isExportData means template mode.
        boolean exportData = params.get("isExportData") != null && (boolean) params.get("isExportData");

        if (entryFormat != null) {
            if (exportData) {
                // In data mode, only the columns listed for this entry are dropped; nothing in
                // this class fills exportExcludeDataColumnMap, so all fields stay unless a
                // subclass adds entries.
                List<String> excludeCol = this.exportExcludeDataColumnMap.get(entryFormat.name);
                if (!CollectionUtils.isEmpty(excludeCol)) {
                    for (String column : excludeCol) {
                        entryFormat.fields.remove(column);
                    }
                }
            } else {
                List<String> columns = this.templateColumnMap.get(entryFormat.name);

                // In template mode, only subdate, subcount, subpercentage, subwbsnumber,
                // subwbsname and subremark remain.
                entryFormat.fields.retainAll(columns);
            }
        }
        return entryFormat;
    }

	/**
	 * 校验导入的数据
	 *
	 * @param subFormat
	 * @param data
	 */
    public boolean checkOutExcelData(ExportWriterFormat subFormat, JSONArray data, JSONArray errorData) {
        JSONArray column;
        Map<String, Object> dataMap;
        boolean hasError = false;
        int r = 0;
        // 获取分录实体
        DynamicObjectCollection entrysdt = this.getParentView().getModel().getEntryEntity("splitentry");
        DynamicObject entry=null;
        DynamicObject subEntry=null;
        // Each row is a JSONArray of cell objects; one errorColumn array is added to errorData per
        // row that fails.
        for (Object row : data) {
            column = (JSONArray) row;
            dataMap = getDataMap(column);
            JSONArray errorColumn = new JSONArray();
            JSONArray errorMsg = new JSONArray();
            JSONObject errorInfo = new JSONObject();
            errorInfo.put("columnKey", "errorinfo");
            errorInfo.put("columnName", ResManager.loadKDString("导入失败提示信息。", "ProjectInitializeSubEntryExcelSupport_5", "pmgt-pmfs-business"));

            // 创建目标实体
            entry=new DynamicObject(entrysdt.getDynamicObjectType());
            DynamicObjectCollection subEntrysdt=entry.getDynamicObjectCollection(subFormat.name);
            subEntry = new DynamicObject(subEntrysdt.getDynamicObjectType());
            // Blank rows are skipped without an error, matching the skip in importExcelData.
            if(this.checkEntryIsNull( subFormat.name,column)) {
                // 跳过空行：表示列表里会有子体空行。
                continue;
            }

            r = checkData(subEntry,subFormat, entryIndexMap.get(subFormat.name).get("startIndex"), column, errorMsg, dataMap, data);
            if(!errorMsg.isEmpty()) {
                // r is used as a 1-based position, so the error is pinned to the cell at index
                // r-1.
                errorInfo.put("columnNumber", ((JSONObject) column.get(r - 1)).get("columnNumber"));
                errorInfo.put("cellValue",String.format(ResManager.loadKDString("数据有误：%s。", "ProjectInitializeSubEntryExcelSupport_1", "pmgt-pmfs-business"),errorMsg));
                hasError = true;
                // The error info goes in front of this row's error list.
                errorColumn.add(0, errorInfo);
                errorData.add(errorColumn);
            }
        }
        return hasError;
    }

    /**
     * 导入数据至当前行的子分录
     *
     * @param subFormat
     * @param data
     */
    public DynamicObjectCollection importExcelData(ExportWriterFormat subFormat, JSONArray data, String appId) {

        ORM orm = ORM.create();
        int r = 0;

        Long parentid = (Long)getParentView().getModel().getDataEntity().getPkValue();

        // 获取分录实体
        DynamicObjectCollection entrys = parentView.getModel().getEntryEntity("splitentry");
        // Import needs at least one split row to attach the child rows to.
        if(entrys.isEmpty()){
            throw new KDBizException(ResManager.loadKDString("请先录入项目拆分设置。", "ProjectInitializeSubEntryExcelSupport_4", "pmgt-pmfs-business"));
        }
        // 获取当前行
        Object curRows = params.get("curListRow");
        // curListRow is parsed as a zero-based index into the split rows, e.g. "2" selects the
        // third row.
        DynamicObject entry =entrys.get(Integer.parseInt(String.valueOf(curRows)));
        DynamicObjectCollection subEntrys=entry.getDynamicObjectCollection(subFormat.name);
        // Existing child rows are cleared, so an import replaces rather than appends.
        subEntrys.clear();
        // One id is generated per data row, blank rows included, so entryIds[i] stays aligned with
        // data index i.
        long[] entryIds = orm.genLongIds(subEntrys.getDynamicObjectType(), data.size());
        for (int i = 0; i < data.size(); i++) {
            JSONArray column = JSONArray.parseArray(data.get(i).toString());
            if (this.checkEntryIsNull(subFormat.name, column)) {
                // 跳过空行，与导入校验一致。
                continue;
            }
            Map<String, Object> dataMap = getDataMap(column);
            entry = new DynamicObject(subEntrys.getDynamicObjectType());
            r = createEntrysData(entry, parentid, entryIds[i], r, subFormat, dataMap, subEntrys);
            // r is reset so each row's createEntrysData call starts from position 0.
            r = 0;
            subEntrys.add(entry);
        }
		return subEntrys;
	}

    /**
     * 生成导出文件名
     *
     * @param now
     * @return
     */
    public String genDataExportFileName(LocalDate now) {
        String fileName;
        boolean exportData = params.get("isExportData") != null && (boolean) params.get("isExportData");

        if (exportData) {
            fileName = ResManager.loadKDString("导出数据_", "ProjectInitializeSubEntryExcelSupport_2", "pmgt-pmfs-business");
        } else {
            fileName = ResManager.loadKDString("数据模板_", "ProjectInitializeSubEntryExcelSupport_3", "pmgt-pmfs-business");
        }


        fileName = fileName + formator.displayName;

        // Appends month and day as two digits each; for example, March 5 gives "_0305", giving a
        // name like the template prefix, the display name, then "_0305".
        fileName = fileName + String.format("_%02d%02d", now.getMonthValue(), now.getDayOfMonth());

        // Strips ASCII and full-width punctuation, spaces and newlines so the result is usable as
        // a file name.
        fileName = fileName.replaceAll("[\n`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]", "").replaceAll(" ", "_");
        return fileName;
    }

    /**
     * 导出数据
     *
     * @param exporter
     * @param formats
     */
    public void exportData(CommonDataExporter exporter, List<ExportWriterFormat> formats) {
        DynamicObjectCollection entrys = this.getParentView().getModel().getEntryEntity("splitentry");
        DynamicObjectCollection allSubEntrys = new DynamicObjectCollection();
        // Child rows of every split row are gathered in split-row order into one collection, so
        // the export holds no split-row grouping.
        if(entrys.size()>0){
            DynamicObjectCollection subEntrys=null;
            for (DynamicObject entry : entrys) {
                subEntrys= entry.getDynamicObjectCollection("subsplitentry");
                for (DynamicObject subEntry : subEntrys) {
                    allSubEntrys.add(subEntry);
                }
            }
        }
        exporter.exportData(allSubEntrys, formats, params);
    }
}
