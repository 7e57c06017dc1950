/*
 * Orders teams by points this month, highest first. Unlike the mini-league comparators it has no
 * goals tie-break, so equal points return 0.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortWorldChampionshipByMonth implements Comparator<MiniLeaguesTeams> {

    @Override
    public int compare(MiniLeaguesTeams object1, MiniLeaguesTeams object2) {
        return object1.pointsThisMonth > object2.pointsThisMonth ? -1 :
                object1.pointsThisMonth == object2.pointsThisMonth ? 0 : 1;
    }

}
