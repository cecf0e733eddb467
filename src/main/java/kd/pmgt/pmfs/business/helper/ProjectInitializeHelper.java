/*
 * Turns a project split setting, whose rows sit in the "splitentry" collection, into the project's
 * WBS records, and also handles version rollback, reference checks and Excel import and export of
 * those rows. On sync, each split entry is matched to a stored WBS by findDbWbs, then copied into
 * a full WBS object by fillNewWbs, then given a dotted longnumber through its parent chain by
 * getLongNumber, and finally saved, while stored enabled WBS missing from the batch are disabled.
 * checkSyncProInitEntry2WBSResult runs the same path without saving and returns the WBS it would
 * disable that are still referenced. Import turns JSON rows into entries through handleCellValue,
 * gathers errors for every row and links parents by WBS name. Export writes one JSON object per
 * entry in COLUMNKEY order. Callers reach the helper through the shared instance from getInstance.
 */
package kd.pmgt.pmfs.business.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.projectinitialize.WBSTypeEnum;
import kd.pmgt.pmfs.common.enums.TimeTypeEnum;
import kd.pmgt.pmfs.common.utils.PmfsExcelUtil;
import kd.pmgt.pmfs.common.utils.vo.ExcelPropertiesVO;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @Description 项目拆分设置表处理通用类
 */
public class ProjectInitializeHelper {

    private static final Log logger = LogFactory.getLog(ProjectInitializeHelper.class);

    /**
     * Excel column keys in sheet order. Each position pairs with the header text at the same index
     * in getHeaderArray and with the column index used in getExcelProperties, so all three must
     * change together. The "pid" column holds the parent's WBS name, not its id.
     */
    public static final String[] COLUMNKEY = {"splitentry_wbsnumber", "splitentry_wbsname", "splitentry_type", "splitentry_milestone",
            "splitentry_planstarttime", "splitentry_planendtime", "splitentry_qty", "splitentry_unit",
            "splitentry_price", "splitentry_remark", "splitentry_schedule", "splitentry_completeamt", "pid"};
    /**
     * Eagerly created shared instance. The class has no instance fields, so every caller of
     * getInstance shares no per-call state through it.
     */
    private static ProjectInitializeHelper projectInitializeHelper = new ProjectInitializeHelper();

    public static ProjectInitializeHelper getInstance() {
        return projectInitializeHelper;
    }

    /**
     * Localized workbook name handed to PmfsExcelUtil on export.
     */
    public String getFileName() {
        return ResManager.loadKDString("项目拆分设置", "ProjectInitializeHelper_0", "pmgt-pmfs-business");
    }

    /**
     * Localized sheet name handed to PmfsExcelUtil on export.
     */
    public String getSheetName() {
        return ResManager.loadKDString("项目拆分设置列表", "ProjectInitializeHelper_1", "pmgt-pmfs-business");
    }

    /**
     * Thirteen localized headers, one per COLUMNKEY entry and in the same order. The WBS number
     * and name texts reuse the resource keys that exportModelEntry2Task passes as its must-fill
     * list, so those two headers and the required-column names stay equal.
     */
    public String[] getHeaderArray() {
        return new String[]{
                ResManager.loadKDString("WBS编码", "ProjectInitializeHelper_2", "pmgt-pmfs-business"),
                ResManager.loadKDString("WBS名称", "ProjectInitializeHelper_3", "pmgt-pmfs-business"),
                ResManager.loadKDString("类型", "ProjectInitializeHelper_4", "pmgt-pmfs-business"),
                ResManager.loadKDString("里程碑", "ProjectInitializeHelper_5", "pmgt-pmfs-business"),
                ResManager.loadKDString("计划开始时间", "ProjectInitializeHelper_6", "pmgt-pmfs-business"),
                ResManager.loadKDString("计划完成时间", "ProjectInitializeHelper_7", "pmgt-pmfs-business"),
                ResManager.loadKDString("数量", "ProjectInitializeHelper_8", "pmgt-pmfs-business"),
                ResManager.loadKDString("单位", "ProjectInitializeHelper_9", "pmgt-pmfs-business"),
                ResManager.loadKDString("单价", "ProjectInitializeHelper_10", "pmgt-pmfs-business"),
                ResManager.loadKDString("备注", "ProjectInitializeHelper_11", "pmgt-pmfs-business"),
                ResManager.loadKDString("已完成进度（%）", "ProjectInitializeHelper_22", "pmgt-pmfs-business"),
                ResManager.loadKDString("已完成金额", "ProjectInitializeHelper_23", "pmgt-pmfs-business"),
                ResManager.loadKDString("上级", "ProjectInitializeHelper_12", "pmgt-pmfs-business")
        };
    }

    /**
     * Localized "yes" word. On import, a milestone cell is treated as set only when it equals this
     * text exactly, which is also the text export writes and the dropdown offers.
     */
    private String getYesAlias() {
        return ResManager.loadKDString("是", "ProjectInitializeHelper_13", "pmgt-pmfs-business");
    }

