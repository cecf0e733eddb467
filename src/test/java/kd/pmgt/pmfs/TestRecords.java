package kd.pmgt.pmfs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Records, rows and workbooks that the tests make and read.
 */
public final class TestRecords {

    public static DynamicObject record(String entityNumber, Object... keyValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return record;
    }

    public static DynamicObject stored(String entityNumber, Object... keyValues) {
        DynamicObject record = record(entityNumber, keyValues);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Stores an executive project split settings bill, a revision of the source bill when one is
     * given.
     */
    public static DynamicObject bill(DynamicObject project, StatusEnum status, int version, DynamicObject source) {
        return stored("pmfs_projectinitialize", "project", project, "billstatus", status.getValue(), "version", version,
                "executiveversion", true, "resourceprojectinitid", source == null ? 0L : source.getPkValue());
    }

    /**
     * Adds a split entry with a new id, under the parent entry when one is given.
     */
    public static DynamicObject splitEntry(DynamicObject bill, String number, String name, DynamicObject parent) {
        DynamicObject entry = bill.getDynamicObjectCollection("splitentry").addNew();
        entry.set("id", ORM.create().genLongId(entry.getDynamicObjectType()));
        entry.set("splitentry_wbsnumber", number);
        entry.set("splitentry_wbsname", new LocaleString(name));
        entry.set("pid", parent == null ? 0L : parent.getPkValue());
        return entry;
    }

    /**
     * One import row of {columnKey, columnName, cellValue}, from key, name, value triples.
     */
    public static JSONArray row(Object... cells) {
        JSONArray row = new JSONArray();
        for (int i = 0; i < cells.length; i += 3) {
            JSONObject cell = new JSONObject();
            cell.put("columnKey", cells[i]);
            cell.put("columnName", cells[i + 1]);
            cell.put("cellValue", cells[i + 2]);
            row.add(cell);
        }
        return row;
    }

    /**
     * @return the first sheet of the last workbook the view handed to the user
     */
    public static Sheet downloadedSheet(FormView view) throws IOException {
        return WorkbookFactory.create(view.getDownloadFile()).getSheetAt(0);
    }

    public static String text(Sheet sheet, int row, int column) {
        return sheet.getRow(row).getCell(column).getStringCellValue();
    }
}
