/*
 * Wraps the full list of creature records in one Serializable object.
 */
package com.belsatro.dungeonfodder.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllCreatures implements Serializable{

    public List<CreatureInformation> all = new ArrayList<>();

}
