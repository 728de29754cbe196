/*
 * Robolectric tests of the plan and project library run against LocalServer: sync on start,
 * search, plan and project detail screens, project upload and re-download, plan linking and
 * plan-file import. Waiting and row lookup come from TkTest. waitFor polls until a condition
 * holds, row finds a list row by its text, and reset and waitForServerReplies bracket every test.
 * Each test seeds rows directly through the db model classes, opens a screen with its model in the
 * intent, and then checks both the views and the stored rows.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.FragmentAdapter;
import com.mirezo.freemeso.bean.ReceivePlanBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPlanModel;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.romote.LocalServer;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.view.dialog.RemindDialog;
import com.mirezo.threelib.share.ShareCenterDialogV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.mirezo.freemeso.main.tk.TkTest.row;
import static com.mirezo.freemeso.main.tk.TkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plan and project library and its detail and import screens, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class KMZLibraryTest {

    /**
     * Shared TkTest reset, run before every test.
     */
    @Before
    public void setUp() throws Throwable {
        TkTest.reset();
    }

    /** The library screens sync on start; their replies must not run inside the next test. */
    @After
    public void tearDown() throws InterruptedException {
        TkTest.waitForServerReplies();
    }

    /**
     * The first 8 characters of a random UUID, used to keep names and ids distinct so a row lookup
     * by text matches one row.
     */
    private static String id() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The folder under external storage where the library keeps downloaded plan and document
     * files.
     */
    private static File libraryFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "freeMeso/file/" + name);
    }

    /**
     * Writes a file with TkTest.KML content and uploads it under the given name through
     * LocalServer.call. It returns the server's plan record once the reply has been parsed.
     */
    private static ReceivePlanBean uploadPlan(String name) throws Throwable {
        File f = TkTest.file(name, TkTest.KML);
        return LocalServer.call(new GatewayModelParser5<>(ReceivePlanBean.class), cb -> FreemesoServiceUtil.uploadKMZ(ApplicationEx.instance, name, f, cb));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and asserts that it targets screen, so each call consumes one
     * start in order.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Finds the attached tab fragment of the given class and returns its recycleView. It fails
     * with "no tab" if no such fragment is attached.
     */
    private static ViewGroup list(KMZFileActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recycleView);
            }
        }
        throw new AssertionError("no tab");
    }

    /**
     * Scans all stored plans for one whose local_url equals path. Returns null if none matches.
     */
    private static PlanModel planAt(String path) {
        for (PlanModel p : PlanModel.quearyAll()) {
            if (path.equals(p.getLocal_url())) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void theLibrarySyncsMyPlansWithTheirFilesAndTheServersProjectsAndOpensTheirDetails() throws Throwable {
        String name = "sync" + id() + ".kml";
        ReceivePlanBean plan = uploadPlan(name);
        String projectName = "server " + id();
        String created = LocalServer.call(new GatewayModelParser5<>(String.class),
                cb -> FreemesoServiceUtil.CreateProject(ApplicationEx.instance, projectName, "负责人", cb));
        String projectId = JSON.parseObject(created).getString("projectId");
        // A plan whose file fails to download is dropped, to be fetched by the next sync.
        String lost = "lost" + id() + ".kml";
        String lostId = uploadPlan(lost).getId() + "";
        // Deleting the server's stored file for the lost plan makes its download fail during the
        // sync.
        new File(System.getProperty("freemeso.server.work"), "plans/" + lostId).delete();

        // Opening the library starts the sync. The wait covers every outcome together: the synced
        // plan's file is written, the server project is stored once, and the lost plan is dropped
        // with no file left.
        KMZFileActivity a = Robolectric.buildActivity(KMZFileActivity.class).setup().get();
        waitFor(() -> libraryFile(name).length() > 0 && ProjectModel.selectByID(projectId).size() == 1
                && PlanModel.quearyAllByID(lostId).isEmpty() && !libraryFile(lost).exists());
        // A synced plan is stored with status 0 and with its library path as local_url.
        PlanModel stored = PlanModel.quearyAllByID(plan.getId() + "").get(0);
        assertEquals(0, stored.getStatus());
        assertEquals(libraryFile(name).getPath(), stored.getLocal_url());
        ProjectModel project = ProjectModel.selectByID(projectId).get(0);
        // A project taken from the server list is stored with status 3 and created 2. The
        // re-download test later sets the same pair to stand for a project listed from the server.
        assertEquals(3, project.getStatus());
        assertEquals(2, project.getCreated());
        assertEquals(projectName, project.getName());
        // The tab labels show the total database counts, not only the rows this test added.
        waitFor(() -> text(a, R.id.tv_design).equals("方案(" + PlanModel.quearyAll().size() + ")")
                && text(a, R.id.tv_progect).equals("项目(" + ProjectModel.quearyAll().size() + ")"));

        waitFor(() -> row(list(a, DesignFrament.class), name) != null);
        // Rows cover the empty-list image.
        assertEquals(PixelFormat.OPAQUE, row(list(a, DesignFrament.class), name).getBackground().getOpacity());
        row(list(a, DesignFrament.class), name).performClick();
        // The click passes the stored plan as the "model" extra. Comparing ids checks that it is
        // the same plan.
        assertEquals(stored.getId(), ((PlanModel) next(a, DesignDetailActivity.class).getSerializableExtra("model")).getId());
        a.findViewById(R.id.tv_progect).performClick();
        waitFor(() -> row(list(a, ProjectFrament.class), projectName) != null);
        row(list(a, ProjectFrament.class), projectName).performClick();
        assertEquals(projectId, ((ProjectModel) next(a, ProjectDetailActivity.class).getSerializableExtra("model")).getId());

        // After initData(1), the pager still holds exactly two pages.
        a.initData(1);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_device_list)).getAdapter().getCount());
        // A FragmentAdapter given a null fragment still returns a non-null item at that position.
        assertNotNull(new FragmentAdapter(a.getSupportFragmentManager(), Arrays.asList((Fragment) null)).getItem(0));
        a.findViewById(R.id.tv_search).performClick();
        next(a, SearchKMZFileActivity.class);
    }

    @Test
    public void searchFiltersBothListsByName() throws Exception {
        // The tag starts with "find(", so the search text carries a bracket.
        String tag = "find(" + id();
        PlanModel plan = new PlanModel();
        plan.setId(tag);
        plan.setName(tag + " plan");
        PlanModel.insert(plan);
        ProjectModel project = new ProjectModel();
        project.setId(tag);
        project.setName(tag + " project");
        project.setStatus(1);
        ProjectModel.insert(project);
        SearchKMZFileActivity s = Robolectric.buildActivity(SearchKMZFileActivity.class).setup().get();
        // Both lists' syncs end before the search, so no reply reloads a list while it is filtered.
        TkTest.waitForServerReplies();
        waitFor(() -> text(s, R.id.tv_design).equals("方案(" + PlanModel.quearyAll().size() + ")")
                && text(s, R.id.tv_progect).equals("项目(" + ProjectModel.quearyAll().size() + ")"));
        ((EditText) s.findViewById(R.id.et_search)).setText(tag);
        // Typing the tag filters both lists at once, so each label is expected to drop to one
        // match.
        assertEquals("方案(1)", text(s, R.id.tv_design));
        assertEquals("项目(1)", text(s, R.id.tv_progect));
        // Each list colours the searched text, a bracket included, as typed.
        for (Fragment tab : s.getSupportFragmentManager().getFragments()) {
            ViewGroup rows = tab.getView().findViewById(R.id.recycleView);
            // The design tab shows the plan and the other tab shows the project, both named from
            // the tag.
            String shown = tag + (tab instanceof DesignFrament ? " plan" : " project");
            waitFor(() -> row(rows, shown) != null);
            Spanned name = (Spanned) ((TextView) row(rows, shown).findViewById(R.id.tv_content)).getText();
            // The first coloured span must cover exactly as many characters as the tag.
            Object blue = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
            assertEquals(tag.length(), name.getSpanEnd(blue) - name.getSpanStart(blue));
        }
        s.findViewById(R.id.tv_cancel).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void thePlanDetailShowsOnTheMapSharesDownloadsPreviewsAndDeletes() throws Throwable {
        // The plan is known to the server and is stored locally with status 1. That status enables
        // the share, download and preview actions tested below.
        ReceivePlanBean bean = uploadPlan("detail" + id() + ".kml");
        PlanModel plan = new PlanModel();
        plan.setId(bean.getId() + "");
        plan.setName(bean.getName());
        plan.setLocal_url("/sdcard/" + bean.getName());
        plan.setStatus(1);
        PlanModel.insert(plan);
        DesignDetailActivity d = Robolectric.buildActivity(DesignDetailActivity.class, new Intent().putExtra("model", PlanModel.quearyAllByID(plan.getId()).get(0))).setup().get();
        assertEquals(plan.getName(), text(d, R.id.tv_title));
        // No template exists, so the example button only shows a toast.
        d.findViewById(R.id.tv_look_example).performClick();
        assertEquals("暂无模板", ShadowToast.getTextOfLatestToast());
        // The eye icon opens the map with the plan's local path and id as extras.
        d.findViewById(R.id.iv_eye).performClick();
        Intent map = next(d, TKMapActivity.class);
        assertEquals(plan.getLocal_url(), map.getStringExtra("path"));
        assertEquals(plan.getId(), map.getStringExtra("id"));
        // Both share icons open the share dialog. The first dialog is dismissed so that the second
        // one can be checked as the latest and showing.
        d.findViewById(R.id.iv_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareCenterDialogV2);
        ShadowDialog.getLatestDialog().dismiss();
        d.findViewById(R.id.iv_share_1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareCenterDialogV2 && ShadowDialog.getLatestDialog().isShowing());
        // Download saves the plan's document as <id>.docx in the library folder and shows a
        // success toast.
        d.findViewById(R.id.iv_download).performClick();
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(libraryFile(plan.getId() + ".docx").length() > 0);
        d.findViewById(R.id.iv_look).performClick();
        // The preview starts only after a server reply, so the test waits for a started intent
        // before popping it.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent preview = next(d, WebViewActivity.class);
        assertTrue(preview.getStringExtra("url").endsWith("/html"));
        assertEquals(plan.getName() + "文档预览", preview.getStringExtra("title"));

        // Delete asks for confirmation in a dialog. Confirming removes the plan row and finishes
        // the screen.
        d.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(d::isFinishing);
        assertEquals(0, PlanModel.quearyAllByID(plan.getId()).size());

        // A plan the server does not know is kept locally, marked -1; status 0 has no document actions.
        PlanModel unknown = new PlanModel();
        unknown.setId("nope" + id());
        PlanModel.insert(unknown);
        DesignDetailActivity u = Robolectric.buildActivity(DesignDetailActivity.class, new Intent().putExtra("model", unknown)).setup().get();
        assertFalse(u.findViewById(R.id.iv_share).isEnabled());
        u.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(u::isFinishing);
        assertEquals(-1, PlanModel.quearyAllByID(unknown.getId()).get(0).getStatus());
    }

    /** A finished local project: one point with a photo and a lost voice note, 12 trace fixes. */
    private ProjectModel localProject() throws Exception {
        ProjectModel p = new ProjectModel();
        p.setId(UUID.randomUUID().toString());
        p.setName("survey " + id());
        p.setManager("负责人");
        p.setStatus(1);
        ProjectModel.insert(p);
        ProjectPointModel point = new ProjectPointModel();
        point.setProject_id(p.getId());
        point.setLabel("well");
        // Only the label is checked after the re-download. The coordinates just give the point a
        // position.
        point.setLat(39.9f);
        point.setLon(116.39f);
        ProjectPointModel.insert(point);
        // Type 0 is the photo, a real file. Type 1 is a voice note at a path that does not exist,
        // so after upload only that file has no url.
        String[] paths = {TkTest.file("photo.jpg", "jpeg").getPath(), "/nowhere/voice.mp3"};
        for (int type = 0; type < 2; type++) {
            ProjectPointFileModel file = new ProjectPointFileModel();
            file.setType(type);
            file.setPid(point.getId());
            file.setProject_id(p.getId());
            file.setPath(paths[type]);
            ProjectPointFileModel.insert(file);
        }
        List<TraceModel> trace = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            TraceModel t = new TraceModel();
            t.setProject_id(p.getId());
            // Latitude zigzags while longitude rises: odd i adds i times 0.001 to the latitude and
            // even i adds nothing. For example, i=3 gives 39.903, 116.393 and i=4 gives 39.9,
            // 116.394.
            t.setLat(39.9 + i * 0.001 * (i % 2));
            t.setLon(116.39 + i * 0.001);
            // Times rise by one per fix from a fixed base, so the fixes keep their order.
            t.setTime(1700000000 + i);
            // All fixes share phase "0", which the re-download later checks on the first trace.
            t.setPhase_id("0");
            trace.add(t);
        }
        TraceModel.insert(trace);
        return p;
    }

    /**
     * Opens the project detail screen with p as its "model" extra.
     */
    private static ProjectDetailActivity detail(ProjectModel p) {
        return Robolectric.buildActivity(ProjectDetailActivity.class, new Intent().putExtra("model", p)).setup().get();
    }

    @Test
    public void aProjectUploadedAndDownloadedAgainKeepsItsPointsTracesAndFiles() throws Exception {
        ProjectModel local = localProject();
        String localId = local.getId();
        // A plan link on the local id that must survive the project's change of id on upload.
        ProjectPlanModel link = new ProjectPlanModel();
        link.setProject_id(localId);
        link.setPlan_id("linked");
        ProjectPlanModel.insert(link);
        String point = ProjectPointModel.quearyAllByProjectID(localId).get(0).getId();
        ProjectDetailActivity d = detail(local);
        // A local project with status 1 shows the upload button and allows the map, but not
        // sharing.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_upload).getVisibility());
        assertTrue(d.findViewById(R.id.iv_eye).isEnabled());
        assertFalse(d.findViewById(R.id.iv_share).isEnabled());
        d.findViewById(R.id.tv_upload).performClick();
        // A one-element array lets the lambda keep the id it read last, for use after the wait.
        String[] server = new String[1];
        // Upload moves the point to a server-assigned project id. The wait ends once the point's
        // project id differs from the local one and that project has status 2.
        waitFor(() -> {
            server[0] = ProjectPointModel.quearyAllByID(point).get(0).getProject_id();
            return !server[0].equals(localId) && ProjectModel.selectByID(server[0]).get(0).getStatus() == 2;
        });
        String id = server[0];
        // The row under the local id is gone. The server id now has created 1, and all 12 fixes
        // moved to it.
        assertEquals(0, ProjectModel.selectByID(localId).size());
        assertEquals(1, ProjectModel.selectByID(id).get(0).getCreated());
        assertEquals(12, TraceModel.quearyAllCount(id));
        List<ProjectPointFileModel> files = ProjectPointFileModel.quearyAllByPId(point);
        // Every file ends with status 1, and only the missing voice file ends without a url.
        for (ProjectPointFileModel f : files) {
            assertEquals(1, f.getStatus());
            assertEquals(f.getPath().startsWith("/nowhere"), f.getUrl() == null);
        }
        // The bottom bar is hidden once the project is uploaded.
        assertEquals(View.GONE, d.findViewById(R.id.ll_botton).getVisibility());

        // On another phone the project comes from the server list with its content still to fetch.
        ProjectPointModel.deleteByID(point);
        for (ProjectPointFileModel f : files) {
            ProjectPointFileModel.deleteByPath(f.getPath());
        }
        TraceModel.updateID(id, "elsewhere");
        ProjectModel imported = ProjectModel.selectByID(id).get(0);
        // Status 3 with created 2 marks a project listed from the server whose content is not yet
        // fetched. Opening its detail screen triggers the fetch.
        imported.setStatus(3);
        imported.setCreated(2);
        ProjectModel.update(imported);
        detail(imported);
        // The fetch restores the point under its same id, more than one trace, and both file
        // records.
        waitFor(() -> ProjectPointModel.quearyAllByProjectID(id).size() == 1 && TraceModel.quearyAllCount(id) > 1
                && ProjectPointFileModel.quearyAllByPId(point).size() == 2);
        assertEquals("well", ProjectPointModel.quearyAllByProjectID(id).get(0).getLabel());
        assertEquals("0", TraceModel.quearyByProjectId(id).get(0).getPhase_id());
        // The photo's url points at the local server.
        assertTrue(ProjectPointFileModel.quearyAllByTypeAndPId(0, point).get(0).getUrl().startsWith("http://127.0.0.1"));
        // After the fetch, created is 0 and the plan link is still attached under the server id.
        assertEquals(0, ProjectModel.selectByID(id).get(0).getCreated());
        assertEquals("linked", ProjectPlanModel.quearyAllByProjectID(id).get(0).getPlan_id());
        // Without a model the screen keeps its layout defaults, on resume too.
        Robolectric.buildActivity(ProjectDetailActivity.class).setup();
    }

    @Test
    public void aFailedUploadStepLeavesTheProjectLocal() throws Exception {
        ProjectModel local = localProject();
        // An empty token makes the first upload step fail with the re-login toast.
        ConstantValues.CURRENT_TOKEN = "";
        detail(local).findViewById(R.id.tv_upload).performClick();
        waitFor(() -> "用户信息失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        ProjectModel after = ProjectModel.selectByID(local.getId()).get(0);
        // Status 1 and created 0 show that the project was neither moved nor marked as uploaded.
        assertEquals(1, after.getStatus());
        assertEquals(0, after.getCreated());
        // The older detail screen deletes the local project.
        Robolectric.buildActivity(ProgectDetailActivity.class, new Intent().putExtra("model", after)).setup().get()
                .findViewById(R.id.tv_delete).performClick();
        assertEquals(0, ProjectModel.selectByID(local.getId()).size());
    }

    @Test
    public void anUploadedProjectDownloadsSharesAndPreviewsItsFilesAndIsDeleted() throws Throwable {
        // The project is created on the server first, so the server calls from its detail actions
        // find it. Locally it is stored with status 2, as an uploaded project.
        String created = LocalServer.call(new GatewayModelParser5<>(String.class),
                cb -> FreemesoServiceUtil.CreateProject(ApplicationEx.instance, "shared", "负责人", cb));
        ProjectModel p = new ProjectModel();
        p.setId(JSON.parseObject(created).getString("projectId"));
        p.setName("shared " + id());
        p.setStatus(2);
        ProjectModel.insert(p);
        ProjectDetailActivity d = detail(p);
        assertEquals(View.GONE, d.findViewById(R.id.ll_botton).getVisibility());
        assertTrue(d.findViewById(R.id.iv_share).isEnabled());

        // Download writes <name>.kml to the library folder and offers it through a chooser intent.
        d.findViewById(R.id.iv_download).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
        assertTrue(new String(Files.readAllBytes(libraryFile(p.getName() + ".kml").toPath()), StandardCharsets.UTF_8).contains("<kml"));
        // The report download saves <name>.docx and offers it through a chooser whose inner intent
        // carries a content Uri as its stream.
        d.findViewById(R.id.iv_download_1).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent report = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) report.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(libraryFile(p.getName() + ".docx").length() > 0);
        // Sharing sends a text link ending in the project's kml share path and shows a
        // download-tips toast.
        d.findViewById(R.id.iv_share).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/project/" + p.getId() + "/kml"));
        assertEquals(d.getString(R.string.str_project_kml_download_tips), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.iv_share_1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareCenterDialogV2);
        // The preview opens the web screen on the project's html share path, and the eye icon
        // opens the map with projectid set.
        d.findViewById(R.id.iv_look).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertTrue(next(d, WebViewActivity.class).getStringExtra("url").endsWith("/share/project/" + p.getId() + "/html"));
        d.findViewById(R.id.iv_eye).performClick();
        assertEquals(p.getId(), next(d, TKMapActivity.class).getStringExtra("projectid"));

        // Confirming delete removes the local row and finishes the screen.
        d.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(d::isFinishing);
        assertEquals(0, ProjectModel.selectByID(p.getId()).size());
    }

    @Test
    public void goingOnEditingAsksFirstAndLinkedPlansAreManaged() {
        // A different project is saved as the current one before tv_go is clicked. The test
        // expects a RemindDialog before the map opens.
        ProjectModel running = new ProjectModel();
        running.setId(UUID.randomUUID().toString());
        ProjectModel.insert(running);
        SPLightweightDBUtil.getInstance().saveCurrentProjectId(running.getId());
        ProjectModel p = new ProjectModel();
        p.setId(UUID.randomUUID().toString());
        p.setStatus(1);
        ProjectModel.insert(p);
        PlanModel plan = new PlanModel();
        plan.setId(id());
        plan.setName("linked " + plan.getId());
        PlanModel.insert(plan);
        ProjectPlanModel link = new ProjectPlanModel();
        link.setProject_id(p.getId());
        link.setPlan_id(plan.getId());
        ProjectPlanModel.insert(link);

        ProjectDetailActivity d = detail(p);
        // The one linked plan is the only entry in the plan list.
        assertEquals(1, ((ListView) d.findViewById(R.id.recycleView)).getAdapter().getCount());
        d.findViewById(R.id.tv_look_example).performClick();
        assertEquals("暂无模板", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.tv_go).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof RemindDialog);
        // Confirming opens the map in edit mode for p and sets p's status to 0.
        remind.findViewById(R.id.tv_sure).performClick();
        Intent map = next(d, TKMapActivity.class);
        assertEquals(p.getId(), map.getStringExtra("projectid"));
        assertTrue(map.getBooleanExtra("isEdit", false));
        assertEquals(0, ProjectModel.selectByID(p.getId()).get(0).getStatus());

        d.findViewById(R.id.tv_manage).performClick();
        // The manage screen is built from the intent that tv_manage started. Its link icon
        // toggles: the first click removes the link and the second restores it.
        LinkKMZActivity l = Robolectric.buildActivity(LinkKMZActivity.class, next(d, LinkKMZActivity.class)).setup().get();
        View linkIcon = row(l.findViewById(R.id.recycleView), plan.getName()).findViewById(R.id.iv_link);
        linkIcon.performClick();
        assertEquals(0, ProjectPlanModel.quearyAllByProjectID(p.getId()).size());
        linkIcon.performClick();
        assertEquals(plan.getId(), ProjectPlanModel.quearyAllByProjectID(p.getId()).get(0).getPlan_id());
    }

    @Test
    public void aPlanFileIsImportedFromAnAppFolderOrThePhonePicker() throws Exception {
        SearchLocalKMZFileActivity s = Robolectric.buildActivity(SearchLocalKMZFileActivity.class).setup().get();
        // This entry starts LocalKMZFileActivity with type 1, which lists files from a fixed
        // folder under external storage. The file is placed in a sub folder, and finding it shows
        // that sub folders are scanned.
        s.findViewById(R.id.ll_wechat).performClick();
        Intent wechat = next(s, LocalKMZFileActivity.class);
        assertEquals(1, wechat.getIntExtra("type", -1));
        File folder = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download/sub");
        folder.mkdirs();
        String name = "wx" + id() + ".kml";
        File kml = new File(folder, name);
        Files.write(kml.toPath(), TkTest.KML.getBytes(StandardCharsets.UTF_8));
        // A non-KML file in the same folder must not be listed, so exactly one row is expected.
        Files.write(new File(folder, "note.txt").toPath(), new byte[1]);
        LocalKMZFileActivity l = Robolectric.buildActivity(LocalKMZFileActivity.class, wechat).setup().get();
        ViewGroup files = l.findViewById(R.id.recycleView);
        waitFor(() -> row(files, name) != null);
        assertEquals(1, files.getChildCount());
        // Tapping the row imports the file as a plan at its own path with status 1, finishes the
        // list and opens the map for the new plan.
        row(files, name).performClick();
        waitFor(l::isFinishing);
        assertEquals("导入成功！", ShadowToast.getTextOfLatestToast());
        PlanModel plan = planAt(kml.getPath());
        assertEquals(1, plan.getStatus());
        assertEquals(plan.getId(), next(l, TKMapActivity.class).getStringExtra("id"));

        // The phone entry asks for a file with GET_CONTENT under request code 16.
        s.findViewById(R.id.ll_phone).performClick();
        IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(16, pick.requestCode);
        File picked = TkTest.file("picked" + id() + ".kml", TkTest.KML);
        // Returning a file Uri imports that file, finishes the screen and opens the map for the
        // resulting plan.
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(s::isFinishing);
        assertEquals(planAt(picked.getPath()).getId(), next(s, TKMapActivity.class).getStringExtra("id"));

        SearchLocalKMZFileActivity again = Robolectric.buildActivity(SearchLocalKMZFileActivity.class).setup().get();
        again.findViewById(R.id.ll_phone).performClick();
        Uri unreadable = Uri.parse("content://nowhere/y.kml");
        // A content Uri whose stream throws on read makes the import fail with the map error
        // string as a toast.
        shadowOf(ApplicationEx.instance.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        });
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(unreadable));
        assertEquals(again.getString(R.string.str_map_get_error), ShadowToast.getTextOfLatestToast());
    }
}
