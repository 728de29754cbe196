/*
 * Exercises the SQL helpers of the project, project point, road point and point file models
 * against the test database, writing rows and reading them back. Each test makes fresh random ids,
 * so rows from other tests or earlier runs never match its queries and no cleanup is needed. Each
 * test then chains updates that rename ids, change statuses or delete rows. After each change it
 * checks which rows the lookups by id, project, road, path or status now return.
 */
package com.mirezo.freemeso.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SQL of the project, point, road point and media file models. Every test works on ids of
 * its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectModelsTest {

    /**
     * A random UUID string, unique per call, so each test's rows are isolated from any others in
     * the shared tables.
     */
    private static String uid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Linear scan by id; the status and all-rows queries return every matching project, so
     * membership is checked rather than position or count.
     */
    private static boolean holds(Vector<ProjectModel> projects, String id) {
        for (ProjectModel p : projects) {
            if (p.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void projectsAreFoundByIdStatusNameAndUid() {
        // The name mixes a non-ASCII character, a single quote and a UUID, so reading it back
        // equal shows the quote and the characters survive the SQL round trip.
        String id = uid(), name = "路'" + uid(), user = uid();
        ProjectModel project = new ProjectModel();
        project.setId(id);
        project.setName(name);
        project.setUid(user);
        project.setLine_color("#F9686E");
        ProjectModel.insert(project);
        // Sets duration 125 and distance 1234.5 in one call by id; the reads below check both
        // landed in their own columns.
        ProjectModel.updateTimeLenByID(id, 125, 1234.5f);

        ProjectModel read = ProjectModel.selectByID(id).get(0);
        assertEquals(name, read.getName());
        assertEquals("#F9686E", read.getLine_color());
        assertEquals(125, read.getTime_length());
        assertEquals(1234.5f, read.getMiles(), 0);
        // The create time already on the in-memory object must equal the stored one, so whatever
        // set it before the insert is what got written.
        assertEquals(project.getCreate_time(), read.getCreate_time());
        assertTrue(holds(ProjectModel.selectByStatus(0), id));
        // The substring drops the first two characters, the character and the quote, leaving only
        // the UUID part. Exactly one hit shows the name query matches a fragment and no other row
        // shares it.
        assertEquals(1, ProjectModel.quearyAllByName(name.substring(2)).size());

        read.setStatus(1);
        // The status change goes through the full-row update, after which the project must leave
        // the status-0 list and appear in the not-status-0 list.
        ProjectModel.update(read);
        assertFalse(holds(ProjectModel.selectByStatus(0), id));
        assertTrue(holds(ProjectModel.quearyAllByNoStatus(0), id));
        String other = uid();
        ProjectModel.updateUIDByUID(user, other);
        assertEquals(other, ProjectModel.selectByID(id).get(0).getUid());
        String serverId = uid();
        // Renames the row's primary key; the old id then finds nothing, so later steps must use
        // the new id.
        ProjectModel.updateID(id, serverId);
        assertEquals(0, ProjectModel.selectByID(id).size());
        ProjectModel.deleteByID(serverId);
        assertFalse(holds(ProjectModel.quearyAll(), serverId));
    }

    @Test
    public void pointsKeepNotArrivedAndMoveWithTheirProject() {
        String project = uid();
        ProjectPointModel far = new ProjectPointModel();
        far.setProject_id(project);
        far.setLabel("it's");
        far.setLat(39.9f);
        far.setNot_arrived(true);
        ProjectPointModel.insert(far);
        ProjectPointModel reached = new ProjectPointModel();
        reached.setProject_id(project);
        ProjectPointModel.insert(reached);
        // A row written before the column existed leaves not_arrived NULL.
        ProjectPointModel.inserts(Collections.singletonList(
                "insert into tab_project_point (id,project_id) values('" + uid() + "','" + project + "')"));

        int notArrived = 0;
        for (ProjectPointModel p : ProjectPointModel.quearyAllByProjectID(project)) {
            notArrived += p.isNot_arrived() ? 1 : 0;
        }
        // Three rows exist but only the explicit true counts, so both the default from insert and
        // the NULL column read back as false.
        assertEquals(1, notArrived);
        ProjectPointModel read = ProjectPointModel.quearyAllByID(far.getId()).get(0);
        assertTrue(read.isNot_arrived());
        assertEquals("it's", read.getLabel());
        assertEquals(39.9f, read.getLat(), 0);
        read.setNot_arrived(false);
        ProjectPointModel.update(read);
        assertFalse(ProjectPointModel.quearyAllByID(far.getId()).get(0).isNot_arrived());

        String moved = uid();
        // Moves every point of the old project id to the new one. Of the three rows, one is then
        // deleted by its own id, leaving 2 under the new id and 0 under the old.
        ProjectPointModel.updateID(project, moved);
        ProjectPointModel.deleteByID(far.getId());
        assertEquals(2, ProjectPointModel.quearyAllByProjectID(moved).size());
        assertEquals(0, ProjectPointModel.quearyAllByProjectID(project).size());
    }

    @Test
    public void roadPointsGoWithTheirRoadAndFilesWithTheirPath() {
        String project = uid(), road = uid();
        // Two points on the shared road and one on a road of its own, all in the same project: 3
        // rows, 2 of them by road id.
        for (String r : new String[]{road, road, uid()}) {
            ProjectRoadPointModel point = new ProjectRoadPointModel();
            point.setProject_id(project);
            point.setRoad_id(r);
            ProjectRoadPointModel.insert(point);
        }
        assertEquals(2, ProjectRoadPointModel.quearyAllByRoadID(road).size());
        ProjectRoadPointModel.deleteByRoadID(road);
        // Deleting by road removes only the two shared-road rows, so 3 - 2 = 1 point is left in
        // the project.
        assertEquals(1, ProjectRoadPointModel.quearyAllByProjectID(project).size());

        String pid = uid();
        ProjectPointFileModel photo = new ProjectPointFileModel();
        photo.setPid(pid);
        photo.setProject_id(project);
        photo.setPath("/a.jpg");
        // The photo keeps the default type, which the type-0 query below relies on to find it; the
        // voice is marked type 1.
        ProjectPointFileModel.insert(photo);
        ProjectPointFileModel voice = new ProjectPointFileModel();
        voice.setPid(pid);
        voice.setType(1);
        voice.setProject_id(project);
        ProjectPointFileModel.insert(voice);
        // The new path comes first and the old path second; the re-read photo must carry the new
        // path.
        ProjectPointFileModel.updateByPath("/b.jpg", "/a.jpg");
        photo = ProjectPointFileModel.quearyAllByTypeAndPId(0, pid).get(0);
        assertEquals("/b.jpg", photo.getPath());
        photo.setStatus(1);
        photo.setUrl("http://127.0.0.1/b.jpg");
        ProjectPointFileModel.updata(photo);
        // After the photo moves to status 1, only the voice is left at status 0, and the status-1
        // query returns the photo with its new url.
        assertEquals(1, ProjectPointFileModel.quearyAllByProjectIdandStatus(project, 0).size());
        assertEquals("http://127.0.0.1/b.jpg", ProjectPointFileModel.quearyAllByProjectIdandStatus(project, 1).get(0).getUrl());
        ProjectPointFileModel.deleteByPath("/b.jpg");
        // Deleting by the renamed path removes only the photo, leaving the voice as the single
        // file under the point id.
        assertEquals(1, ProjectPointFileModel.quearyAllByPId(pid).size());
    }
}
