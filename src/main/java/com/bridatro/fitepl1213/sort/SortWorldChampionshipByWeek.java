/*
 * Orders teams by points this week, highest first. There is no goals tie-break, so equal points
 * return 0.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortWorldChampionshipByWeek implements Comparator<MiniLeaguesTeams> {

    @Override
    public int compare(MiniLeaguesTeams object1, MiniLeaguesTeams object2) {
        return object1.pointsThisWeek > object2.pointsThisWeek ? -1 :
                object1.pointsThisWeek == object2.pointsThisWeek ? 0 : 1;
    }

}
