/*
 * Tests how ProjectInitializeHelper keeps WBS records in step with the split entries of versioned
 * split bills for one stored project. Bills are stored as executive versions, optionally as
 * revisions of an earlier bill. A WBS record shares its entry's id, so wbs(entry) loads the record
 * synced from that entry, or null once it is deleted. The tests cover building and disabling the
 * tree, previewing which referenced WBS a sync would disable, and reference checks. They also
 * cover revision guards, clearing the previous version's flag, backing off versions and finding
 * the executive version.
 */
package kd.pmgt.pmfs.business.helper;

import static kd.pmgt.pmfs.TestRecords.splitEntry;
import static kd.pmgt.pmfs.TestRecords.stored;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmfs.TestRecords;

import org.junit.jupiter.api.Test;

class ProjectInitializeHelperTest {

    private final ProjectInitializeHelper helper = ProjectInitializeHelper.getInstance();
    /**
     * Each test gets its own stored project, and all bills below belong to it.
     */
    private final DynamicObject project = stored("pmbs_project", "number", "P1");

    private DynamicObject bill(StatusEnum status, int version, DynamicObject source) {
        return TestRecords.bill(project, status, version, source);
    }

    private DynamicObject wbs(DynamicObject entry) {
        // Loads by the entry's own id, since the synced WBS carries that id.
        return BusinessDataServiceHelper.loadSingle(entry.getPkValue(), "pmbs_wbs");
    }

    @Test
    void syncBuildsTheWbsTreeAndDisablesWhatNoEntryKeeps() {
        DynamicObject bill = bill(StatusEnum.CHECKED, 1, null);
        DynamicObject root = splitEntry(bill, "01", "土建", null);
        DynamicObject child = splitEntry(bill, "03", "基础", root);
        DynamicObject removed = splitEntry(bill, "04", "主体", root);
        helper.syncProInitEntry2WBS(bill);

        DynamicObject childWbs = wbs(child);
        // A root's long number is its own number, while a child's joins its parent's with a dot:
        // 01 and 03 give 01.03.
        assertEquals("01", wbs(root).getString("longnumber"));
        assertEquals("01.03", childWbs.getString("longnumber"));
        assertEquals(root.getPkValue(), childWbs.getDynamicObject("parent").getPkValue());
        // A synced WBS is enabled (1) and copies the bill's audited status and the entry's name.
        assertEquals(1, childWbs.getInt("enable"));
        assertEquals(StatusEnum.CHECKED.getValue(), childWbs.getString("status"));
        assertEquals("基础", childWbs.getString("name"));

        // Removing an entry and syncing again disables its WBS rather than deleting it, and kept
        // entries stay enabled.
        bill.getDynamicObjectCollection("splitentry").remove(removed);
        helper.syncProInitEntry2WBS(bill);
        assertEquals(0, wbs(removed).getInt("enable"));
        assertEquals(1, wbs(child).getInt("enable"));
    }

