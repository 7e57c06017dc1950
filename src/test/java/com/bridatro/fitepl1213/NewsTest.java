package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CommentActivity;
import com.bridatro.fitepl1213.activity.CommentsActivity;
import com.bridatro.fitepl1213.activity.EditForumPollActivity;
import com.bridatro.fitepl1213.activity.NewForumPollActivity;
import com.bridatro.fitepl1213.activity.NewForumTopicActivity;
import com.bridatro.fitepl1213.activity.NewsActivity;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.PollActivity;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** News feed, news and forum items, comments and polls, as manager@example.com. */
@Config(qualifiers = "w411dp-h2000dp")
public class NewsTest extends AccountTestCase {

    @Before
    public void signIn() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        DataStore.getInstance().clearCaches();
        storeSession("S1001");
        app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putString("userid", "1001").commit();
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    // ---- helpers ----

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(app(), c) : i).setup().visible().get();
    }

    /** The shown view with this text, once the stand-in's answer has been drawn; null after 10 s. */
    static View shown(Activity a, String text) throws InterruptedException {
        View[] hit = new View[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (hit[0] = find(a.getWindow().getDecorView(), text)) != null;
        });
        return hit[0];
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Clicks the button with this text in the list row that shows rowText. */
    static void clickInRow(Activity a, String rowText, String button) throws InterruptedException {
        View row = shown(a, rowText);
        assertNotNull("no row " + rowText, row);
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        View b = find(row, button);
        assertNotNull("no " + button + " in row " + rowText, b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, String text) throws InterruptedException {
        View v = shown(a, text);
        assertNotNull("no view " + text, v);
        // A touch lands on the nearest view that takes clicks.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the screen the parent started for a result and hands its result back. */
    static <T extends Activity> void childForResult(Activity parent, Class<T> c, Consumer<T> ui) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(c.getName(), started.intent.getComponent().getClassName());
        T child = open(c, started.intent);
        ui.accept(child);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void write(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.comment_edit)).setText(text);
        c.done(null);
    }

    static <T extends Activity> T next(Activity a, Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    static String lastAlert() throws InterruptedException {
        return alertMessage();
    }

    static void confirm(Dialog queryDialog) {
        queryDialog.findViewById(R.id.btn_dialog_alertbox_base_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, String> lastReceived(String method) throws InterruptedException {
        assertTrue(method, waitFor(() -> !server().received(method).isEmpty()));
        List<Map<String, String>> l = server().received(method);
        return l.get(l.size() - 1);
    }

    static NewsfeedActivity forum() throws InterruptedException {
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        feed.findViewById(R.id.btn_tab_forum).performClick();
        return feed;
    }

    // ---- jobs ----

    @Test
    public void newsFeedShowsTheTabsAndPostsAForumTopic() throws Exception {
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        assertNotNull(shown(feed, "Season kicks off"));
        assertNotNull(server().received("getTeamHeader").get(0));

        feed.findViewById(R.id.btn_tab_twitter).performClick();
        assertNotNull(shown(feed, "Northbridge United beat Riverside Athletic."));

        feed.findViewById(R.id.btn_tab_forum).performClick();
        assertNotNull(shown(feed, "Who is your captain?"));
        feed.findViewById(R.id.btn_title_makestatement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("New topic");
        childForResult(feed, NewForumTopicActivity.class, t -> {
            ((EditText) t.findViewById(R.id.topic_title)).setText("Best keeper?");
            ((EditText) t.findViewById(R.id.topic_content)).setText("Cheap keepers that start.");
            t.done(null);
        });

        Map<String, String> posted = lastReceived("addNewsTopic");
        assertEquals("6", posted.get("typeid"));
        assertEquals("Cheap keepers that start.", posted.get("body"));
        assertNotNull(shown(feed, "Best keeper?"));
    }

    @Test
    public void forumTopicOpensAndItsWriterEditsIt() throws Exception {
        NewsfeedActivity feed = forum();
        tap(feed, "Wildcard week");
        NewsActivity news = next(feed, NewsActivity.class);
        assertNotNull(shown(news, "Is it time to use the wildcard?"));

        tap(news, "Edit");
        childForResult(news, NewForumTopicActivity.class, t -> {
            assertEquals("Wildcard week", ((EditText) t.findViewById(R.id.topic_title)).getText().toString());
            ((EditText) t.findViewById(R.id.topic_title)).setText("Wildcard week?");
            t.done(null);
        });
        assertEquals("322", lastReceived("editNewsTopic").get("topicid"));
        assertNotNull(shown(news, "Wildcard week?"));
    }

    @Test
    public void commentsAreReadAddedEditedDeletedAndReported() throws Exception {
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        clickInRow(feed, "Transfer tips", string(R.string.newsfeed_start_comments));
        CommentsActivity comments = next(feed, CommentsActivity.class);
        assertNotNull(shown(comments, "Transfer tips"));

        tap(comments, "Add a comment");
        childForResult(comments, CommentActivity.class, c -> write(c, "Buy strikers"));
        assertEquals("302", lastReceived("addCommentStatement").get("newsitemid"));
        assertNotNull(shown(comments, "\"Buy strikers\""));

        clickInRow(comments, "\"Buy strikers\"", "Edit");
        childForResult(comments, CommentActivity.class, c -> write(c, "Buy defenders"));
        assertNotNull(lastReceived("updateCommentStatement").get("newscommentid"));
        assertNotNull(shown(comments, "\"Buy defenders\""));

        clickInRow(comments, "\"Buy defenders\"", "Delete");
        confirm(ShadowDialog.getLatestDialog());
        lastReceived("deleteNewsItem");
        assertTrue(waitFor(() -> find(comments.getWindow().getDecorView(), "\"Buy defenders\"") == null));

        // Someone else's comment is reported, not edited.
        NewsfeedActivity feed2 = open(NewsfeedActivity.class, null);
        clickInRow(feed2, "Season kicks off", "1 comment");
        CommentsActivity others = next(feed2, CommentsActivity.class);
        clickInRow(others, "\"Good luck everyone!\"", "Report");
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("401", lastReceived("reportNewsItem").get("newscommentid"));
        assertEquals("Thank you, a moderator will look at it", lastAlert());
    }

    @Test
    public void pollIsCreatedVotedEditedAndDeleted() throws Exception {
        NewsfeedActivity feed = forum();
        assertNotNull(shown(feed, "Who is your captain?"));
        feed.findViewById(R.id.btn_title_makestatement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("New poll");
        childForResult(feed, NewForumPollActivity.class, p -> {
            ((EditText) p.findViewById(R.id.poll_title)).setText("Title winners?");
            ((EditText) p.findViewById(R.id.poll_body)).setText("Who wins the league?");
            ViewGroup options = p.findViewById(R.id.poll_options_container);
            ((EditText) options.getChildAt(0).findViewById(R.id.poll_option_text)).setText("Northbridge");
            ((EditText) options.getChildAt(1).findViewById(R.id.poll_option_text)).setText("Castle");
            p.done(null);
            try {
                waitFor(p::isFinishing);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("[\"Northbridge\",\"Castle\"]", lastReceived("addNewsPoll").get("options"));

        tap(feed, "Title winners?");
        PollActivity poll = next(feed, PollActivity.class);
        tap(poll, "Castle");
        tap(poll, "Vote");
        assertNotNull(lastReceived("addNewsPollVote").get("answerid"));
        assertNotNull(shown(poll, "100%"));

        tap(poll, "Edit");
        childForResult(poll, EditForumPollActivity.class, e -> {
            assertEquals("Castle", ((EditText) ((ViewGroup) e.findViewById(R.id.poll_options_container)).getChildAt(1)
                    .findViewById(R.id.poll_option_text)).getText().toString());
            ((EditText) e.findViewById(R.id.poll_title)).setText("Champions?");
            e.done(null);
            try {
                waitFor(e::isFinishing);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        });
        assertNotNull(shown(poll, "Champions?"));

        tap(poll, "Delete");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("7", lastReceived("deleteNewsItem").get("typeid"));
        NewsfeedActivity after = forum();
        assertNotNull(shown(after, "Who is your captain?"));
        assertTrue(find(after.getWindow().getDecorView(), "Champions?") == null);
    }

    // ---- rules and error paths ----

    @Test
    public void failedTopicPostAndIncompletePollAreReported() throws Exception {
        NewsfeedActivity feed = forum();
        assertNotNull(shown(feed, "Who is your captain?"));
        feed.findViewById(R.id.btn_title_makestatement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("New topic");
        server().failNext("addNewsTopic", 500);
        childForResult(feed, NewForumTopicActivity.class, t -> {
            ((EditText) t.findViewById(R.id.topic_title)).setText("Lost topic");
            ((EditText) t.findViewById(R.id.topic_content)).setText("Never posted");
            t.done(null);
        });
        assertEquals(string(R.string.vc_addtopic_txt_addnewsfail), lastAlert());

        // A poll needs two answers; nothing is sent without them.
        NewForumPollActivity poll = open(NewForumPollActivity.class, null);
        ((EditText) poll.findViewById(R.id.poll_title)).setText("Half a poll");
        ((EditText) poll.findViewById(R.id.poll_body)).setText("One answer only");
        ((EditText) ((ViewGroup) poll.findViewById(R.id.poll_options_container)).getChildAt(0)
                .findViewById(R.id.poll_option_text)).setText("Yes");
        poll.done(null);
        assertEquals(string(R.string.pollrequiresatleasttwooptions), lastAlert());
        assertTrue(server().received("addNewsPoll").isEmpty());
    }

    @Test
    public void voteWithoutAnswerAndFailedCommentAreReported() throws Exception {
        NewsfeedActivity feed = forum();
        tap(feed, "Best club this season?");
        PollActivity poll = next(feed, PollActivity.class);
        assertNotNull(shown(poll, "Castle Rovers"));
        tap(poll, "Vote");
        assertEquals(string(R.string.vc_newspoll_txt_selectoption), lastAlert());
        assertTrue(server().received("addNewsPollVote").isEmpty());

        tap(poll, string(R.string.newsfeed_start_comments));
        CommentsActivity comments = next(poll, CommentsActivity.class);
        server().failNext("addCommentStatement", 500);
        tap(comments, "Add a comment");
        childForResult(comments, CommentActivity.class, c -> write(c, "Lost comment"));
        assertEquals(string(R.string.failedtoaddcomment), lastAlert());
    }

    private static void clickInDialog(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View b = find(d.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in dialog", b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