    /**
     * 同步最新拆分项目信息到项目WBS分解
     * @param model 项目拆分设置数据
     */
    public void syncProInitEntry2WBS(DynamicObject model) {
        // Builds one WBS per split entry, in entry order, then rewrites longnumbers, disables
        // stored WBS that dropped out, and saves. The model must carry its project, org, creator
        // and other fields that fillNewWbs copies, so a partially loaded document is not enough.
        DynamicObjectCollection splitEntryCollection = model.getDynamicObjectCollection("splitentry");

        // With a project id of 0 the database list stays empty, and each entry can then be matched
        // only by findDbWbs's fallback lookup on the entry's own id.
        long projectId = Long.parseLong(model.getDynamicObject("project").getPkValue().toString());
        DynamicObject[] dbWbsCollection = new DynamicObject[0];
        if (projectId != 0) {
            QFilter projectFilter = new QFilter("project", "=", projectId);
            // Only id, masterid and enable are loaded. That is enough for matching on masterid and
            // for disabling, and fillNewWbs reloads the full record when it needs one.
            dbWbsCollection = BusinessDataServiceHelper.load("pmbs_wbs", String.join(",", "id", "masterid", "enable"), new QFilter[]{projectFilter});
        }
        DynamicObject[] newWbsCollection = new DynamicObject[splitEntryCollection.size()];
        // Maps each split entry id to its matched stored WBS, or to null when none is found.
        // findDbWbs fills it in entry order and fillNewWbs reads it to pick the parent, so only
        // entries earlier in the order are present when a child is built.
        Map<Long, DynamicObject> split2DbWbs = new HashMap<>(splitEntryCollection.size());
        for (int index = 0; index < splitEntryCollection.size(); ++index) {
            DynamicObject splitEntry = splitEntryCollection.get(index);
            DynamicObject dbWbs = findDbWbs(dbWbsCollection, splitEntry, split2DbWbs);
            DynamicObject newWbs = fillNewWbs(model, splitEntry, dbWbs, split2DbWbs);
            newWbsCollection[index] = newWbs;
        }

        // Keys the batch by WBS id for parent lookup. Collectors.toMap throws
        // IllegalStateException on a duplicate key, so two entries that resolve to the same stored
        // WBS stop the sync here, before anything is written.
        Map<Long, DynamicObject> dataMap = Arrays.stream(newWbsCollection).collect(Collectors.toMap(entry -> Long.parseLong(entry.getPkValue().toString()), entry -> entry));
        for (DynamicObject newWbs : newWbsCollection) {
            DynamicObject parent = newWbs.getDynamicObject("parent");
            if (parent != null) {
                long parentId = Long.parseLong(parent.getPkValue().toString());
                // Builds the parent's longnumber from its chain in this same batch, so the parent
                // must also be in the batch but may come after its children in the split entry
                // order. Example: parent number "01" gives longnumber "01", and a child numbered
                // "03" then gets "01.03".
                String parentLongNumber = getLongNumber(dataMap.get(parentId), dataMap);
                String currentLongNumber = String.format("%s.%s", parentLongNumber, newWbs.get("number"));
                newWbs.set("longnumber", currentLongNumber);
            } else {
                // A root's longnumber is just its own number.
                newWbs.set("longnumber", newWbs.get("number"));
            }
        }
        // 更新数据
        List<DynamicObject> dbWbsDeleteCollection = new ArrayList<>();
        // Each stored WBS is compared against every id in the batch. Stored WBS that are absent
        // and still enabled get enable 0, so they are disabled rather than deleted. WBS that are
        // already disabled are left untouched.
        for (DynamicObject dbWbs : dbWbsCollection) {
            boolean contain = Arrays.stream(newWbsCollection).anyMatch(newWbs -> Long.parseLong(newWbs.getPkValue().toString()) == Long.parseLong(dbWbs.getPkValue().toString()));
            if (!contain && dbWbs.getInt("enable") == 1) {
                dbWbs.set("enable", 0);
                dbWbsDeleteCollection.add(dbWbs);
            }
        }
        dbWbsDeleteCollection = dbWbsDeleteCollection.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(dbWbsDeleteCollection)) {
            // The disabled records are updated first, then the whole batch is saved. The batch
            // includes reloaded stored WBS and newly built ones alike, and every one of them is
            // set to enabled by fillNewWbs.
            SaveServiceHelper.update(dbWbsDeleteCollection.toArray(new DynamicObject[0]));
        }
        SaveServiceHelper.save(newWbsCollection);

    }


    /**
     * 检查同步到项目WBS分解时将被禁用的WBS中已被引用的部分
     * @param model 项目拆分设置数据
     * @return List<DynamicObject> 将被禁用且已被引用的 WBS 集合
     */
    public List<DynamicObject> checkSyncProInitEntry2WBSResult(DynamicObject model) {
        // Repeats the matching, parent and longnumber steps of syncProInitEntry2WBS, so the two
        // methods must stay in step or this check will predict a different set of disabled WBS.
        // Nothing is saved here. The enable flags change only on the loaded objects.
        List<DynamicObject> result = new ArrayList<>();
        DynamicObjectCollection splitEntryCollection = model.getDynamicObjectCollection("splitentry");

        long projectId = Long.parseLong(model.getDynamicObject("project").getPkValue().toString());
        DynamicObject[] dbWbsCollection = new DynamicObject[0];
        if (projectId != 0) {
            QFilter projectFilter = new QFilter("project", "=", projectId);
            dbWbsCollection = BusinessDataServiceHelper.load("pmbs_wbs", String.join(",", "id", "masterid", "enable"), new QFilter[]{projectFilter});
        }
        DynamicObject[] newWbsCollection = new DynamicObject[splitEntryCollection.size()];
        Map<Long, DynamicObject> split2DbWbs = new HashMap<>(splitEntryCollection.size());
        for (int index = 0; index < splitEntryCollection.size(); ++index) {
            DynamicObject splitEntry = splitEntryCollection.get(index);
            DynamicObject dbWbs = findDbWbs(dbWbsCollection, splitEntry, split2DbWbs);
            DynamicObject newWbs = fillNewWbs(model, splitEntry, dbWbs, split2DbWbs);
            newWbsCollection[index] = newWbs;
        }

        Map<Long, DynamicObject> dataMap = Arrays.stream(newWbsCollection).collect(Collectors.toMap(entry -> Long.parseLong(entry.getPkValue().toString()), entry -> entry));
        for (DynamicObject newWbs : newWbsCollection) {
            DynamicObject parent = newWbs.getDynamicObject("parent");
            if (parent != null) {
                long parentId = Long.parseLong(parent.getPkValue().toString());
                String parentLongNumber = getLongNumber(dataMap.get(parentId), dataMap);
                String currentLongNumber = String.format("%s.%s", parentLongNumber, newWbs.get("number"));
                newWbs.set("longnumber", currentLongNumber);
            } else {
                newWbs.set("longnumber", newWbs.get("number"));
            }
        }
        // 更新数据
        List<DynamicObject> dbWbsDeleteCollection = new ArrayList<>();
        for (int i=0; i<dbWbsCollection.length; i++) {
            DynamicObject dbWbs = dbWbsCollection[i];
            boolean contain = Arrays.stream(newWbsCollection).anyMatch(newWbs -> Long.parseLong(newWbs.getPkValue().toString()) == Long.parseLong(dbWbs.getPkValue().toString()));
            if (!contain && dbWbs.getInt("enable") == 1) {
                // This change is made in memory only, and it just marks the candidate. The loaded
                // object is never written back.
                dbWbs.set("enable", 0);
                dbWbsDeleteCollection.add(dbWbs);
            }
        }
        dbWbsDeleteCollection = dbWbsDeleteCollection.stream().filter(Objects::nonNull).collect(Collectors.toList());

        for (DynamicObject wbs : dbWbsDeleteCollection) {
            // Each candidate runs its own reference check through checkWBSIsRefenced(Long). The
            // result holds only the candidates that other documents of the checked types refer to.
            if (projectInitializeHelper.checkWBSIsRefenced((Long) wbs.getPkValue())) {
                result.add(wbs);
            }
        }

        return result;
    }

    /**
     * 按上级链计算WBS长编码
     */
    private String getLongNumber(DynamicObject wbs, Map<Long, DynamicObject> dataMap) {
        // Recurses up the parent links and joins the numbers with dots. For example, numbers "01",
        // "02" and "05" from root to leaf give "01.02.05". Every ancestor's id must be a key in
        // dataMap.
        DynamicObject parent = wbs.getDynamicObject("parent");
        if (parent == null) {
            return wbs.getString("number");
        }
        return String.format("%s.%s", getLongNumber(dataMap.get(Long.parseLong(parent.getPkValue().toString())), dataMap), wbs.get("number"));
    }

    @NotNull
    private DynamicObject fillNewWbs(DynamicObject model, DynamicObject splitEntry, DynamicObject dbWbs, Map<Long, DynamicObject> split2DbWbs) {
        // A blank WBS of the pmbs_wbs type is used only when no stored WBS was matched.
        DynamicObjectType dynamicObjectType = EntityMetadataCache.getDataEntityType("pmbs_wbs");
        DynamicObject newWbs = new DynamicObject(dynamicObjectType);
        Date now = new Date();
        if (dbWbs != null) {
            // The passed WBS carries only id, masterid and enable, so the full record is reloaded
            // before its fields are overwritten. Its existing id, masterid and createtime are kept.
            newWbs = BusinessDataServiceHelper.loadSingle(dbWbs.getPkValue(), "pmbs_wbs");
        } else {
            // A new WBS takes the entry id as its id, masterid and resourcewbsid. Because
            // findDbWbs matches an entry's resourcewbsid against a stored masterid, an entry whose
            // resourcewbsid equals its own id is matched again to this WBS on a later sync.
            newWbs.set("id", splitEntry.getPkValue());
            newWbs.set("masterid", splitEntry.getPkValue());
            newWbs.set("resourcewbsid", splitEntry.getPkValue());
            newWbs.set("createtime", now);
        }
        // The fields from here on are set on both paths, so a stored WBS is refreshed from the
        // current entry and the model.
        newWbs.set("modifytime", now);
        newWbs.set("project", model.get("project"));
        newWbs.set("projectinitializeid", model.getPkValue());
        newWbs.set("org", model.get("org"));
        newWbs.set("createorg", model.get("org"));
        newWbs.set("useorg", model.get("org"));
        newWbs.set("creator", model.get("creator"));
        newWbs.set("modifier", model.get("modifier"));
        // Always enabled and in checked status. This re-enables a stored WBS that an earlier sync
        // had disabled once its entry appears again.
        newWbs.set("enable", EnableEnum.ENABLE.getValue());
        newWbs.set("status", StatusEnum.CHECKED.getValue());
        newWbs.set("number", splitEntry.get("splitentry_wbsnumber"));
        newWbs.set("name", splitEntry.get("splitentry_wbsname"));
        newWbs.set("remark", splitEntry.get("splitentry_remark"));
        newWbs.set("type", splitEntry.get("splitentry_type"));
        newWbs.set("milestone", splitEntry.get("splitentry_milestone"));
        newWbs.set("planstarttime", splitEntry.get("splitentry_planstarttime"));
        newWbs.set("planendtime", splitEntry.get("splitentry_planendtime"));
        newWbs.set("qty", splitEntry.get("splitentry_qty"));
        newWbs.set("unit", splitEntry.get("splitentry_unit"));
        newWbs.set("price", splitEntry.get("splitentry_price"));
        newWbs.set("amount", splitEntry.get("splitentry_amount"));
        newWbs.set("schedule", splitEntry.get("splitentry_schedule"));
        newWbs.set("completeamt", splitEntry.get("splitentry_completeamt"));
        // Tree level, leaf flag and row sequence are copied from the entry's tree fields. The
        // sequence becomes the WBS order.
        newWbs.set("level", splitEntry.get("level"));
        newWbs.set("isleaf", splitEntry.get("isleaf"));
        newWbs.set("order", splitEntry.get("seq"));
        newWbs.set("projectstatus", splitEntry.get("splitentry_projectstatus"));
        DynamicObjectCollection splitEntryCollection = model.getDynamicObjectCollection("splitentry");
        Object parentId = splitEntry.get("pid");
        // The parent is cleared first, so a reloaded WBS whose entry now has no parent becomes a
        // root and does not keep its old parent.
        newWbs.set("parent", null);
        if (parentId != null && Long.parseLong(parentId.toString()) != 0) {
            // A stored WBS matched to the parent entry is preferred. Otherwise the parent split
            // entry row itself is used as the parent, and its id equals the id that fillNewWbs
            // gives the parent's new WBS. dataMap can then find it when longnumbers are built.
            DynamicObject parentWbs = split2DbWbs.get(Long.parseLong(parentId.toString()));
            if (parentWbs != null) {
                newWbs.set("parent", parentWbs);
            } else {
                DynamicObject newParent = splitEntryCollection.stream()
                        .filter(entry -> StringUtils.equals(entry.getPkValue().toString(), parentId.toString()))
                        .findFirst()
                        .orElse(null);
                // A pid that names no entry in the collection leaves this WBS as a root.
                if (newParent != null) {
                    newWbs.set("parent", newParent);
                }
            }
        }
        return newWbs;
    }

    @Nullable
    private DynamicObject findDbWbs(DynamicObject[] dbWbsList, DynamicObject splitEntry, Map<Long, DynamicObject> split2DbWbs) {
        // The first pass looks only at the project's loaded WBS. It matches the entry's
        // resourcewbsid to a stored masterid, and the first match wins.
        DynamicObject wbs = Arrays.stream(dbWbsList)
                .filter(dbWbs -> splitEntry.getLong("resourcewbsid") == dbWbs.getLong("masterid"))
                .findFirst()
                .orElse(null);
        if (wbs == null) {
            // The fallback queries a WBS whose id equals the entry id, without the project filter.
            // Only the id is checked for existence before the full record is loaded.
            DynamicObject[] ids = BusinessDataServiceHelper.load("pmbs_wbs", "id", new QFilter[]{new QFilter("id", "=", splitEntry.getPkValue())});
            if (ids.length > 0) {
                DynamicObject originalWbs = BusinessDataServiceHelper.loadSingle(splitEntry.getPkValue(), "pmbs_wbs");
                if (originalWbs != null) {
                    wbs = originalWbs;
                }
            }
        }
        // The entry id is recorded even when no WBS was found. A null value then makes fillNewWbs
        // fall back to the split entry row when this entry is a parent.
        split2DbWbs.put(Long.parseLong(splitEntry.getPkValue().toString()), wbs);
        // Logs the whole entry and the matched WBS at info level for each entry.
        logger.info(String.format("splitEntry#info: %s , findDbWbs#wbs#info: %s", splitEntry, wbs));
        return wbs;
    }

    public void updateOldModelData(DynamicObject model, boolean enabled) {
        // A resourceprojectinitid of 0 marks a first version with nothing before it, so no change
        // is made.
        Long resourceProjectInitID = model.getLong("resourceprojectinitid");
        if (0L == resourceProjectInitID) {
            return;
        }
        int version = model.getInt("version");
        // Selects version - 1 among the documents that share the source id, plus the source
        // document itself. It then sets that document's executiveversion flag to the given value.
        QFilter filter = new QFilter("resourceprojectinitid", "=", resourceProjectInitID).or("id", "=", resourceProjectInitID).and("version", "=", version - 1);
        DynamicObject previousVersionModel = BusinessDataServiceHelper.loadSingle("pmfs_projectinitialize",
                getSelectProperties(), new QFilter[]{filter});
        previousVersionModel.set("executiveversion", enabled);
        SaveServiceHelper.update(previousVersionModel);
    }

    /**
     * 恢复到之前的一个版本
     * @param model 当前启用版本的项目拆分设置
     * @param enabled 启用版本值
     */
    public void backOffLastVersion(DynamicObject model, boolean enabled) {
        // Rolls back by flagging the previous version as executive and clearing out the project's
        // WBS. For a first version the WBS are deleted. For later versions they are rebuilt from
        // the previous version by a sync.
        Long resourceProjectInitID = model.getLong("resourceprojectinitid");
        int version = model.getInt("version");
        QFilter filter;
        // For a first version the filter matches the model itself; otherwise it matches version - 1
        // among the records tied to the same source id, the source itself included.
        if (resourceProjectInitID == 0L) {
            filter = new QFilter("id", "=", model.getPkValue()).and("version", "=", version);
        } else {
            filter = new QFilter("resourceprojectinitid", "=", resourceProjectInitID).or("id", "=", resourceProjectInitID).and("version", "=", version - 1);
        }
        // 修改上一个版本
        DynamicObject previousVersionModel = BusinessDataServiceHelper.loadSingle("pmfs_projectinitialize", getSelectProperties(), new QFilter[]{filter});
        // The row found by the filter holds only the selected properties. It is reloaded in full
        // because syncProInitEntry2WBS needs the project, org, creator and other fields.
        previousVersionModel = BusinessDataServiceHelper.loadSingle(previousVersionModel.getPkValue(), "pmfs_projectinitialize");
        previousVersionModel.set("executiveversion", enabled);
        SaveServiceHelper.update(previousVersionModel);
        DynamicObject project = model.getDynamicObject("project");
        QFilter projectIdFilter = new QFilter("project", "=", project.getPkValue());
        // 查询项目下已有的WBS
        DynamicObject[] oldWbses = BusinessDataServiceHelper.load("pmbs_wbs", "enable", new QFilter[]{projectIdFilter});
        MainEntityType dt = MetadataServiceHelper.getDataEntityType("pmbs_wbs");
        for (DynamicObject wbs : oldWbses) {
            wbs.set("enable", 0);
        }
        // The disabled state is saved before the sync runs. When the sync then reloads the
        // project's WBS, each one has enable 0, so it disables none itself and re-enables only
        // those matched to the previous version's entries.
        if (version != 1) {
            SaveServiceHelper.update(oldWbses);
        } else {
            // Version 1 has no earlier version to rebuild from, so its WBS are deleted by primary
            // key through the entity metadata.
            DeleteServiceHelper.delete(dt, Arrays.stream(oldWbses).map(DataEntityBase::getPkValue).toArray());
        }
        // 将之前的版本同步到项目WBS分解表
        if (version != 1) {
            syncProInitEntry2WBS(previousVersionModel);
        }
    }


    public String getSelectProperties() {
        // These are the fields the version lookups read: the id, the executive flag, and the split
        // entry collection.
        return String.join(",", "id", "executiveversion", "splitentry");
    }


    /** --------------------------------------------------------------
     * Excel导入导出相关通用处理方法
     * --------------------------------------------------------------
     */
    public void importTask2ModelEntry(IDataModel dataModel, IFormView view, JSONArray jsonArray) {
        // Replaces all split entries with the rows in jsonArray. Each row is a JSON array of
        // column objects carrying columnKey, columnName and cellValue. Any error throws
        // KDBizException, but only after every row has been checked.
        DynamicObject model = dataModel.getDataEntity(true);
        DynamicObjectCollection splitEntry = model.getDynamicObjectCollection("splitentry");
        // Sub entries are cleared and their cache updated before the parent entries go. The
        // subsplitentry view is then refreshed so that no stale child rows stay shown or selected.
        for (DynamicObject entry : splitEntry) {
            DynamicObjectCollection subSplitEntrys = entry.getDynamicObjectCollection("subsplitentry");
            subSplitEntrys.clear();
            dataModel.updateEntryCache(subSplitEntrys);
        }
        //刷新下子分录视图，防止选中。
        view.updateView("subsplitentry");
        splitEntry.clear();

        // Groups entries by the text of their parent cell, which is a parent WBS name.
        // handleEntryParentRelation resolves these groups once all rows have ids.
        Map<String, DynamicObjectCollection> parentMap = new HashMap<>();
        StringBuilder errorMsg = new StringBuilder();
        for (int i = 0; i < jsonArray.size(); i++) {
            Object row = jsonArray.get(i);
            JSONArray rowData = JSONArray.parseArray(row.toString());
            DynamicObject entry = splitEntry.addNew();
            // Each row gets a newly generated id, which is also used as its resourcewbsid.
            // findDbWbs therefore matches imported rows by these new ids on the next sync.
            Long entryId = createID(entry.getDynamicObjectType());
            entry.set("id", entryId);
            entry.set("resourcewbsid", entryId);
            StringBuilder columnErrorMsg = new StringBuilder();
            Date planStartTime = null;
            Date planEndTime = null;
            for (Object column : rowData) {
                JSONObject columnData = JSONArray.parseObject(column.toString());
                String columnKey = columnData.getString("columnKey");
                String columnName = columnData.getString("columnName");
                // A missing cell becomes "". handleCellValue turns that into null for the date and
                // type columns, because "" fails the date parse and matches no type name.
                Object cellValue = Optional.ofNullable(columnData.get("cellValue")).orElse("");
                cellValue = handleCellValue(columnKey, cellValue);
                if ("splitentry_planstarttime".equals(columnKey)) {
                    planStartTime = (Date) cellValue;
                }
                if ("splitentry_planendtime".equals(columnKey)) {
                    planEndTime = (Date) cellValue;
                }
                // Only the WBS number and name are required. The message strips "*" from the
                // column title, and row i is reported as i + 4, so the first data row shows as row
                // 4.
                List<String> mustInputField = Lists.newArrayList("splitentry_wbsnumber", "splitentry_wbsname");
                if (mustInputField.contains(columnKey) && StringUtils.isBlank(cellValue)) {
                    String columnErrorMsgStr = String.format(ResManager.loadKDString("第%1$s行，%2$s未填写。", "ProjectInitializeHelper_30", "pmgt-pmfs-business"),
                            i + 4, String.format("\"%s\"", columnName.replace("*", "")));
                    columnErrorMsg.append(columnErrorMsgStr);
                    columnErrorMsg.append("\r\n");
                }
                if ("splitentry_wbsname".equals(columnKey)) {
                    String wbsName = (String) cellValue;
                    // The current row is already in the collection through addNew, but its name is
                    // not set yet, so it is not compared with itself. For example, with names A,
                    // B, A, the third row is flagged and reported as row 6.
                    if (splitEntry.size() > 1) {
                        List<String> wbsNames = splitEntry.stream().map(dyn -> dyn.getLocaleString("splitentry_wbsname").getLocaleValue())
                                .collect(Collectors.toList());
                        boolean hasName = wbsNames.contains(wbsName);
                        if (hasName) {
                            String columnErrorMsgStr = String.format(ResManager.loadKDString("第%s行，此行数据有误，WBS名称有重复，请录入非重复WBS名称。", "ProjectInitializeHelper_31", "pmgt-pmfs-business"),
                                    i + 4);
                            columnErrorMsg.append(columnErrorMsgStr);
                            columnErrorMsg.append("\r\n");
                        }
                    }
                }
                // The parent cell is never written to the entry. cellValue is never null here, so
                // rows with an empty parent cell are filed under the "" key. Blank names are
                // rejected, so that key matches no entry.
                if (null != cellValue && "pid".equals(columnKey)) {
                    DynamicObjectCollection col = new DynamicObjectCollection();
                    DynamicObjectCollection splitEntryCol = parentMap.get(cellValue.toString());
                    if (null != splitEntryCol) {
                        col = splitEntryCol;
                    }
                    col.add(entry);
                    parentMap.put(cellValue.toString(), col);
                    continue;
                }
                try {
                    // A ConversionException from setting a value is reported with the row and
                    // column title instead of stopping the import at once.
                    if ("splitentry_wbsname".equals(columnKey)) {
                        // 项目名称为多语言字段，在此需要特殊处理。
                        LocaleString localeString = new LocaleString((String) cellValue);
                        entry.set(columnKey, localeString);
                    } else {
                        entry.set(columnKey, cellValue);
                    }
                } catch (ConversionException e) {
                    String columnErrorMsgStr = String.format(ResManager.loadKDString("第%1$s行，%2$s字段数据类型不匹配，检查后修改。", "ProjectInitializeHelper_32", "pmgt-pmfs-business"),
                            i + 4, columnName);
                    columnErrorMsg.append(columnErrorMsgStr);
                    columnErrorMsg.append("\r\n");
                }
            }
            // Reports an error only when the start is strictly after the end. Equal times are
            // accepted, and a missing date skips the check.
            if (planStartTime != null && planEndTime != null && planStartTime.getTime() > planEndTime.getTime()){
                String columnErrorMsgStr = String.format(ResManager.loadKDString("第%s行，计划结束时间不能早于计划开始时间。", "ProjectInitializeHelper_33", "pmgt-pmfs-business"),
                        i + 4);
                columnErrorMsg.append(columnErrorMsgStr);
                columnErrorMsg.append("\r\n");
            }
            // Rows with errors still stay in the collection. The amount is computed only for
            // error-free rows, and any error anywhere makes the whole import throw below.
            if (StringUtils.isNotBlank(columnErrorMsg.toString())) {
                errorMsg.append(columnErrorMsg);
            } else {
                handleEntrySpecialData(entry);
            }
        }

        if (StringUtils.isNotBlank(errorMsg.toString())) {
            throw new KDBizException(errorMsg.toString());
        }

        // Parent links are set only once every row has passed. The cache is then updated, and the
        // grid is expanded and refreshed.
        handleEntryParentRelation(splitEntry, parentMap);
        dataModel.updateCache();

        EntryGrid entryGrid = view.getControl("splitentry");
        entryGrid.setCollapse(false);
        view.updateView("splitentry");
    }

    // 导出表格模板数据
    public void exportModelEntry2Task(IFormView view, DynamicObject model) {
        // Exports the entries in COLUMNKEY order with the localized headers, marks the WBS number
        // and name columns as required, adds the column tips, and writes one JSON object per
        // entry.
        DynamicObjectCollection splitEntry = model.getDynamicObjectCollection("splitentry");
        PmfsExcelUtil pmfsExcelUtil = new PmfsExcelUtil(COLUMNKEY, getFileName(), getSheetName(), getHeaderArray());
        pmfsExcelUtil.setMustFillColumn(Arrays.asList(ResManager.loadKDString("WBS编码", "ProjectInitializeHelper_2", "pmgt-pmfs-business"),
                ResManager.loadKDString("WBS名称", "ProjectInitializeHelper_3", "pmgt-pmfs-business")));
        pmfsExcelUtil.setTipVOList(getExcelProperties());
        JSONArray data = new JSONArray();
        for(DynamicObject entry : splitEntry){
            handleJsonData(model, entry, data);
        }
        pmfsExcelUtil.exportModel(view, data);
    }

    /**
     * 生成新的主键ID
     * @param dynamicObjectType 实体类型
     * @return 新ID
     */
    public Long createID(DynamicObjectType dynamicObjectType){
        // Generates a new long id for the given entity type through the ORM.
        return ORM.create().genLongId(dynamicObjectType);
    }

    /**
     * 校验wbs是否已被引用
     * @param pk wbs主键
     * @return 是否已被引用
     */
    public boolean checkWBSIsRefenced(Long pk) {
        // Adds the four entity types from getRefencedEntityType to the checked set, skips
        // references held by pmbs_wbs records themselves, and enables draft reference checking
        // before asking whether this WBS is referenced.
        BaseDataCheckRefrence checkReference = new BaseDataCheckRefrence();
        Set<String> checkRefEntityIds = checkReference.getCheckRefEntityIds();
        getRefencedEntityType(checkRefEntityIds);

        Set<String> ignoreRefEntityIds = checkReference.getIgnoreRefEntityIds();
        ignoreRefEntityIds.add("pmbs_wbs");

        checkReference.setDraftValidReference(true);
        BasedataEntityType basedataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType("pmbs_wbs");
        return checkReference.isRefrenced(basedataEntityType, pk);
    }

    public boolean checkWBSIsRefenced(List<Long> wbsPks) {
        // Stops at the first referenced id. An empty list gives false.
        return wbsPks.stream().anyMatch(this::checkWBSIsRefenced);
    }

    /**
     * 校验项目拆分设置是否被引用
     * @param projectInitializeObject 项目拆分动态对象
     */
    public boolean checkWBSIsRefenced(DynamicObject projectInitializeObject) {
        DynamicObjectCollection splitEntry = projectInitializeObject.getDynamicObjectCollection("splitentry");
        return splitEntry.stream().anyMatch(entry -> {
            // Uses resourcewbsid when set, else the entry id, matching the ids a sync gives to new
            // WBS. An empty entry collection, or an entry with no stored WBS, gives false.
            Long resourceWBSID = entry.getLong("resourcewbsid");
            QFilter filter;
            if (resourceWBSID != 0L){
                filter = new QFilter("id", "=", resourceWBSID);
            }else{
                filter = new QFilter("id", "=", entry.getPkValue());
            }
            DynamicObject wbs =  BusinessDataServiceHelper.loadSingle("pmbs_wbs", "id", new QFilter[]{filter});
            return wbs != null && checkWBSIsRefenced((Long) wbs.getPkValue());
        });
    }


    /**
     * 校验是否可以修订
     * @param pk 项目拆分设置id
     */
    public void checkCanRevise(Long pk) {
        // Only a document in checked status can be revised. The message names its current status
        // by the enum name.
        DynamicObject projectInitialize = BusinessDataServiceHelper.loadSingle(pk, "pmfs_projectinitialize");
        String billStatus = projectInitialize.getString("billstatus");
        // 校验
        if (!StatusEnum.CHECKED.getValue().equals(billStatus)) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("单据状态为%s，无法修订。", "ProjectInitializeHelper_34", "pmgt-pmfs-business"),
                    StatusEnum.getEnumByValue(billStatus).getName()));
        }
        DynamicObject project = projectInitialize.getDynamicObject("project");
        QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
        // 当前项目是否存在未审核更新的项目拆分
        QFilter statusFilter = new QFilter("billstatus", "!=", StatusEnum.CHECKED.getValue());
        if (QueryServiceHelper.exists("pmfs_projectinitialize", new QFilter[]{projectFilter, statusFilter})) {
            throw new KDBizException(ResManager.loadKDString("本项目存在尚未审核完毕的修订版本，不可重复修订。",
                    "ProjectInitializeHelper_36", "pmgt-pmfs-business"));
        }
    }


    /**
     * Excel 模板各列的单元格类型、列位置、提示信息及下拉选项设置。
     */
    public List<ExcelPropertiesVO> getExcelProperties() {
        // Each item gives a column key, two position numbers, a tip text and optional dropdown
        // choices. The third value equals the key's index in COLUMNKEY; for example, the unit is
        // 7. The type dropdown lists the four names that handleCellValue maps back to values, and
        // the milestone dropdown offers a blank or the yes word.
        return Arrays.asList(
                new ExcelPropertiesVO("splitentry_wbsnumber", 3, 0,
                        ResManager.loadKDString("文本", "ProjectInitializeHelper_15", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("splitentry_wbsname", 3, 1,
                        ResManager.loadKDString("文本", "ProjectInitializeHelper_15", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("splitentry_type", 3, 2, null, new String[]{
                        WBSTypeEnum.Branch_Project.getName(),
                        WBSTypeEnum.Divide_Project.getName(),
                        WBSTypeEnum.Single_Project.getName(),
                        WBSTypeEnum.Unit_Project.getName()
                }),
                new ExcelPropertiesVO("splitentry_milestone", 3, 3, null, new String[]{" ", ResManager.loadKDString("是", "ProjectInitializeHelper_13", "pmgt-pmfs-business")}),
                new ExcelPropertiesVO("splitentry_planstarttime", 3, 4,
                        ResManager.loadKDString("日期格式：yyyy/MM/dd HH:mm:ss", "ProjectInitializeHelper_16", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("splitentry_planendtime", 3, 5,
                        ResManager.loadKDString("日期格式：yyyy/MM/dd HH:mm:ss", "ProjectInitializeHelper_16", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("splitentry_unit", 3, 7,
                        ResManager.loadKDString("基础资料：支持录入单位名称", "ProjectInitializeHelper_17", "pmgt-pmfs-business"))
        );
    }


    /**
     * 导出：处理Json数据，用来展示在excel中。
     * 注意：导出的列数据，要和表格预设模板的列对应。
     * @param model 前端页面当前对象
     * @param entry 待导出的分录
     * @param datas 存放待写入excel的数据
     */
    protected void handleJsonData(DynamicObject model, DynamicObject entry, JSONArray datas) {
        // Writes one entry as a JSON object keyed by column key. Dates are formatted to the day or
        // to the second according to the model's time type, both in forms that handleCellValue can
        // parse back.
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat simpleDateFormat;
        String timeType = model.getString("timetype");
        if(TimeTypeEnum.FORMAT2DAY.getValue().equals(timeType)){
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        }else{
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        jsonObject.put("splitentry_wbsnumber", entry.get("splitentry_wbsnumber"));
        jsonObject.put("splitentry_wbsname", entry.get("splitentry_wbsname"));
        // An empty or missing type is left out of the object. A stored type value is exported as
        // its localized enum name.
        if (entry.getString("splitentry_type") != null && !entry.getString("splitentry_type").isEmpty()) {
            String type = WBSTypeEnum.getEnumByValue(entry.getString("splitentry_type")).getName();
            jsonObject.put("splitentry_type", type);
        }
        String mileStone = null;
        // The stored milestone code "YES" becomes the localized yes word. Any other value exports
        // as null.
        if ("YES".equals(entry.getString("splitentry_milestone"))) {
            mileStone = ResManager.loadKDString("是", "ProjectInitializeHelper_13", "pmgt-pmfs-business");
        }
        jsonObject.put("splitentry_milestone", mileStone);
        if (null != entry.getDate("splitentry_planstarttime")) {
            String planStartTime = simpleDateFormat.format(entry.getDate("splitentry_planstarttime"));
            jsonObject.put("splitentry_planstarttime", planStartTime);
        }
        if (null != entry.getDate("splitentry_planendtime")) {
            String planEndTime = simpleDateFormat.format(entry.getDate("splitentry_planendtime"));
            jsonObject.put("splitentry_planendtime", planEndTime);
        }
        DynamicObject measureUnit = entry.getDynamicObject("splitentry_unit");
        // The unit is exported by name. Import looks it up by number or name.
        jsonObject.put("splitentry_unit", (measureUnit != null ? measureUnit.get("name") : null));
        BigDecimal qty = entry.getBigDecimal("splitentry_qty");
        // 设置数量格式化之后属性
        jsonObject.put("splitentry_qty", qty.compareTo(BigDecimal.ZERO) == 0 ? 0 : qty.stripTrailingZeros().toPlainString());
        BigDecimal price = entry.getBigDecimal("splitentry_price");
        // 拼接币别符号
        String exportPrice;
        DynamicObject currency = model.getDynamicObject("currency");
        if (currency != null) {
            // The price is rounded half up to the currency's price precision and prefixed with its
            // sign. For example, 12.345 with precision 2 and sign "¥" gives "¥12.35". With no
            // currency, the raw value is written.
            price = price.setScale(currency.getInt("priceprecision"), BigDecimal.ROUND_HALF_UP);
            exportPrice = String.join("", currency.getString("sign"), String.valueOf(price));
        } else {
            exportPrice = String.valueOf(price);
        }
        jsonObject.put("splitentry_price", exportPrice);
        jsonObject.put("splitentry_remark", entry.get("splitentry_remark"));
        // 完成进度保留2位小数，不带百分号
        BigDecimal schedule = entry.getBigDecimal("splitentry_schedule");
        // The schedule is shown with two decimals and no percent sign. For example, 45.5 is
        // written as 45.50.
        jsonObject.put("splitentry_schedule", schedule.setScale(2));
        // 设置已完成金额精度
        String exportCompleteAmt;
        BigDecimal completeAmt = entry.getBigDecimal("splitentry_completeamt");
        if (currency != null) {
            // The completed amount uses the currency's amount precision and sign, in the same way
            // the price does.
            completeAmt = completeAmt.setScale(currency.getInt("amtprecision"), BigDecimal.ROUND_HALF_UP);
            exportCompleteAmt = String.join("", currency.getString("sign"), String.valueOf(completeAmt));
        } else {
            exportCompleteAmt = String.valueOf(completeAmt);
        }
        jsonObject.put("splitentry_completeamt", exportCompleteAmt);
        // The parent id is turned into the parent's WBS name by scanning all entries, since import
        // links parents by that name. The Long is unboxed, so ids are compared by value.
        if (entry.getLong("pid") != 0L) {
            DynamicObjectCollection splitEntry = model.getDynamicObjectCollection("splitentry");
            for(DynamicObject dy : splitEntry){
                if((Long) dy.getPkValue()==entry.getLong("pid")){
                    jsonObject.put("pid", dy.getString("splitentry_wbsname"));
                }
            }
        }
        datas.add(jsonObject);
    }


    /**
     * 导入校验通过后处理分录的特殊属性。
     * @param entry 待处理的实体
     */
    protected void handleEntrySpecialData(DynamicObject entry) {
        // amount = qty × price, with no rounding. For example, 2.5 × 4.00 gives 10.000.
        entry.set("splitentry_amount", entry.getBigDecimal("splitentry_qty").multiply(entry.getBigDecimal("splitentry_price")));     //设置金额
    }


    /**
     * 导入：将excel单元格值转换为分录字段值。
     * @param columnKey 列名
     * @param cellValue 单元格对应值
     */
    protected Object handleCellValue(String columnKey, Object cellValue) {
        // Converts a raw cell to the value stored on the entry. Keys without a case below, such as
        // qty and price, pass through unchanged.
        Object value = null;
        switch (columnKey) {
            case "splitentry_planstarttime":
            case "splitentry_planendtime":
                if (cellValue instanceof Date) {
                    value = cellValue;
                } else if (cellValue instanceof String) {
                    // The pattern is chosen by whether the text contains ":". Text with a time
                    // part must therefore carry the full date and time.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(cellValue.toString().contains(":") ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd");
                    try {
                        // Text in yyyy/MM/dd HH:mm:ss form, or yyyy/MM/dd as the day time type
                        // exports it, is parsed. Text that does not match gives null without an
                        // error.
                        value = simpleDateFormat.parse(cellValue.toString());
                    } catch (ParseException e) {
                        value = null;
                    }
                } else if (cellValue instanceof Long) {
                    // A Long is read as epoch milliseconds. Any other type gives null.
                    value = new Date((Long) cellValue);
                }
                break;
            case "splitentry_type":
                // Cells are matched against the localized type names used in the export and the
                // dropdown. Unknown text gives null without raising an error.
                if (WBSTypeEnum.Single_Project.getName().equals(cellValue.toString())) {
                    value = WBSTypeEnum.Single_Project.getValue();
                } else if (WBSTypeEnum.Unit_Project.getName().equals(cellValue.toString())) {
                    value = WBSTypeEnum.Unit_Project.getValue();
                } else if (WBSTypeEnum.Branch_Project.getName().equals(cellValue.toString())) {
                    value = WBSTypeEnum.Branch_Project.getValue();
                } else if (WBSTypeEnum.Divide_Project.getName().equals(cellValue.toString())) {
                    value = WBSTypeEnum.Divide_Project.getValue();
                } else {
                    value = null;
                }
                break;
            case "splitentry_unit":
                if (null != cellValue) {
                    String cellValueStr = cellValue.toString();
                    // A unit is found by number or by name. The first record the query returns
                    // becomes the entry's unit.
                    value = BusinessDataServiceHelper.loadSingle("bd_measureunits", String.join(",", "number", "name")
                            , new QFilter[]{new QFilter("number", "=", cellValueStr).or("name", "=", cellValueStr)});
                }
                break;
            case "splitentry_milestone":
                if (null != cellValue && getYesAlias().equals(cellValue)) {
                    // Stores the code "YES", which handleJsonData maps back to the localized word.
                    value = "YES";
                } else {
                    value = null;
                }
                break;
            case "splitentry_wbsnumber":
            case "splitentry_wbsname":
            case "splitentry_remark":
                // Numeric cells can arrive as BigDecimal. They are turned into whole-number text,
                // so 1001 gives "1001" and 12.7 gives "12" because the fraction is dropped.
                if (cellValue instanceof BigDecimal){
                    value = String.valueOf(((BigDecimal)cellValue).longValue());
                }else{
                    value = cellValue;
                }
                break;
            default:
                value = cellValue;
        }
        return value;
    }

    /**
     * @Description 添加需校验引用关系的实体类型
     * @Param checkRefEntityIds 被引用实体ID集合
     */
    protected void getRefencedEntityType(Set<String> checkRefEntityIds) {
        // These four entity types count as referencing a WBS. The method is protected, so a
        // subclass can override it to change the set.
        checkRefEntityIds.add("pmfs_progressreport");
        checkRefEntityIds.add("pmfs_projectaccept");
        checkRefEntityIds.add("pmct_outcontract");
        checkRefEntityIds.add("pmpt_task");
    }

    /**
     * @Description 处理分录父子关系
     * @Param entries 所有分录
     * @Param parentMap 上级WBS名称与其子分录集合的映射
     */
    private void handleEntryParentRelation(DynamicObjectCollection entries, Map<String, DynamicObjectCollection> parentMap) {
        // Each entry's name is looked up among the parent names. Duplicate names make the import
        // fail, so each name points to at most one entry. A child whose parent name matches no
        // entry keeps pid unset.
        for (DynamicObject entry : entries) {
            if (parentMap.get(entry.getString("splitentry_wbsname")) != null) {
                DynamicObjectCollection children = parentMap.get(entry.getString("splitentry_wbsname"));
                for (DynamicObject child : children) {
                    child.set("pid", entry.getPkValue());
                }
            }
        }
    }

    /**
     * 获取项目拆分设置
     * @param project 项目
     * @return 已审核的执行版本项目拆分设置，不存在时为null
     */
    public DynamicObject getProjectInitialize(DynamicObject project) {
        // Finds the checked, executive split setting of the project. A null project or no match
        // gives null. If several match, the first loaded is reloaded in full and returned.
        if (project == null) return null;
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        QFilter projectInitializeFilter = new QFilter("project", "=", project.getPkValue());
        projectInitializeFilter.and("executiveversion", "=", true);
        DynamicObject[] projectInitializes = BusinessDataServiceHelper.load("pmfs_projectinitialize",
                "id", new QFilter[]{projectInitializeFilter, statusFilter});
        if (projectInitializes.length == 0) return null;
        return BusinessDataServiceHelper.loadSingle(projectInitializes[0].getPkValue(), "pmfs_projectinitialize");
    }
}
