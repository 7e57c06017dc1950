/*
 * Orders mini-league teams by points this week, highest first, and breaks ties by goals, highest
 * first. For example, with 12 points each, 4 goals sorts before 1.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.Comparator;

public class SortMiniLeagueByWeek implements Comparator<MiniLeaguesTeams> {

    @Override
    public int compare(MiniLeaguesTeams object1, MiniLeaguesTeams object2) {
        Integer o1Points = object1.pointsThisWeek;
        Integer o2Points = object2.pointsThisWeek;
        Integer o1Goals = object1.goals;
        Integer o2Goals = object2.goals;
        return o2Points.compareTo(o1Points) == 0 ? o2Goals.compareTo(o1Goals) : o2Points.compareTo(o1Points);
    }

}
