/*
 * Round-trip tests of the table models' static insert, query, update and delete helpers on the
 * app's SQLite database under Robolectric. Random UUID ids keep tests independent even though rows
 * persist between them. One test also swaps BaseModel's shared helper for a subclass that records
 * every cursor, to check that the query helpers close what they open and that the database is not
 * placed on external storage.
 */
package com.mirezo.freemeso.db;

import android.database.Cursor;
import android.os.Environment;

import com.mirezo.freemeso.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Round trips through the given SQL of the table models. The database lives as long as the test
 * process, so every test works on ids of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DbModelsTest {

    private static String uid() {
        return UUID.randomUUID().toString();
    }

    @Test
    public void planKeepsItsCreateTimeAndHidesDeletedRows() {
        // The apostrophe in the name exercises quoting in the models' SQL; a broken quote would
        // fail the insert or the lookup.
        String name = "plan'" + uid();
        PlanModel plan = new PlanModel();
        plan.setId(uid());
        plan.setName(name);
        plan.setKmz_url("http://127.0.0.1/a.kmz");
        plan.setCreate_time(1000);
        PlanModel.insert(plan);

        PlanModel read = PlanModel.quearyAllByID(plan.getId()).get(0);
        assertEquals(name, read.getName());
        assertEquals(1000, read.getCreate_time());
        assertEquals("http://127.0.0.1/a.kmz", read.getKmz_url());
        // Fields never set read back as null, not as empty strings.
        assertNull(read.getTemplate_url());
        assertNull(read.getLocal_url());

        plan.setStatus(-1);
        PlanModel.updataStatus(plan);
        // After status -1, the query by name no longer returns the plan, but the query by id still
        // does and shows the status.
        assertEquals(0, PlanModel.quearyAllByName(name).size());
        assertEquals(-1, PlanModel.quearyAllByID(plan.getId()).get(0).getStatus());
    }

    @Test
    public void tracesCountAndMoveToANewProject() {
        String project = uid();
        TraceModel a = new TraceModel();
        a.setProject_id(project);
        a.setLon(116.3);
        a.setLat(39.9);
        a.setTime(100);
        TraceModel b = new TraceModel();
        b.setProject_id(project);
        b.setTime(300);
        // b has no coordinates set, so only a carries lon 116.3 and lat 39.9.
        TraceModel.insert(Arrays.asList(a, b));

        assertEquals(2, TraceModel.quearyAllCount(project));
        // The range 100 to 200 contains a's time of 100 but not b's 300, so one trace is returned.
        assertEquals(1, TraceModel.quearyByStartTimeAndEndTime(project, 100, 200).size());
        String moved = uid();
        TraceModel.updateID(project, moved);
        // The lon check on get(0) assumes a comes back first.
        Vector<TraceModel> traces = TraceModel.quearyByProjectId(moved);
        assertEquals(2, traces.size());
        assertEquals(116.3, traces.get(0).getLon(), 1e-9);
        // updateID moved the traces rather than copying them, since the old project now counts
        // zero.
        assertEquals(0, TraceModel.quearyAllCount(project));

        TraceModel now = new TraceModel();
        now.setProject_id(project);
        TraceModel.insert(now);
        boolean recent = false;
        // The test expects a trace inserted without a time to be among those returned for 60, so
        // insertion must stamp it recent.
        for (TraceModel t : TraceModel.quearyByTime(60)) {
            recent |= project.equals(t.getProject_id());
        }
        assertTrue(recent);
    }

    @Test
    public void theDatabaseStaysInAppStorageAndQueriesCloseTheirCursors() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseSqlHelper.getBasicDBSQLHelper();
        // Even with external storage mounted, opening the helper creates no database file under
        // the external storage directory.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "freemeso2.0/freemeso.db").exists());
        List<Cursor> cursors = new ArrayList<>();
        DatabaseSqlHelper shared = BaseModel.basicSqliteHelper;
        // Replaces the shared helper so every model query goes through this recording subclass;
        // the original is kept in shared.
        BaseModel.basicSqliteHelper = new DatabaseSqlHelper(ApplicationEx.instance, "freemeso.db") {
            @Override
            public Cursor query(String sql, String[] args) {
                Cursor cursor = super.query(sql, args);
                cursors.add(cursor);
                return cursor;
            }

            @Override
            public Cursor query(String sql) {
                return query(sql, null);
            }
        };
        try {
            ContactsModel.quearyAll();
            OfflineMapModel.quearyAll();
            PlanModel.quearyAll();
            ProjectPlanModel.quearyAll();
            ProjectRoadLineModel.quearyAll();
            TraceModel.quearyAll();
            TraceModel.quearyAllCount("x");
            ProjectModel.quearyAll();
            ProjectPointModel.quearyAllByID("x");
            ProjectRoadPointModel.quearyAllByID("x");
            ProjectPointFileModel.quearyAllByPId("x");
        } finally {
            // The swapped helper is closed and the shared one restored even when a query throws,
            // so later tests keep the shared database.
            BaseModel.basicSqliteHelper.close();
            BaseModel.basicSqliteHelper = shared;
        }
        // Eleven helper calls are expected to open exactly eleven cursors, one each.
        assertEquals(11, cursors.size());
        for (Cursor cursor : cursors) {
            // Each cursor must be closed once the helper returns, so no query leaks an open
            // cursor.
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void contactsAreFoundAndDeletedByUidPhoneAndName() {
        ContactsModel contact = new ContactsModel();
        contact.setUid(uid());
        contact.setContacts_name("张三");
        contact.setContacts_phone_number("13800000000");
        ContactsModel.insert(contact);
        // quearyMOdel looks up by the fields the test set: uid, phone and name.
        assertEquals(1, ContactsModel.quearyMOdel(contact).size());

        String newUid = uid();
        ContactsModel.updateUIDByUID(contact.getUid(), newUid);
        assertEquals("张三", ContactsModel.quearyAllByUID(newUid).get(0).getContacts_name());
        // deleteByid works from the contact's uid field, which must first be updated to match the
        // row after the move.
        contact.setUid(newUid);
        ContactsModel.deleteByid(contact);
        assertEquals(0, ContactsModel.quearyAllByUID(newUid).size());
    }

    @Test
    public void offlineMapStatusIsUpdated() {
        OfflineMapModel map = new OfflineMapModel();
        map.setName("area-" + uid());
        map.setBounds("116,39,117,40");
        map.setStatus(0);
        OfflineMapModel.insert(map);
        map.setStatus(7);
        OfflineMapModel.updataStatus(map);
        boolean found = false;
        for (OfflineMapModel m : OfflineMapModel.quearyByStatus(7)) {
            found |= m.getId().equals(map.getId()) && "116,39,117,40".equals(m.getBounds());
        }
        assertTrue(found);
    }

    @Test
    public void roadLineGetsAFreshIdWhenItsIdIsTakenAndIsUpdatedAndDeleted() {
        ProjectRoadLineModel road = new ProjectRoadLineModel();
        road.setPid(uid());
        road.setName("road");
        road.setRoad_width(6);
        road.setDesc("it's wide");
        ProjectRoadLineModel.insert(road);
        String firstId = road.getId();
        // Inserting the same object again gives it a new id, so the table ends up with two rows
        // for the same pid.
        ProjectRoadLineModel.insert(road);
        assertTrue(!firstId.equals(road.getId()));
        assertEquals(2, ProjectRoadLineModel.quearyAllByProjectID(road.getPid()).size());

        road.setName("renamed");
        road.setEnd_time(500);
        // update works on the second row, whose id the object now carries; desc was not changed
        // and survives the update.
        ProjectRoadLineModel.update(road);
        ProjectRoadLineModel read = ProjectRoadLineModel.quearyAllByID(road.getId()).get(0);
        assertEquals("renamed", read.getName());
        assertEquals(500, read.getEnd_time());
        assertEquals("it's wide", read.getDesc());

        // Deleting by the first id leaves only the updated row.
        ProjectRoadLineModel.deleteByID(firstId);
        assertEquals(1, ProjectRoadLineModel.quearyAllByProjectID(road.getPid()).size());
    }

    @Test
    public void projectPlanLinksMoveAndAreRemovedOneByOne() {
        String project = uid();
        for (String plan : new String[]{"p1", "p2"}) {
            ProjectPlanModel link = new ProjectPlanModel();
            link.setProject_id(project);
            link.setPlan_id(plan);
            ProjectPlanModel.insert(link);
        }
        String moved = uid();
        ProjectPlanModel.updateID(project, moved);
        // delete takes a plan id and a project id, so it removes only the p1 link under the moved
        // project.
        ProjectPlanModel.delete("p1", moved);
        Vector<ProjectPlanModel> links = ProjectPlanModel.quearyAllByProjectID(moved);
        assertEquals(1, links.size());
        assertEquals("p2", links.get(0).getPlan_id());
    }
}
