/*
 * Orders players by team abbreviation in ascending, case-sensitive String.compareTo order.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.Player;

import java.util.Comparator;

public class SortPlayerListByClub implements Comparator<Player> {

    @Override
    public int compare(Player object1, Player object2) {
        return object1.teamAbbreviation.compareTo(object2.teamAbbreviation);
    }

}
