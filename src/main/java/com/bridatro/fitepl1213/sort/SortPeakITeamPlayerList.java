package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.Player;

import java.util.Comparator;

/**
 * Orders players GK, DEF, MID, FOR. Players in the same position compare as 0, so a stable sort
 * keeps their existing order.
 */
public class SortPeakITeamPlayerList implements Comparator<Player> {

    private static final int gk = 0;
    private static final int def = 1;
    private static final int mid = 2;
    private static final int forw = 3;

    @Override
    public int compare(Player player1, Player player2) {

        // A position matching no case keeps 0 and sorts together with goalkeepers.
        int pos1 = 0;
        int pos2 = 0;

        switch (player1.position) {
            case GK:
                pos1 = gk;
                break;
            case DEF:
                pos1 = def;
                break;
            case MID:
                pos1 = mid;
                break;
            case FOR:
                pos1 = forw;
                break;
        }

        switch (player2.position) {

            case GK:
                pos2 = gk;
                break;
            case DEF:
                pos2 = def;
                break;
            case MID:
                pos2 = mid;
                break;
            case FOR:
                pos2 = forw;
                break;
        }

        int result = 0;

        // Compare the position indexes.
        if (pos1 < pos2) {

            // the player at position one is of smaller "position" than the player at position two.
            // The player at index 1 must appear before the player at index 2 in the list.
            result = -1;
        } else if (pos1 > pos2) {
            result = 1;
        } else {

            // The two positions are identical.
            result = 0;
        }

        return result;
    }

}
