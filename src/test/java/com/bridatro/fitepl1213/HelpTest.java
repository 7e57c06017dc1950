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
import com.bridatro.fitepl1213.activity.HelpSpecialFeatures;
import com.bridatro.fitepl1213.activity.HelpWeb;

import org.junit.Test;

public class HelpTest extends ScreenTestCase {

    /** The screen the help list opens for the topic at this position. */
    private static Intent topic(HelpActivity help, int position) {
        ListView list = help.getListView();
        list.performItemClick(null, position, position);
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void helpTopicsOpenTheirPagesAndTheLegalTexts() throws Exception {
        HelpActivity help = open(HelpActivity.class);
        ListView list = help.getListView();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Frequently asked questions", list.getAdapter().getItem(6));

        Intent welcome = topic(help, 0);
        assertEquals(HelpPager.class.getName(), welcome.getComponent().getClassName());
        assertEquals(0, welcome.getIntExtra("topic", -1));
        open(HelpPager.class, welcome);

        // Special features' sections open and close their panels.
        HelpSpecialFeatures features = open(HelpSpecialFeatures.class, topic(help, 5));
        View bonus = features.findViewById(R.id.help_sf_bonush2h);
        click(features, "Bonus head-to-head");
        assertEquals(View.VISIBLE, bonus.getVisibility());
        click(features, "Bonus head-to-head");
        assertEquals(View.GONE, bonus.getVisibility());

        // The FAQ's sections open and close their answers.
        HelpFaq faq = open(HelpFaq.class, topic(help, 6));
        View answer = faq.findViewById(R.id.help_faq_transfers);
        assertEquals(View.GONE, answer.getVisibility());
        click(faq, "Transfers");
        assertEquals(View.VISIBLE, answer.getVisibility());
        click(faq, "Transfers");
        assertEquals(View.GONE, answer.getVisibility());

        Intent terms = topic(help, 7);
        HelpWeb web = open(HelpWeb.class, terms);
        WebView page = web.findViewById(R.id.helpWebview);
        assertEquals("http://www.sports-game.example/termsofservice.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(topic(help, 8).getStringExtra("url").endsWith("privacypolicy.html"));

        // Contact us writes an email.
        Intent contact = topic(help, 9);
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail-team.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
