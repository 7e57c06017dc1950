/*
 * Orders players by surname in ascending String.compareTo order, which is case-sensitive, so
 * uppercase initials sort before lowercase ones.
 */
package com.bridatro.fitepl1213.sort;

import com.bridatro.fitepl1213.model.Player;

import java.util.Comparator;

public class SortPlayerListByAlphabetical implements Comparator<Player> {

    @Override
    public int compare(Player object1, Player object2) {
        return object1.surname.compareTo(object2.surname);
    }

}
