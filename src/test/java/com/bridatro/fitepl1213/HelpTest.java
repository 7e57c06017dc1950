package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridatro.fitepl1213.activity.HelpActivity;
import com.bridatro.fitepl1213.activity.HelpFaq;
import com.bridatro.fitepl1213.activity.HelpPager;
import com.bridatro.fitepl1213.activity.HelpWeb;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AccountTestCase {

    /** The screen the help list opens for the topic at this position. */
    private static Intent open(HelpActivity help, int position) {
        ListView list = help.getListView();
        list.performItemClick(null, position, position);
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void helpTopicsOpenTheirPagesAndTheLegalTexts() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.getListView();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Frequently asked questions", list.getAdapter().getItem(6));

        Intent welcome = open(help, 0);
        assertEquals(HelpPager.class.getName(), welcome.getComponent().getClassName());
        assertEquals(0, welcome.getIntExtra("topic", -1));
        Robolectric.buildActivity(HelpPager.class, welcome).setup();

        // The FAQ's sections open and close their answers.
        HelpFaq faq = Robolectric.buildActivity(HelpFaq.class, open(help, 6)).setup().get();
        View answer = faq.findViewById(R.id.help_faq_transfers);
        assertEquals(View.GONE, answer.getVisibility());
        click(faq, "Transfers");
        assertEquals(View.VISIBLE, answer.getVisibility());
        click(faq, "Transfers");
        assertEquals(View.GONE, answer.getVisibility());

        Intent terms = open(help, 7);
        HelpWeb web = Robolectric.buildActivity(HelpWeb.class, terms).setup().get();
        WebView page = web.findViewById(R.id.helpWebview);
        assertEquals("http://www.sports-game.example/termsofservice.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(open(help, 8).getStringExtra("url").endsWith("privacypolicy.html"));

        // Contact us writes an email.
        Intent contact = open(help, 9);
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail-team.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
