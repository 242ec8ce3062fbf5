/*
 * Drives the compose screen end to end under Robolectric against the stub server that the tests
 * reach through the inherited server field. Each test signs in through AppDriver and opens
 * MessageNewEditActivity from the main screen, a squeak's detail or a metric. It fills the fields
 * and sends, then checks the records the server holds. The launching screen is kept as an
 * ActivityController and paused and stopped while compose is open, so restart, start and resume
 * replay a return to it; the test then waits for the new content there. The private helpers wait
 * with AppDriver.waitFor, force RecyclerView layout so rows exist as children, and pick toolbar
 * items.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.concrete.AllMetrics;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity;
import com.telnoria.squeaks.ui.activity.SqueakDetailActivity;
import com.telnoria.squeaks.ui.activity.SplashActivity;
import com.telnoria.squeaks.ui.fragment.message.TargetsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Signs in and reads results back through the inherited server field: squeaks, templates and
 * uploaded media bytes are inspected directly as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest extends JobsTestBase {
    /**
     * Id of a seeded squeak; the comment and edit tests open its detail directly and then look it
     * up in server.squeaks.
     */
    private static final String SHIFT_HANDOVER = "5e000000-0000-4000-8000-000000000002";
    /**
     * Template ids, the keys under which server.templates holds each call-for.
     */
    private static final String FORKLIFT = "7e3b0000-0000-4000-8000-000000000001";
    private static final String FIRST_AID = "7e3b0000-0000-4000-8000-000000000002";
    /**
     * User ids expected, in this order, in a saved call-for's originators array.
     */
    private static final String ALICE = "1a11ce00-0000-4000-8000-000000000001";
    private static final String ADMIN = "ad000000-0000-4000-8000-000000000002";
    /**
     * Team ids expected in the targets arrays the app sends.
     */
    private static final String MAINTENANCE = "7ea00000-0000-4000-8000-000000000001";
    private static final String SAFETY = "7ea00000-0000-4000-8000-000000000003";

    /** Signs the account in and starts the app: Splash, then the main screen (kept as a controller to leave and return to). */
    private ActivityController<MainActivityKt> startMain(String account, String password) throws Exception {
        // Sign-in happens before Splash is built, so Splash starts with a site in place and
        // forwards to the main screen.
        AppDriver.signIn(server, account, password);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity only looks at the intent, so polling it does not consume what
        // Splash started.
        AppDriver.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes that intent, and the main screen is built from it so it
        // receives whatever extras Splash attached.
        return Robolectric.buildActivity(MainActivityKt.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /**
     * setText replaces the field's whole text without key events; the tests use it for titles,
     * bodies, names and labels.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row of the recycler that shows the text, once there is one. */
    private static View row(RecyclerView recycler, String text) {
        // The row is found a second time after the wait because the lambda's result is not kept;
        // layOut runs again inside rowShowing, so the same bound row comes back if nothing changed
        // in between.
        AppDriver.waitFor("row " + text, () -> rowShowing(recycler, text) != null);
        return rowShowing(recycler, text);
    }

    /**
     * Returns the first laid-out child that AppDriver.shows reports as showing the text, or null
     * when no child does.
     */
    private static View rowShowing(RecyclerView recycler, String text) {
        layOut(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (AppDriver.shows(recycler.getChildAt(i), text))
                return recycler.getChildAt(i);
        return null;
    }

    /** Lays the list out as a frame would (tall enough for every row), so its rows are bound. */
    private static RecyclerView layOut(RecyclerView recycler) {
        // Both specs are EXACTLY, so the recycler is sized to 480 by 4000 pixels whatever its
        // content. Rows that fit in that height become children, and rowShowing can see them
        // through getChildCount.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        // Returning the recycler lets callers chain a findViewById onto the laid-out list.
        return recycler;
    }

    /** Opens a squeak's detail screen as a tap on it in a list does. */
    private ActivityController<SqueakDetailActivity> openDetail(Site site, String squeakId) {
        // The extras name the site and the squeak, the same pair a tap in a list passes, so the
        // detail screen loads that squeak from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SqueakDetailActivity.class)
                .putExtra("siteID", site.getID()).putExtra("squeakID", squeakId);
        ActivityController<SqueakDetailActivity> detail = Robolectric.buildActivity(SqueakDetailActivity.class, intent).setup();
        // The wait ends once the web holder has at least one child, which is the point at which
        // the squeak's body has been placed in a view.
        AppDriver.waitFor("squeak details", () -> detail.get().findViewById(R.id.asd_layout_webholder) != null
                && ((ViewGroup) detail.get().findViewById(R.id.asd_layout_webholder)).getChildCount() > 0);
        return detail;
    }

    /** Whether a web view under root was given HTML that contains the text. */
    private static boolean showsHtml(View root, String text) {
        // For a web view only the last loadDataWithBaseURL call is checked, so HTML given through
        // another load method is not seen here.
        if (root instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) root).getLastLoadDataWithBaseURL();
            return data != null && data.data.contains(text);
        }
        // Other view groups are searched depth first, and the first matching web view ends the
        // search with true.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (showsHtml(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Taps a tab of the main screen. */
    private static void tab(MainActivityKt main, int position) {
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(position).view.performClick();
        // executePendingTransactions returns false once no fragment transaction is pending, so the
        // wait ends when the tab's page has been committed.
        AppDriver.waitFor("tab " + position, () -> !main.getSupportFragmentManager().executePendingTransactions());
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The recycler of the compose page of the given class (the first of its kind when there are two). */
    private static RecyclerView pageList(MessageNewEditActivity compose, Class<?> page, int which) {
        // Fragments are filtered by class and which of them are skipped: for example, 0 gives the
        // first TargetsFragment (the call-for's targets) and 1 the second (its members). get
        // throws when fewer pages of that class exist.
        return compose.getSupportFragmentManager().getFragments().stream().filter(page::isInstance)
                .skip(which).findFirst().get().getView().findViewById(R.id.fmnet_recycler);
    }

    /** Picks an item of the activity's toolbar menu, as a tap on it does. */
    private static void pick(Activity activity, int itemId) {
        // The menu belongs to the activity's own toolbar, so the items checked are the ones the
        // screen inflated there.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The wait covers the item being inflated after the screen starts; visibility is not
        // checked before the pick.
        AppDriver.waitFor("menu", () -> menu.findItem(itemId) != null);
        // onOptionsItemSelected runs the screen's handler directly, as a tap on that item would.
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    @Test
    public void newSqueakWithTargetLabelAttachmentAndOptionsShowsInTheFeed() throws Exception {
        // A signed-in author is needed; alice's account is also the one whose name ends up on the
        // squeak.
        ActivityController<MainActivityKt> main = startMain("alice", "alice123");
        // The add button on the main screen starts the compose screen, which AppDriver.follow then
        // builds from the started intent.
        main.get().findViewById(R.id.fm_button_add_squeak).performClick();
        MessageNewEditActivity compose = AppDriver.follow(main.get(), MessageNewEditActivity.class);
        // Pausing and stopping main mirrors it going to the background, so the later restart acts
        // as a return to the feed.
        main.pause().stop();

        type(compose, R.id.fmneb_field_title_text, "Spill at dock 4");
        // A body of blanks only must be rejected: the send shows the empty-body toast and compose
        // stays open.
        type(compose, R.id.fmneb_field_body, "  ");
        pick(compose, R.id.action_squeak_author_send);
        assertEquals("Could not send Squeak; body empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
        type(compose, R.id.fmneb_field_body, "Hydraulic fluid under the press.");
        // The label text is entered first and the floating button then adds it; the saved squeak's
        // first label carries this text.
        type(compose, R.id.fmnel_field_text, "Urgent");
        compose.findViewById(R.id.fmnel_fab_main).performClick();
        // Tapping the Maintenance row selects that team, so the squeak's targets become exactly
        // the MAINTENANCE id.
        row(compose.findViewById(R.id.fmnet_recycler), "Maintenance").findViewById(R.id.vhs2_layout_primary).performClick();
        // One tap on the switch leaves commentsAllowed false on the server, as asserted below.
        compose.findViewById(R.id.fmneo_switch_comments).performClick();

        // The attachment is written into the app's cache directory so the file URI handed back
        // below points to readable content.
        File file = new File(compose.getCacheDir(), "note.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("Pressure 120 bar");
        }
        // Granting storage permission up front lets the storage option launch the picker instead
        // of a permission request.
        shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        compose.findViewById(R.id.vhmneaa_button_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.das_layout_storage).performClick();
        // The picker's started intent is answered with RESULT_OK and the file URI, as if the user
        // had chosen the file.
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        File image = new File(compose.getCacheDir(), "dock.png");
        // A 6 by 4 pixel PNG; its width of 6 is checked on the thumbnail bitmap below.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        compose.findViewById(R.id.vhmneaa_button_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.das_layout_storage).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        RecyclerView attachments = compose.findViewById(R.id.fmnea_recycler);
        // A one-element array holds the thumbnail because the polling lambda can only assign
        // through an effectively final reference.
        ImageView[] thumbnail = new ImageView[1];
        // The wait lets time pass, so the thumbnail can be decoded; it ends only when the view is
        // bound and holds a BitmapDrawable.
        AppDriver.waitWhileTimePasses("the image's thumbnail", () -> (thumbnail[0] = layOut(attachments).findViewById(R.id.vhmneat_image_thumbnail)) != null
                && thumbnail[0].getDrawable() instanceof BitmapDrawable);
        assertEquals(6, ((BitmapDrawable) thumbnail[0].getDrawable()).getBitmap().getWidth());

        // The send is picked only after both attachments are listed, so their uploads belong to
        // this squeak.
        pick(compose, R.id.action_squeak_author_send);
        AppDriver.waitFor("squeak sent", compose::isFinishing);
        // A total of six shows that the send added a single record to the server's seeded squeaks.
        assertEquals(6, server.squeaks.size());
        // The new record is located by its title, since the id is assigned on the server.
        JsonObject held = server.squeaks.values().stream().filter(s -> "Spill at dock 4".equals(s.get("title").getAsString())).findFirst().get();
        assertEquals("Hydraulic fluid under the press.", held.get("body").getAsString());
        // Comparing the serialized array checks both the single target and that nothing else was
        // added.
        assertEquals("[\"" + MAINTENANCE + "\"]", held.get("targets").toString());
        assertEquals("Urgent", held.getAsJsonArray("labels").get(0).getAsJsonObject().get("text").getAsString());
        assertFalse(held.getAsJsonObject("options").get("commentsAllowed").getAsBoolean());
        // References keep the order of attaching: the text note is first and the image second.
        JsonObject attachment = held.getAsJsonArray("references").get(0).getAsJsonObject();
        assertEquals("note.txt", attachment.get("name").getAsString());
        // mediaBytes is keyed by each reference's id, so the uploaded bytes are traced back to
        // this attachment.
        assertEquals("Pressure 120 bar", new String(server.mediaBytes.get(attachment.get("referenceId").getAsString())));
        JsonObject imageAttachment = held.getAsJsonArray("references").get(1).getAsJsonObject();
        assertEquals("dock.png", imageAttachment.get("name").getAsString());
        // The image is compared byte for byte with the file on disk, so it was uploaded as
        // written.
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.mediaBytes.get(imageAttachment.get("referenceId").getAsString()));

        // Bringing main back to the front is what has to make the new squeak appear in its
        // content.
        main.restart().start().resume();
        AppDriver.waitFor("squeak in the feed", () -> AppDriver.shows(main.get().findViewById(R.id.am_content), "Spill at dock 4"));
    }

    @Test
    public void commentFromTheDetailShowsInTheDetail() throws Exception {
        // Sign-in alone suffices here, since openDetail launches the detail screen directly
        // without the main screen.
        Site site = AppDriver.signIn(server, "alice", "alice123");
        ActivityController<SqueakDetailActivity> detail = openDetail(site, SHIFT_HANDOVER);
        RecyclerView comments = detail.get().findViewById(R.id.asd_recycler_comments);
        // Each poll lays the comments list out again, so the add-comment row's button exists once
        // the list has been bound.
        AppDriver.waitFor("add-comment row", () -> layOut(comments).findViewById(R.id.vhca_button) != null);
        comments.findViewById(R.id.vhca_button).performClick();
        MessageNewEditActivity compose = AppDriver.follow(detail.get(), MessageNewEditActivity.class);
        // The detail screen is sent to the background while compose is open, to be resumed below.
        detail.pause().stop();

        type(compose, R.id.fmneb_field_body, "Belts counted: 12.");
        pick(compose, R.id.action_squeak_author_send);
        AppDriver.waitFor("comment sent", compose::isFinishing);
        // The comments object is checked as serialized text, so the new comment is found whatever
        // its key.
        assertTrue(server.squeaks.get(SHIFT_HANDOVER).getAsJsonObject("comments").toString().contains("Belts counted: 12."));

        detail.restart().start().resume();
        // The resumed detail must load the new comment as HTML into a web view under the comments
        // list.
        AppDriver.waitFor("comment in the detail", () -> showsHtml(layOut(comments), "Belts counted: 12."));
    }

    @Test
    public void editFromTheDetailShowsInTheDetail() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        ActivityController<SqueakDetailActivity> detail = openDetail(site, SHIFT_HANDOVER);
        // The edit item of the detail's toolbar opens the compose screen in edit mode for this
        // squeak.
        pick(detail.get(), R.id.asd_menu_edit);
        MessageNewEditActivity opened = AppDriver.follow(detail.get(), MessageNewEditActivity.class);
        detail.pause().stop();

        // The wait ends once the editor shows the squeak's current body, which starts with the
        // seeded text.
        AppDriver.waitFor("the squeak in the editor", () -> opened.findViewById(R.id.fmneb_field_body) != null
                && ((EditText) opened.findViewById(R.id.fmneb_field_body)).getText().toString().startsWith("Line 2 ran clean."));
        MessageNewEditActivity compose = AppDriver.recreate(opened); // turned while editing: the attachment stays
        // The pages come back at once; the squeak is fetched again before the editor can send.
        AppDriver.waitFor("the attachment", () -> AppDriver.shows(layOut(compose.findViewById(R.id.fmnea_recycler)), "shift-report.txt")
                && ((ViewPager) compose.findViewById(R.id.amne_viewPager)).getAdapter() != null);
        // The whole body is replaced; the title field is left alone, and the server keeps its old
        // title.
        type(compose, R.id.fmneb_field_body, "Line 2 ran clean. Belts moved to cage C.");
        pick(compose, R.id.action_squeak_author_send);
        AppDriver.waitFor("edit sent", compose::isFinishing);
        JsonObject held = server.squeaks.get(SHIFT_HANDOVER);
        assertEquals("Line 2 ran clean. Belts moved to cage C.", held.get("body").getAsString());
        // The title is unchanged, so the edit sends the existing title along with the new body.
        assertEquals("Shift handover", held.get("title").getAsString());

        detail.restart().start().resume();
        AppDriver.waitFor("edit in the detail", () -> showsHtml(detail.get().findViewById(R.id.asd_layout_webholder), "Belts moved to cage C."));
        // After the edit, the detail screen marks the squeak as edited.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.asd_text_edited).getVisibility());
    }

    @Test
    public void callForTemplatesAreListedAndSent() throws Exception {
        ActivityController<MainActivityKt> main = startMain("alice", "alice123");
        // Tab 2 holds the call-for list, the fcf_recycler.
        tab(main.get(), 2);
        RecyclerView list = main.get().findViewById(R.id.fcf_recycler);
        row(list, "First aid");
        assertTrue(rowShowing(list, "Forklift request") != null);
        // For alice the delete button is INVISIBLE rather than GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, rowShowing(list, "First aid").findViewById(R.id.vhcf_button_delete).getVisibility());

        // Tapping a template's main area asks for confirmation; the squeak is sent only after the
        // positive button.
        row(list, "Forklift request").findViewById(R.id.vhcf_layout_main).performClick();
        confirm();
        // The success toast is the signal that the send finished.
        AppDriver.waitFor("call for sent", () -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The sent squeak records its template id, carries the template's body text and names
        // alice as its originator.
        assertTrue(server.squeaks.values().stream().anyMatch(s -> s.has("templateID")
                && s.get("templateID").getAsString().equals(FORKLIFT) && s.toString().contains("A forklift is needed at the dock.")
                && s.getAsJsonObject("originator").get("name").getAsString().equals("alice")));
    }

    @Test
    public void newCallForWithTargetAndMemberIsListed() throws Exception {
        // An admin account is used because creating call-fors is tested as admin here.
        ActivityController<MainActivityKt> main = startMain("admin", "admin123");
        tab(main.get(), 2);
        main.get().findViewById(R.id.fm_button_add_call_for).performClick();
        MessageNewEditActivity compose = AppDriver.follow(main.get(), MessageNewEditActivity.class);
        main.pause().stop();

        // A call-for has a name and a description in addition to the body its squeak will carry.
        type(compose, R.id.fmneb_field_name_text, "Spill kit");
        type(compose, R.id.fmneb_field_description_text, "Ask for a spill kit");
        type(compose, R.id.fmneb_field_body, "A spill kit is needed.");
        // Page index 0 is the targets list and index 1 the members list, chosen through pageList.
        row(pageList(compose, TargetsFragment.class, 0), "Safety").findViewById(R.id.vhs2_layout_primary).performClick();
        row(pageList(compose, TargetsFragment.class, 1), "Alice Walker").findViewById(R.id.vhs2_layout_primary).performClick();
        pick(compose, R.id.action_squeak_author_send);
        AppDriver.waitFor("call for saved", compose::isFinishing);
        // The saved template is found by name, since the server assigns its id.
        JsonObject held = server.templates.values().stream().filter(t -> t.get("name").getAsString().equals("Spill kit")).findFirst().get();
        assertEquals("Ask for a spill kit", held.get("description").getAsString());
        // ADMIN comes ahead of ALICE even though only Alice was tapped, so the creating admin is
        // in the originators list without a tap.
        assertEquals("[\"" + ADMIN + "\",\"" + ALICE + "\"]", held.get("originators").toString());
        JsonObject template = held.getAsJsonObject("template");
        assertEquals("A spill kit is needed.", template.get("body").getAsString());
        // The targets live inside the nested template object, next to the body.
        assertEquals("[\"" + SAFETY + "\"]", template.get("targets").toString());

        main.restart().start().resume();
        row(main.get().findViewById(R.id.fcf_recycler), "Spill kit");
    }

    @Test
    public void callForEditIsSavedAndListed() throws Exception {
        ActivityController<MainActivityKt> main = startMain("admin", "admin123");
        tab(main.get(), 2);
        // Editing starts from the row's edit button and needs a confirmation before the editor
        // opens.
        row(main.get().findViewById(R.id.fcf_recycler), "First aid").findViewById(R.id.vhcf_button_edit).performClick();
        confirm();
        // The editor starts asynchronously after the confirm, so the wait is needed before follow
        // can read the started intent.
        AppDriver.waitFor("editor", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        MessageNewEditActivity compose = AppDriver.follow(main.get(), MessageNewEditActivity.class);
        main.pause().stop();

        EditText name = compose.findViewById(R.id.fmneb_field_name_text);
        // The editor arrives prefilled with the stored name and body.
        assertEquals("First aid", name.getText().toString());
        assertEquals("First aid is needed on the floor.", ((EditText) compose.findViewById(R.id.fmneb_field_body)).getText().toString());
        // Only the name changes; the description and body are expected unchanged on the server.
        name.setText("First aid, floor 2");
        pick(compose, R.id.action_squeak_author_send);
        AppDriver.waitFor("call for saved", compose::isFinishing);
        JsonObject held = server.templates.get(FIRST_AID);
        assertEquals("First aid, floor 2", held.get("name").getAsString());
        assertEquals("Call a first aider", held.get("description").getAsString());
        assertEquals("First aid is needed on the floor.", held.getAsJsonObject("template").get("body").getAsString());

        main.restart().start().resume();
        // The renamed template must appear in the list once main is back in front.
        row(main.get().findViewById(R.id.fcf_recycler), "First aid, floor 2");
    }

    @Test
    public void adminDeletesACallFor() throws Exception {
        ActivityController<MainActivityKt> main = startMain("admin", "admin123");
        tab(main.get(), 2);
        RecyclerView list = main.get().findViewById(R.id.fcf_recycler);
        row(list, "Forklift request").findViewById(R.id.vhcf_button_delete).performClick();
        confirm();
        // Waiting also for First aid to remain shows that the list was reloaded rather than
        // emptied.
        AppDriver.waitFor("call for gone", () -> rowShowing(list, "Forklift request") == null && rowShowing(list, "First aid") != null);
        // The template is removed from the server, not just hidden in the list.
        assertFalse(server.templates.containsKey(FORKLIFT));
    }

    @Test
    public void squeakMeFromAMetricTitlesTheSqueakWithTheMetric() throws Exception {
        ActivityController<MainActivityKt> main = startMain("alice", "alice123");
        // Tab 1 lists metrics; tapping a metric row opens its detail, which offers the squeak-me
        // action.
        tab(main.get(), 1);
        row(main.get().findViewById(R.id.fml_recycler), "Units Produced").performClick();
        AppDriver.waitFor("metric detail", () -> main.get().findViewById(R.id.fmd_layout_squeak_me) != null);
        main.get().findViewById(R.id.fmd_layout_squeak_me).performClick();
        // Compose is opened from the metric detail without pausing main, because main is not
        // revisited here.
        MessageNewEditActivity compose = AppDriver.follow(main.get(), MessageNewEditActivity.class);

        // The title field is prefilled with the metric's name.
        assertEquals("Units Produced", ((EditText) compose.findViewById(R.id.fmneb_field_title_text)).getText().toString());
        type(compose, R.id.fmneb_field_body, "Short of target by 20 units.");
        pick(compose, R.id.action_squeak_author_send);
        AppDriver.waitFor("squeak sent", compose::isFinishing);
        // The squeak's only target is AllMetrics.ID, as the serialized targets array shows.
        assertTrue(server.squeaks.values().stream().anyMatch(s -> s.get("title").getAsString().equals("Units Produced")
                && s.get("body").getAsString().equals("Short of target by 20 units.")
                && s.get("targets").toString().equals("[\"" + AllMetrics.ID + "\"]")));
    }

    @Test
    public void typingAnAtNameInTheBodyOffersThatUser() throws Exception {
        // A new squeak is composed so that the body field offers mentions.
        ActivityController<MainActivityKt> main = startMain("alice", "alice123");
        main.get().findViewById(R.id.fm_button_add_squeak).performClick();
        MessageNewEditActivity compose = AppDriver.follow(main.get(), MessageNewEditActivity.class);
        MultiAutoCompleteTextView body = compose.findViewById(R.id.fmneb_field_body);
        // collections run meanwhile, as they may on a device: the fetches' callbacks must be held
        AppDriver.waitFor("mentions and tags", () -> { System.gc(); return body.getAdapter() != null; });

        body.requestFocus();
        // Text is inserted at the cursor rather than set, so the field's tokenizer sees the typed
        // at-name as it would from a keyboard.
        body.getText().insert(body.getSelectionEnd(), "Ask @al");
        // Exactly one suggestion must match the typed prefix al.
        AppDriver.waitFor("suggestions", () -> body.getAdapter().getCount() == 1);
        // A new FrameLayout serves as the parent so the adapter inflates a real row to inspect.
        View offered = body.getAdapter().getView(0, null, new FrameLayout(compose));
        assertEquals("alice", ((TextView) offered.findViewById(R.id.vhmt_text_user_name)).getText().toString());
    }
}
