/*
 * Backs the creature list: it holds the full creature list plus a filtered and sorted copy that
 * the list view actually shows. searchContent and setList rebuild the copy by keeping only names
 * that contain the lowercased search text, while setOrder re-sorts it either by challenge rating
 * or by name. Every rebuild sorts and then calls notifyDataSetChanged, so positions passed to
 * getView, getItem, onItemSelected and getPositionOfItem always refer to the filtered, ordered
 * copy. getView shows each creature's name, its displayed rating and one icon for each trait.
 */
package com.belsatro.dungeonfodder.navigation.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ListViewAdapterSummonList extends BaseAdapter {

    public static final int ORDER_CR = 0;
    public static final int ORDER_ALPHABETICALLY = 1;

    /**
     * The unfiltered source. listItems below is the filtered, sorted subset that all positions
     * index into.
     */
    private List<CreatureInformation> listAllItems;
    private List<CreatureInformation> listItems;
    private int order = ORDER_CR;
    private String searchField = "";
    /**
     * True while the search text is empty; setList then copies the whole source list without
     * filtering.
     */
    private boolean searchOff = true;
    private HashMap<String, CreatureInformation> hashMapItems = new HashMap<String, CreatureInformation>();

    public CreatureInformation currentSelection;
    public MainActivity mainActivity;

    /**
     * Copies the given list so that later sorting and filtering change only listItems, not the
     * caller's list.
     */
    public ListViewAdapterSummonList(MainActivity mainActivity, List<CreatureInformation> list) {
        super();
        this.mainActivity = mainActivity;
        listAllItems = list;
        listItems = new ArrayList<CreatureInformation>();
        listItems.addAll(list);
        orderItems();
    }

    /**
     * Does nothing when the mode is unchanged. Any value other than ORDER_ALPHABETICALLY sorts by
     * rating in orderItems.
     */
    public void setOrder(int MODE) {
        if (MODE != order) {
            order = MODE;
            orderItems();
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView textViewName;
        TextView textViewCR;

        ImageView iconFly;
        ImageView iconSwim;
        ImageView iconBurrow;
        ImageView iconClimb;
        ImageView iconRanged;
        ImageView iconSpells;
        ImageView iconCustom;
    }

    /**
     * Null is treated as empty text, and empty text turns filtering off. The list is rebuilt only
     * when the text differs from the stored search term, which is kept in lowercase.
     */
    public void searchContent(String fieldTextRaw) {
        if (fieldTextRaw == null) {
            fieldTextRaw = "";
        }

        if (fieldTextRaw.length() == 0) {
            searchOff = true;
        } else {
            searchOff = false;
        }

        if (!searchField.equals(fieldTextRaw)) {
            searchField = fieldTextRaw.toLowerCase();
            setList(listAllItems);
        }

    }

    /**
     * Replaces the source list as well, so a later search change filters this new list. Name and
     * search term are both lowercased, so a search for gob keeps Goblin.
     */
    public void setList(List<CreatureInformation> newList) {
        listAllItems = newList;
        listItems.clear();

        if (searchOff) {
            // There aren't any searches so return the whole list
            listItems.addAll(newList);
        } else {
            // there's a search so keep only the items whose name contains it
            for (CreatureInformation creatureInfo : newList) {
                if (creatureInfo.name.toLowerCase().contains(searchField)) {
                    listItems.add(creatureInfo);
                }
            }
        }
        orderItems();
        notifyDataSetChanged();
    }

    /**
     * Sorts listItems in place. Alphabetical order uses String.compareTo, which is case-sensitive,
     * so uppercase initials sort before lowercase ones.
     */
    private void orderItems() {
        if (order == ORDER_ALPHABETICALLY) {
            Collections.sort(listItems, new Comparator<CreatureInformation>() {
                @Override public int compare(CreatureInformation lhs, CreatureInformation rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
        } else /* ORDER_CR */ {

            // Ascending numeric rating with name as the tie-breaker: a rating of 0.25 comes before
            // 1, and two creatures rated 1 are ordered by name.
            Collections.sort(listItems, new Comparator<CreatureInformation>() {
                @Override public int compare(CreatureInformation lhs, CreatureInformation rhs) {
                    int crCompare = Double.compare(lhs.challenge, rhs.challenge);
                    if (crCompare == 0) {
                        return lhs.name.compareTo(rhs.name);
                    }
                    return crCompare;
                }
            });
        }
    }

    /**
     * Only positions inside the filtered list change the selection; an out-of-range position
     * leaves the previous selection in place.
     */
    public void onItemSelected(View view, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();

        if (listItems.size() > position) {
            currentSelection = listItems.get(position);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        if (view == null) {
            view = inflater.inflate(R.layout.listview_item_summons, null);

            holder = new ViewHolder();
            holder.textViewName = (TextView) view.findViewById(R.id.textview_name);
            holder.textViewCR = (TextView) view.findViewById(R.id.textview_cr);

            holder.iconFly = (ImageView) view.findViewById(R.id.icon_fly);
            holder.iconSwim = (ImageView) view.findViewById(R.id.icon_swim);
            holder.iconBurrow = (ImageView) view.findViewById(R.id.icon_burrow);
            holder.iconClimb = (ImageView) view.findViewById(R.id.icon_climb);
            holder.iconRanged = (ImageView) view.findViewById(R.id.icon_ranged);
            holder.iconSpells = (ImageView) view.findViewById(R.id.icon_spells);
            holder.iconCustom = (ImageView) view.findViewById(R.id.icon_custom);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // If the position is past the filtered list, the row comes back with whatever its recycled
        // view last showed.
        if (listItems.size() > position) {
            CreatureInformation ci = listItems.get(position);
            String text = ci.name;

            String displayCR = Utils.getDisplayCR(ci.challenge, ci.challengeString);

            holder.textViewCR.setText(displayCR);
            // The name goes through Html.fromHtml, so any markup in a creature name is rendered,
            // not shown as text.
            holder.textViewName.setText(Html.fromHtml(text));

            // Every icon is explicitly set to visible or gone because recycled rows keep the
            // visibility from the creature they showed before.
            if (ci.fly) {
				holder.iconFly.setVisibility(View.VISIBLE);
			} else {
				holder.iconFly.setVisibility(View.GONE);
			}
            if (ci.swim) {
                holder.iconSwim.setVisibility(View.VISIBLE);
            } else {
                holder.iconSwim.setVisibility(View.GONE);
            }
            if (ci.burrow) {
                holder.iconBurrow.setVisibility(View.VISIBLE);
            } else {
                holder.iconBurrow.setVisibility(View.GONE);
            }
            if (ci.climb) {
                holder.iconClimb.setVisibility(View.VISIBLE);
            } else {
                holder.iconClimb.setVisibility(View.GONE);
            }
            if (ci.ranged) {
                holder.iconRanged.setVisibility(View.VISIBLE);
            } else {
                holder.iconRanged.setVisibility(View.GONE);
            }
            if (ci.caster) {
                holder.iconSpells.setVisibility(View.VISIBLE);
            } else {
                holder.iconSpells.setVisibility(View.GONE);
            }
            // custom creatures are the ones stored in the database
            if (ci.databaseRef > -1) {
                holder.iconCustom.setVisibility(View.VISIBLE);
            } else {
                holder.iconCustom.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return listItems.get(pos);
    }

    /**
     * Every row reports id 0, so rows are told apart only by position.
     */
    @Override
    public long getItemId(int pos) {
        return 0;
    }

    /**
     * Finds the first exact, case-sensitive name match in the filtered list. When nothing matches
     * it returns 0, which is the same as the first row.
     */
    public int getPositionOfItem(String name) {
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).name.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gives callers that hold only this adapter access to the activity's data control.
     */
    public DataControl getDataControl() {
        return mainActivity.dataControl;
    }
}
