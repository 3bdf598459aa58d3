package com.belsatro.dungeonfodder.data.holders;

import java.io.Serializable;

/**
 * Pairs a named roll, such as a skill, with its flat bonus.
 */
public class D20Roll implements Serializable{
    public String rollName = "";
    public int bonus = 0;

    public D20Roll(String name, int bonus){
        this.rollName = name;
        this.bonus = bonus;
    }
}
