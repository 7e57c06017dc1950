package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.fitepl1213.activity.OffersActivity;
import com.bridatro.fitepl1213.webClient.SessionManager;

import org.junit.Before;
import org.junit.Test;

public class OffersTest extends ScreenTestCase {

    @Before
    public void signIn() {
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offersShowByTabAndClaimOpensTheBookmaker() throws Exception {
        OffersActivity offers = open(OffersActivity.class);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) offers.findViewById(R.id.offersRecyclerView)).getAdapter();
        assertTrue(waitFor(() -> adapter.getItemCount() == 1));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(offers), 0);
        adapter.onBindViewHolder(row, 0);
        assertTrue(shows(row.itemView, "Bet 10 get 30 in free bets") && shows(row.itemView, "Bookie A"));
        // The offer's texts lie on the bookmaker's colour, in a colour that reads on it.
        for (int id : new int[] {R.id.bookieNameLbl, R.id.offerLbl, R.id.termsLbl}) {
            assertTrue(readable(row.itemView.findViewById(id)));
        }

        row.itemView.findViewById(R.id.claimOfferBtn).performClick();
        Intent tab = shadowOf(offers).getNextStartedActivity();
        assertEquals("https://bookie.example/join", tab.getDataString());

        click(offers, "Special offers");
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, offers.findViewById(R.id.noOffersLbl).getVisibility());
    }

    @Test
    public void offersTheServerCannotGiveShowAnAlert() throws Exception {
        server().failNext("getPromos", 500);
        open(OffersActivity.class);
        assertEquals("Failed to get offers", alertMessage());
    }
}
