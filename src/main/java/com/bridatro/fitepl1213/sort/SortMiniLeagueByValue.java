/*
 * Orders mini-league teams by value, highest first. Equal values return 0, so a stable sort keeps
 * their incoming order.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortMiniLeagueByValue implements Comparator<MiniLeaguesTeams> {

    @Override
    public int compare(MiniLeaguesTeams object1, MiniLeaguesTeams object2) {
        return object1.value > object2.value ? -1 :
                object1.value == object2.value ? 0 : 1;
    }

}
