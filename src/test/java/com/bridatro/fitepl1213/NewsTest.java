package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CommentActivity;
import com.bridatro.fitepl1213.activity.CommentsActivity;
import com.bridatro.fitepl1213.activity.EditForumPollActivity;
import com.bridatro.fitepl1213.activity.NewForumPollActivity;
import com.bridatro.fitepl1213.activity.NewForumTopicActivity;
import com.bridatro.fitepl1213.activity.NewsActivity;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.PollActivity;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** News feed, news and forum items, comments and polls, as manager@example.com. */
public class NewsTest extends NewsTestCase {

    // ---- jobs ----

    @Test
    public void newsFeedShowsTheTabsAndPostsAForumTopic() throws Exception {
        // The team the home screen has loaded.
        TeamManager.getInstance().setCurrentUserTeamId(TeamManager.getInstance().updateUserTeam(ScreenTestCase.call("getUserTeam?sessionid=S1001", null)));
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        assertNotNull(shown(feed, "Season kicks off"));
        assertNotNull(lastReceived("getTeamHeader"));
        // The team's total, week and month points stand apart.
        assertEquals("187 23 64", rowTexts(shown(feed, "187")));
        // Scrolled to its end, the feed loads the next page, until an empty page ends it: each item shows once.
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        assertTrue(scrollToTheEnd(list));
        assertNotNull(shown(feed, "Deadline day"));
        assertEquals(1 + 3, list.getAdapter().getCount());
        assertEquals(List.of("1", "2", "3"), pagesAsked("getNewsfeed"));

        // The matchday tab, untouched, asks for a page at a time and stops at its empty page 2.
        feed.findViewById(R.id.btn_tab_twitter).performClick();
        assertNotNull(shown(feed, "Northbridge United beat Riverside Athletic."));
        assertEquals(List.of("1", "2"), pagesAsked("getMatchdayNews"));
        // Back on the news tab, each item shows once and no page is asked again.
        feed.findViewById(R.id.btn_tab_news).performClick();
        assertNotNull(shown(feed, "Deadline day"));
        assertEquals(1 + 3, list.getAdapter().getCount());
        assertEquals(List.of("1", "2", "3"), pagesAsked("getNewsfeed"));

        feed.findViewById(R.id.btn_tab_forum).performClick();
        assertNotNull(shown(feed, "Who is your captain?"));
        // This manager is a coach: the forum offers the create button.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.btn_title_makestatement).getVisibility());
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
    public void aManagerWithoutATeamSeesThePickPanelCountingDownToTheSeasonStart() throws Exception {
        // newbie@example.com has no team and has chosen the cup competition, in preseason.
        storeSession("S1002");
        SessionManager.getInstance().openDefaultSession("S1002");
        ScreenTestCase.call("setApp", "sessionid=S1002&appid=2");
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        assertNotNull(shown(feed, "Pick your team"));
        assertFalse(feed.findViewById(R.id.quickTeamHolder).isShown());
        TextView days = feed.findViewById(R.id.daysCountdown);
        assertTrue(waitFor(() -> days.getText().length() > 0));
        long before = secondsLeft(rowTexts(days));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long after = secondsLeft(rowTexts(days));
        assertTrue(after >= 0 && after < before);
    }

    /** Days, hours, minutes and seconds left as seconds; each value is a number not below 0. */
    private static long secondsLeft(String countdown) {
        long total = 0;
        int[] scale = {24, 60, 60, 1};
        for (int i = 0; i < 4; i++) {
            long value = Long.parseLong(countdown.split(" ")[i]);
            assertTrue(value >= 0);
            total = (total + value) * scale[i];
        }
        return total;
    }

    @Test
    @Config(qualifiers = "w411dp-h480dp")
    public void newsTabLeftMidwayShowsEachItemOnceOnReturn() throws Exception {
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        assertNotNull(shown(feed, "Season kicks off"));
        // Page 1 fills this screen: the next page waits for a scroll.
        assertEquals(List.of("1"), pagesAsked("getNewsfeed"));
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        assertEquals(List.of("1", "2"), pagesAsked("getNewsfeed"));

        feed.findViewById(R.id.btn_tab_twitter).performClick();
        assertNotNull(shown(feed, "Northbridge United beat Riverside Athletic."));
        feed.findViewById(R.id.btn_tab_news).performClick();
        assertTrue(scrollToTheEnd(list));
        assertEquals(1 + 3, list.getAdapter().getCount());
        assertEquals(List.of("1", "2", "3"), pagesAsked("getNewsfeed"));
    }

    @Test
    public void forumTopicOpensAndItsWriterEditsAndDeletesIt() throws Exception {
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

        // Deleted from its comments screen, the topic closes that screen and leaves the forum.
        tap(news, string(R.string.newsfeed_start_comments));
        CommentsActivity comments = next(news, CommentsActivity.class);
        tap(comments, "Delete");
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("322", lastReceived("deleteNewsItem").get("articleid"));
        assertTrue(waitFor(comments::isFinishing));
        NewsfeedActivity after = forum();
        assertNotNull(shown(after, "Who is your captain?"));
        assertNull(find(after.getWindow().getDecorView(), "Wildcard week?"));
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
        // The item's and the comment's writer stand apart from their times.
        assertEquals("Season kicks off 2012-08-17 09:00:00", rowTexts(shown(others, "Season kicks off")));
        assertEquals("Pat Long 2012-08-17 10:00:00", rowTexts(shown(others, "Pat Long")));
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
        assertTrue(waitFor(poll::isFinishing));
        NewsfeedActivity after = forum();
        assertNotNull(shown(after, "Who is your captain?"));
        assertTrue(find(after.getWindow().getDecorView(), "Champions?") == null);
    }

    @Test
    public void aPollShowsItsDateAndEveryAnswersResult() throws Exception {
        NewsfeedActivity feed = forum();
        tap(feed, "Best club this season?");
        PollActivity poll = next(feed, PollActivity.class);
        assertNotNull(shown(poll, "Tuesday 21 August 2012"));
        tap(poll, "Castle Rovers");
        tap(poll, "Vote");
        assertTrue(shown(poll, "60%").getHeight() > 0 && shown(poll, "40%").getHeight() > 0);
    }

    /** Scrolls the list to its last item until the paging footer goes; false after 20 s. */
    private static boolean scrollToTheEnd(ListView list) throws InterruptedException {
        return waitFor(() -> {
            list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getFooterViewsCount() == 0;
        });
    }

    /** The pages of this feed the stand-in was asked for, once the screen has had half a second to ask for more. */
    private static List<String> pagesAsked(String method) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return server().received(method).stream().map(r -> r.get("page")).collect(Collectors.toList());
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

    @Test
    public void aCommentOnAPollIsDeletedWithoutThePoll() throws Exception {
        NewsfeedActivity feed = forum();
        tap(feed, "Best club this season?");
        PollActivity poll = next(feed, PollActivity.class);
        tap(poll, string(R.string.newsfeed_start_comments));
        CommentsActivity comments = next(poll, CommentsActivity.class);
        tap(comments, "Add a comment");
        childForResult(comments, CommentActivity.class, c -> write(c, "Rovers all the way"));
        clickInRow(comments, "\"Rovers all the way\"", "Delete");
        confirm(ShadowDialog.getLatestDialog());
        assertNotNull(lastReceived("deleteNewsItem").get("commentid"));
        assertTrue(waitFor(() -> find(comments.getWindow().getDecorView(), "\"Rovers all the way\"") == null));
        assertNotNull(shown(forum(), "Best club this season?"));
    }

    @Test
    public void anAdvertSlotWithNoAdvertLeavesTheMatchdayItemsShown() throws Exception {
        server().replyNext("getMatchdayNews", "[{\"newsitemid\": \"312\", \"type\": \"7\", \"comments\": \"0\"},"
                + " {\"newsitemid\": \"311\", \"type\": \"8\", \"comments\": \"0\", \"body\": \"Castle Rovers win it late.\"}]");
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        assertNotNull(shown(feed, "Transfer tips"));
        feed.findViewById(R.id.btn_tab_twitter).performClick();
        assertNotNull(shown(feed, "Castle Rovers win it late."));
        // The slot shows nothing of the news tab's rows.
        assertNull(find(feed.getWindow().getDecorView(), "Season kicks off"));
        assertNull(find(feed.getWindow().getDecorView(), "Transfer tips"));
    }
}
