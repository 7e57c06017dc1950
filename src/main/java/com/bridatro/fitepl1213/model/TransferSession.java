/*
 * Tracks pending buy and sell moves against the shared PickITeamData held by FiTState. The
 * constructor starts a pick session with a budget derived from the user team's value and loads the
 * current players into it. Each added or removed transfer then adds the player to that shared data
 * or removes them from it. validateTransfer judges the resulting team. addPlayerForTransfer allows
 * at most one pending entry per player id.
 */
package com.bridatro.fitepl1213.model;

import android.util.Pair;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.FiTState;

import java.util.HashSet;
import java.util.List;

public class TransferSession {
    //public enum
    public enum TransferValidateResult {
        SUCCESS,
        WRONG_PLAYER_NUMBER,
        INVALID_TEAM,
        NOT_ENOUGH_MONEY,
        INVALID_SAME_CLUB,
    }

    public enum BuySellBtnState {
        BUY,
        SELL,
        ABSENT,
    }

    //private constants
    private static final int PLAYER_IN_TEAM_NUM = 11;
    //private fields
    private HashSet<Pair<Player, Boolean>> playersForTransfer;

    //constructor
    public TransferSession(List<PlayerInTeam> currentTeam) {
        if (currentTeam == null) {
            throw new IllegalArgumentException("TransferSession.TransferSession(): get null as currentTeam parameter");
        }

        // The team value is scaled by 1000 and truncated, so a value of 100.5 gives a budget of
        // 100500.
        long budget = (long)(TeamManager.getInstance().getCurrentUserTeam().value * 1000);
        // Later methods reach this same data through FiTState.getInstance().getPickITeamData().
        PickITeamData teamHolder = FiTState.getInstance().startPickITeam(budget);
        for (Player it : currentTeam) {
            teamHolder.addPlayer(it);
        }

        // The starting team must pass isTeamValid4Players before any transfer is recorded.
        FiTAssertExeption._assert(teamHolder.isTeamValid4Players(), "TransferSession.TransferSession(): Logic error - get invalid team");

        playersForTransfer = new HashSet<Pair<Player, Boolean>>();
    }

    //public methods
    public boolean addPlayerForTransfer(Player player, boolean isBuy) {
        if (player == null) {
            throw new IllegalArgumentException("TransferSession.addPlayerForTransfer() - null player");
        }

        boolean res;
        // A player who already has a pending entry, buy or sell, is rejected without touching the
        // team data.
        if (findPendingPlayer(player.playerId) != null) {
            res = false;
        } else {
            if (isBuy) {
                FiTState.getInstance().getPickITeamData().addPlayerFromTransfer(player);
            } else {
                FiTState.getInstance().getPickITeamData().removePlayerFromTransfer(player);
            }
            playersForTransfer.add(new Pair<Player, Boolean>(player, Boolean.valueOf(isBuy)));
            res = true;
        }

        return res;
    }

    public void removePlayerFromTransfer(Player player, boolean isSell) {
        for (Pair<Player, Boolean> it : playersForTransfer) {
            // Matches by playerId, not by object identity, and removes only the first match before
            // stopping iteration.
            if (it.first.playerId == player.playerId) {
                playersForTransfer.remove(it);
                break;
            }
        }

        playersForTransfer.remove(new Pair<Integer, Boolean>(player.playerId, isSell));
        // isSell true removes the player from the team data and false adds them, so undoing a buy
        // made with isBuy true takes isSell true.
        if (isSell) {
            FiTState.getInstance().getPickITeamData().removePlayerFromTransfer(player);
        } else {
            FiTState.getInstance().getPickITeamData().addPlayerFromTransfer(player);
        }
    }

    public HashSet<Pair<Player, Boolean>> getCurrentTransferPlayer() {
        // Returns the live set, so changes by a caller alter the session itself.
        return playersForTransfer;
    }

    public TransferValidateResult validateTransfer() {
        // Checks run in order and the first failure decides, so a team over budget with 10 players
        // reports NOT_ENOUGH_MONEY rather than WRONG_PLAYER_NUMBER.
        TransferValidateResult res = TransferValidateResult.SUCCESS;

        PickITeamData teamHolder = FiTState.getInstance().getPickITeamData();
        int playerNum = teamHolder.getPlayerNumber();
        if (!teamHolder.isBudgetValid()) {
            res = TransferValidateResult.NOT_ENOUGH_MONEY;
        } else if (PLAYER_IN_TEAM_NUM != playerNum) {
            res = TransferValidateResult.WRONG_PLAYER_NUMBER;
        } else if (!teamHolder.isTeamValidFormation()) {
            res = TransferValidateResult.INVALID_TEAM;
        } else if (!teamHolder.isTeamValid4Players()) {
            res = TransferValidateResult.INVALID_SAME_CLUB;
        }

        return res;
    }

    public BuySellBtnState getBuySellBtnState(int playerId) {
        BuySellBtnState res = BuySellBtnState.BUY;

        PickITeamData teamHolder = FiTState.getInstance().getPickITeamData();
        if (teamHolder.containsPlayer(playerId)) {
            res = BuySellBtnState.SELL;
        }

        // A pending sell overrides both BUY and SELL with ABSENT, while a pending buy leaves the
        // team-based result.
        Pair<Player, Boolean> pending = findPendingPlayer(playerId);
        if (pending != null && !pending.second) {
            res = BuySellBtnState.ABSENT;
        }

        return res;
    }

    /**
     * Linear scan that returns the first pair with a matching id, or null.
     */
    private Pair<Player, Boolean> findPendingPlayer(int playerId) {
        for (Pair<Player, Boolean> it : playersForTransfer) {
            if (it.first.playerId == playerId) {
                return it;
            }
        }
        return null;
    }

}
