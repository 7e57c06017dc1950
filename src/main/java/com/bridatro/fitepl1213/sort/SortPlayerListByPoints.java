/*
 * Orders players by points, highest first. Equal points return 0, leaving their order to the sort.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.Player;

import java.util.Comparator;

public class SortPlayerListByPoints implements Comparator<Player> {

    @Override
    public int compare(Player object1, Player object2) {
        return object1.points > object2.points ? -1 :
                object1.points == object2.points ? 0 : 1;
    }

}
