/*
 * Orders players by value, highest first. Equal values return 0, leaving their order to the sort.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.Player;

import java.util.Comparator;

public class SortPlayerListByValue implements Comparator<Player> {

    @Override
    public int compare(Player object1, Player object2) {
        return object1.value > object2.value ? -1 :
                object1.value == object2.value ? 0 : 1;
    }

}