    @Test
    void previewListsOnlyReferencedWbsThatSyncWouldDisableAndStoresNothing() {
        DynamicObject bill = bill(StatusEnum.CHECKED, 1, null);
        DynamicObject kept = splitEntry(bill, "01", "土建", null);
        DynamicObject referenced = splitEntry(bill, "02", "安装", null);
        DynamicObject unreferenced = splitEntry(bill, "03", "装饰", null);
        helper.syncProInitEntry2WBS(bill);
        stored("pmfs_progressreport", "wbs", wbs(referenced));

        // Both removed entries would be disabled by a sync, but only the one a progress report
        // points at is expected back.
        bill.getDynamicObjectCollection("splitentry").retainAll(Collections.singletonList(kept));
        List<DynamicObject> result = helper.checkSyncProInitEntry2WBSResult(bill);
        assertEquals(Collections.singletonList(referenced.getPkValue()), result.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // The preview stores nothing, so both WBS records remain enabled.
        assertEquals(1, wbs(referenced).getInt("enable"));
        assertEquals(1, wbs(unreferenced).getInt("enable"));
    }

    @Test
    void referenceCheckIsTrueOnlyForWbsThatATaskRefersTo() {
        DynamicObject bill = bill(StatusEnum.CHECKED, 1, null);
        DynamicObject referenced = splitEntry(bill, "01", "土建", null);
        DynamicObject free = splitEntry(bill, "02", "安装", null);
        helper.syncProInitEntry2WBS(bill);
        // A task refers to the first WBS only.
        stored("pmpt_task", "wbs", wbs(referenced));
        Long referencedId = (Long) referenced.getPkValue();
        Long freeId = (Long) free.getPkValue();

        assertTrue(helper.checkWBSIsRefenced(referencedId));
        assertFalse(helper.checkWBSIsRefenced(freeId));
        // A list counts as referenced when any of its ids is.
        assertTrue(helper.checkWBSIsRefenced(Arrays.asList(freeId, referencedId)));
        assertFalse(helper.checkWBSIsRefenced(Collections.singletonList(freeId)));
        assertTrue(helper.checkWBSIsRefenced(bill));
        // The bill form checks the bill's current entries: after a free entry is added and the
        // referenced one dropped, it returns false.
        splitEntry(bill, "03", "装饰", null);
        bill.getDynamicObjectCollection("splitentry").remove(referenced);
        assertFalse(helper.checkWBSIsRefenced(bill));
    }

    @Test
    void revisionIsRefusedForAnUnauditedBillOrAPendingRevision() {
        DynamicObject saved = bill(StatusEnum.SAVED, 1, null);
        // A saved, unaudited bill cannot be revised, and the message names its status.
        KDBizException notAudited = assertThrows(KDBizException.class, () -> helper.checkCanRevise((Long) saved.getPkValue()));
        assertEquals("单据状态为暂存，无法修订。", notAudited.getMessage());

        saved.set("billstatus", StatusEnum.CHECKED.getValue());
        // Once audited and updated in storage, the check passes.
        SaveServiceHelper.update(saved);
        assertDoesNotThrow(() -> helper.checkCanRevise((Long) saved.getPkValue()));

        // A submitted version 2 revising it blocks another revision.
        bill(StatusEnum.SUBMITTED, 2, saved);
        KDBizException pending = assertThrows(KDBizException.class, () -> helper.checkCanRevise((Long) saved.getPkValue()));
        assertEquals("本项目存在尚未审核完毕的修订版本，不可重复修订。", pending.getMessage());
    }

    @Test
    void previousVersionFlagChangesOnlyVersionMinusOne() {
        DynamicObject first = bill(StatusEnum.CHECKED, 1, null);
        DynamicObject second = bill(StatusEnum.CHECKED, 2, first);
        DynamicObject third = bill(StatusEnum.CHECKED, 3, first);

        // Third names first as its source, yet it is second, at version 3 − 1, that loses the
        // executive flag.
        helper.updateOldModelData(third, false);
        assertFalse(executive(second));
        assertTrue(executive(first));

        // Version 1 has no version 0, so its own flag stays set.
        helper.updateOldModelData(first, false);
        assertTrue(executive(first));
    }

    @Test
    void backOffRestoresThePreviousVersionAndFirstVersionDeletesTheWbs() {
        DynamicObject first = bill(StatusEnum.CHECKED, 1, null);
        DynamicObject kept = splitEntry(first, "01", "土建", null);
        DynamicObject dropped = splitEntry(first, "02", "安装", null);
        // Entries were added after the bill was stored, so update writes them before the sync.
        SaveServiceHelper.update(first);
        helper.syncProInitEntry2WBS(first);
        DynamicObject second = bill(StatusEnum.CHECKED, 2, first);
        // Version 2 carries 01 forward by pointing resourcewbsid at version 1's entry, so both
        // share one WBS, and adds 03.
        splitEntry(second, "01", "土建", null).set("resourcewbsid", kept.getPkValue());
        DynamicObject added = splitEntry(second, "03", "装饰", null);
        SaveServiceHelper.update(second);
        helper.syncProInitEntry2WBS(second);
        // Syncing version 2 disables 02, which version 2 dropped.
        assertEquals(0, wbs(dropped).getInt("enable"));
        // Version 3 keeps only 01, so syncing it disables 03.
        DynamicObject third = bill(StatusEnum.CHECKED, 3, first);
        splitEntry(third, "01", "土建", null).set("resourcewbsid", kept.getPkValue());
        helper.syncProInitEntry2WBS(third);
        assertEquals(0, wbs(added).getInt("enable"));
        // Backing off version 3 re-enables what version 2 had, 03 included.
        helper.backOffLastVersion(third, true);
        assertEquals(1, wbs(added).getInt("enable"));

        // Backing off version 2 makes version 1 executive again and restores its tree: 01 and 02
        // enabled, and 03, which version 1 never had, disabled.
        helper.backOffLastVersion(second, true);
        assertTrue(executive(first));
        assertEquals(1, wbs(kept).getInt("enable"));
        assertEquals(1, wbs(dropped).getInt("enable"));
        assertEquals(0, wbs(added).getInt("enable"));

        // The first version, reloaded from storage and backed off with false, loses its WBS
        // records, and 03 is deleted as well.
        helper.backOffLastVersion(reload(first), false);
        assertNull(wbs(kept));
        assertNull(wbs(added));
    }

    @Test
    void executiveVersionIsTheAuditedOneInFull() {
        // No project, or a project without bills, gives null.
        assertNull(helper.getProjectInitialize(null));
        assertNull(helper.getProjectInitialize(project));
        DynamicObject former = bill(StatusEnum.CHECKED, 1, null);
        former.set("executiveversion", false);
        SaveServiceHelper.update(former);
        DynamicObject executive = bill(StatusEnum.CHECKED, 2, null);
        splitEntry(executive, "01", "土建", null);
        SaveServiceHelper.update(executive);
        // Version 1 is non-executive and version 3 is only saved, so the audited executive version
        // 2 is the one expected.
        bill(StatusEnum.SAVED, 3, null);

        DynamicObject found = helper.getProjectInitialize(project);
        assertEquals(executive.getPkValue(), found.getPkValue());
        // The result is expected to carry its split entries as well as the header.
        assertEquals(1, found.getDynamicObjectCollection("splitentry").size());
    }

    private static boolean executive(DynamicObject bill) {
        // Reloads so the flag read is the stored one.
        return (Boolean) reload(bill).get("executiveversion");
    }

    private static DynamicObject reload(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "pmfs_projectinitialize");
    }
}
