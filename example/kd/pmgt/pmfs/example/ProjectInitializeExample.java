/*
 * Runs the split-settings flow from the command line. It first stores a project and a measure
 * unit, then builds a saved version-1 split bill for that project inside a form view. The bill's
 * split entries are filled from a JSON file of import rows, and the bill is stored and synced to
 * the project's WBS records. The WBS records of the project are then printed as a tab-separated
 * table. Last, the entries are exported to a workbook and the path of the downloaded file is
 * printed. The bill is saved before the sync, and the sync runs before the WBS query.
 */
package kd.pmgt.pmfs.example;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmfs.business.helper.ProjectInitializeHelper;

/**
 * @Description 示例：扮演宿主，打开项目拆分设置，从 JSON 行文件引入拆分分录，保存并同步到项目WBS，再引出为 Excel
 */
public class ProjectInitializeExample {

    public static void main(String[] args) throws IOException {
        DynamicObject project = new DynamicObject(EntityMetadataCache.getDataEntityType("pmbs_project"));
        project.set("number", "P001");
        project.set("name", "示例项目");
        DynamicObject unit = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_measureunits"));
        unit.set("number", "m");
        unit.set("name", "米");
        // Both records are stored first, so the bill refers to a stored project and the WBS query
        // below can filter on the project's primary key.
        SaveServiceHelper.save(new DynamicObject[]{project, unit});

        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("pmfs_projectinitialize"));
        bill.set("project", project);
        bill.set("billstatus", StatusEnum.SAVED.getValue());
        bill.set("version", 1);
        // Import and export go through a view. Building it on a DataModel of bill means entries
        // added through the model land in bill, which is saved next.
        FormView view = new FormView(new DataModel(bill), null, new HashMap<>());
        ProjectInitializeHelper helper = ProjectInitializeHelper.getInstance();
        // args[0] must name a UTF-8 file holding a JSON array of rows, each an array of cells with
        // columnKey, columnName and cellValue. Without an argument this line throws
        // ArrayIndexOutOfBoundsException.
        JSONArray rows = JSONArray.parseArray(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        // Import failures arrive as one KDBizException listing all bad rows; the message is
        // printed and the process exits with status 1 before the bill is saved.
        try {
            helper.importTask2ModelEntry(view.getModel(), view, rows);
        } catch (KDBizException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // Creates or updates the WBS records from the saved bill's split entries.
        helper.syncProInitEntry2WBS(bill);

        System.out.println("number\tname\tlongnumber\tparent\tenable");
        QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
        // Loads only the listed fields, for WBS records of this project. A root WBS has no parent
        // and prints a dash in that column.
        for (DynamicObject wbs : BusinessDataServiceHelper.load("pmbs_wbs", "number,name,longnumber,parent,enable", new QFilter[]{projectFilter})) {
            DynamicObject parent = wbs.getDynamicObject("parent");
            System.out.println(String.join("\t", wbs.getString("number"), wbs.getString("name"), wbs.getString("longnumber"),
                    parent == null ? "-" : parent.getString("number"), wbs.getString("enable")));
        }
        // The workbook is handed to the view as a download, and the file behind it is then
        // printed.
        helper.exportModelEntry2Task(view, bill);
        System.out.println(view.getDownloadFile().getAbsolutePath());
    }
}
