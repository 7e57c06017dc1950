package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine.PurchaseState;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** The squad rules of team picking. */
public class FiTGameEngineTest extends FiTTestCase {

    private Activity screen;
    private FiTGameEngine engine;

    @After
    public void settle() throws Exception {
        PickTeamTest.settle();
    }

    @Before
    public void pickingEngine() throws Exception {
        ShadowChoreographer.setPaused(true);
        storeSession("S1002");
        SessionManager.getInstance().openDefaultSession("S1002");
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        engine = FiTGameEngine.getInstance(screen);
        engine.startPickingNewTeam(null);
    }

    static PlayerModel player(String id, String position, String club, String value) throws Exception {
        return new PlayerModel(new JSONObject().put("playerid", id).put("position", position).put("teamid", club).put("value", value));
    }

    /** 4-4-2 from four clubs, 3 from club 1, 63.5m. */
    static ArrayList<PlayerModel> legalSquad() throws Exception {
        ArrayList<PlayerModel> squad = new ArrayList<>();
        squad.add(player("101", "GK", "1", "4.5"));
        squad.add(player("102", "DEF", "1", "4.5"));
        squad.add(player("120", "DEF", "4", "4.5"));
        squad.add(player("121", "DEF", "4", "5.0"));
        squad.add(player("126", "DEF", "5", "5.0"));
        squad.add(player("104", "MID", "1", "5.5"));
        squad.add(player("122", "MID", "4", "5.5"));
        squad.add(player("110", "MID", "2", "6.0"));
        squad.add(player("128", "MID", "5", "6.0"));
        squad.add(player("112", "FOR", "2", "8.5"));
        squad.add(player("130", "FOR", "5", "8.5"));
        return squad;
    }

    @Test
    public void budgetIs75LessTheSelection() throws Exception {
        assertEquals(75.0f, engine.remainingTeamBuildingBudget(), 0.001f);
        for (PlayerModel p : legalSquad()) {
            assertTrue(engine.buyPlayer(p));
        }
        assertEquals(11.5f, engine.remainingTeamBuildingBudget(), 0.001f);
        engine.sellPlayer(engine.teamSelection.get(10));
        assertEquals(20.0f, engine.remainingTeamBuildingBudget(), 0.001f);
        // Outside picking there is no building budget.
        engine.endPickingNewTeam(false);
        assertEquals(0.0f, engine.remainingTeamBuildingBudget(), 0.0f);
        assertTrue(engine.teamSelection.isEmpty());
    }

    @Test
    public void spendingExactlyTheBudgetLeavesZero() throws Exception {
        engine.buyPlayer(player("1", "GK", "1", "37.45"));
        engine.buyPlayer(player("2", "FOR", "2", "37.55"));
        assertEquals(0.0f, engine.remainingTeamBuildingBudget(), 0.0f);
    }

    @Test
    public void selectionIsKeptInPositionOrder() throws Exception {
        engine.buyPlayer(player("1", "FOR", "1", "5"));
        engine.buyPlayer(player("2", "DEF", "2", "5"));
        engine.buyPlayer(player("3", "GK", "3", "5"));
        engine.buyPlayer(player("4", "MID", "4", "5"));
        StringBuilder order = new StringBuilder();
        for (PlayerModel p : engine.teamSelection) {
            order.append(p.getPosition()).append(' ');
        }
        assertEquals("GK DEF MID FOR ", order.toString());
    }

    @Test
    public void aFullPositionRefusesThePick() throws Exception {
        assertTrue(engine.buyPlayer(player("1", "FOR", "1", "5")));
        assertTrue(engine.buyPlayer(player("2", "FOR", "2", "5")));
        assertTrue(engine.buyPlayer(player("3", "FOR", "3", "5")));
        assertFalse(engine.buyPlayer(player("4", "FOR", "4", "5")));
        assertEquals("You have selected too many players in this position", PickTeamTest.latestAlert());
        assertEquals(3, engine.teamSelection.size());
    }

