package com.belsatro.dungeonfodder.data.holders;

import java.io.Serializable;

/**
 * One named stat-block entry and its text, such as an action.
 */
public class Trait implements Serializable{

    public String name;
    public String desc;

    public Trait(String name, String desc){
        this.name = name;
        this.desc = desc;
    }
}
