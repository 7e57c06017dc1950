/*
 * Orders teams by overall points, highest first. There is no goals tie-break, so equal points
 * return 0.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortWorldChampionshipByOverall implements Comparator<MiniLeaguesTeams> {

    @Override
    public int compare(MiniLeaguesTeams object1, MiniLeaguesTeams object2) {
        return object1.points > object2.points ? -1 :
                object1.points == object2.points ? 0 : 1;
    }

}