    @Test
    public void anUnknownPositionIsNeverAllowed() throws Exception {
        assertFalse(engine.buyPlayer(player("1", "", "1", "5")));
        assertEquals("You have selected too many players in this position", PickTeamTest.latestAlert());
    }

    @Test
    public void aTwelfthPlayerIsRefused() throws Exception {
        for (PlayerModel p : legalSquad()) {
            engine.buyPlayer(p);
        }
        assertFalse(engine.buyPlayer(player("999", "MID", "6", "4")));
        assertEquals("You have already selected 11 players", PickTeamTest.latestAlert());
        assertEquals(11, engine.teamSelection.size());
    }

    @Test
    public void formationNeedsOneKeeperAndAListedSplit() throws Exception {
        ArrayList<PlayerModel> squad = legalSquad();
        assertTrue(engine.validTeamFormation(squad));
        // 5-5-0: eleven players but no forward.
        squad.set(9, player("103", "DEF", "1", "5"));
        squad.set(10, player("105", "MID", "1", "5"));
        assertFalse(engine.validTeamFormation(squad));
        // No keeper.
        ArrayList<PlayerModel> noKeeper = legalSquad();
        noKeeper.set(0, player("106", "FOR", "1", "5"));
        assertFalse(engine.validTeamFormation(noKeeper));
    }

    @Test
    public void clubLimitIsTheAppsSameteamOrFourWithoutAppData() throws Exception {
        ArrayList<PlayerModel> four = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            four.add(player("x" + i, "MID", "1", "5"));
        }
        assertNull(LoadManager.getInstance().app());
        assertTrue(engine.validNumberOfPlayersFromEachTeam(four));
        four.add(player("x4", "MID", "1", "5"));
        assertFalse(engine.validNumberOfPlayersFromEachTeam(four));
        assertTrue(engine.validNumberOfPlayersFromEachTeam(new ArrayList<>()));

        // The stand-in's competition 1 allows 3 from a club.
        LoadManager.getInstance().beginDataLoad("S1002");
        assertTrue(PickTeamTest.await(() -> LoadManager.getInstance().app() != null));
        assertFalse(engine.validNumberOfPlayersFromEachTeam(new ArrayList<>(four.subList(0, 4))));
        assertTrue(engine.validNumberOfPlayersFromEachTeam(legalSquad()));
    }

    @Test
    public void aPickedPlayerIsOfferedForSaleAndPickingTwiceKeepsTheSelection() throws Exception {
        PlayerModel keeper = player("101", "GK", "1", "4.5");
        assertEquals(PurchaseState.EBuyPlayer, engine.purchaseStateForPlayer(keeper));
        engine.buyPlayer(keeper);
        assertEquals(PurchaseState.ESellPlayer, engine.purchaseStateForPlayer(keeper));
        // Starting again while picking changes nothing.
        engine.startPickingNewTeam(legalSquad());
        assertEquals(1, engine.teamSelection.size());
        // Selling a player not picked changes nothing.
        engine.sellPlayer(player("555", "DEF", "2", "5"));
        assertEquals(1, engine.teamSelection.size());
    }

    @Test
    public void updatingATeamStartsFromItsPlayersAndValue() throws Exception {
        engine.endPickingNewTeam(false);
        engine.currentTeam = new JSONObject().put("value", "70.5");
        engine.startPickingNewTeam(legalSquad());
        assertEquals(70.5f, engine.budget, 0.0f);
        assertEquals(11, engine.teamSelection.size());
        assertEquals(7.0f, engine.remainingTeamBuildingBudget(), 0.001f);
        // Without a team value the budget falls to 0.
        engine.endPickingNewTeam(false);
        engine.currentTeam = new JSONObject();
        engine.startPickingNewTeam(legalSquad());
        assertEquals(0.0f, engine.budget, 0.0f);
    }
}
