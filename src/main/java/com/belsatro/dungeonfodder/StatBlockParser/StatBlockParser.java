/*
 * Renders a CreatureInformation as one HTML stat block string, styled by class names from
 * style.css. getHTMLStatBlock concatenates seven section builders in a fixed order, and the pieces
 * only nest correctly in that order. getHeader opens the section-left div that getTraits closes,
 * and getACSpeed opens the top-stats div that getTopStats closes after the ability table.
 * getActions then adds a section-right wrapper for each non-empty action list. Creature text goes
 * into the markup as is, and every method only reads its argument.
 */
package com.belsatro.dungeonfodder.StatBlockParser;

import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.data.holders.D20Roll;
import com.belsatro.dungeonfodder.data.holders.Trait;

public class StatBlockParser {

    /**
     * Each builder returns an unbalanced fragment, so calling sections on their own or reordering
     * them leaves divs unclosed or closes the wrong one.
     */
    public static String getHTMLStatBlock(CreatureInformation creatureInformation) {
        String html = "";
        html += getHeader(creatureInformation);
        html += getACSpeed(creatureInformation);
        html += getAbilities(creatureInformation);
        html += getTopStats(creatureInformation);
        html += getTraits(creatureInformation);
        html += getActions(creatureInformation);
        html += getSource(creatureInformation);


        return html;
    }

    /**
     * Pulls in the local stylesheet and two web fonts and opens the stat-block and section-left
     * divs. It then writes the name, plus a subtitle of size, type and alignment joined as 'size
     * type, alignment'.
     */
    public static String getHeader(CreatureInformation creatureInformation) {
        String importText = "";
        // Relative href, so style.css is resolved against whatever base URL the page is loaded
        // with.
        importText += "<link rel='stylesheet' href='style.css'>\n";
        importText += "<link href='https://fonts.googleapis.com/css?family=Libre+Baskerville:700' rel='stylesheet' type='text/css'>\n" +
                "<link href='https://fonts.googleapis.com/css?family=Noto+Sans:400,700,400italic,700italic' rel='stylesheet' type='text/css'>\n";
        importText += "<div class='stat-block'>\n";
        importText += "    <hr class='orange-border' />\n";
        importText += "    <div class='section-left'>\n";
        importText += "        <div class='creature-heading'>";
        importText += "<h1>" + creatureInformation.name + "</h1>\n";
        importText += "            <h2>" + creatureInformation.size + " " + creatureInformation.type + ", " + creatureInformation.alignment + "</h2>\n";
        importText += "        </div> <!-- creature heading -->";

        return importText;
    }

    public static String getACSpeed(CreatureInformation creatureInformation) {
        String importText = "";
        // The armor description is appended in parentheses only when non-empty: armorClass 15 with
        // 'natural armor' gives '15 (natural armor)', and with an empty description just '15'.
        String ACDesc = Integer.toString(creatureInformation.armorClass);
        if (creatureInformation.armorDesc.length() > 0) {
            ACDesc += " (" + creatureInformation.armorDesc + ")";
        }
        // Hit points always carry the dice expression: 45 and '6d10+12' give '45 (6d10+12)'.
        String hitPoints = Integer.toString(creatureInformation.hitPoints) + " (" + creatureInformation.hitDiceFull + ")";


        // The same tapered-rule SVG separates each section; its polyline is a thin triangle
        // narrowing from the left edge across 400 units.
        importText += "<svg height='5' width='100%' class='tapered-rule'>\n" +
                "        <polyline points='0,0 400,2.5 0,5'></polyline>\n" +
                "        </svg>\n";
        // Opens the top-stats div without closing it; getTopStats emits the matching close tag, so
        // the ability table from getAbilities ends up inside it.
        importText += "        <div class='top-stats'>\n" +
                "            <div class='property-line'>\n" +
                "                <h4>Armor Class</h4>\n" +
                "                <p>" + ACDesc + "</p>\n" +
                "            </div> <!-- property line -->\n" +
                "            <div class='property-line'>\n" +
                "                <h4>Hit Points</h4>\n" +
                "                <p>" + hitPoints + "</p>\n" +
                "            </div> <!-- property line -->\n" +
                "            <div class='property-line'>\n" +
                "                <h4>Speed</h4>\n" +
                "                <p>" + creatureInformation.speed + "</p>\n" +
                "            </div> <!-- property line -->";

        return importText;
    }

    public static String getAbilities(CreatureInformation creatureInformation) {
        String importText = "";
        // Index order 0 to 5 matches the STR, DEX, CON, INT, WIS, CHA cells below, so
        // abilityScores must hold at least six entries.
        String[] abilityScores = new String[6];
        String[] abilityBonuses = new String[6];
        for (int i = 0; i < 6; i++) {
            abilityScores[i] = Integer.toString(creatureInformation.abilityScores[i]);
            // The modifier is shown with an explicit sign: a score of 16 gives ceil(2.5) = 3,
            // shown as '16 (+3)', and a score of 8 gives '8 (-1)'.
            int bonus = Utils.getAbilityBonus(creatureInformation.abilityScores[i]);
            abilityBonuses[i] = Utils.getSymbolAndAmount(bonus);
        }
        importText += "<svg height='5' width='100%' class='tapered-rule'>\n" +
                "        <polyline points='0,0 400,2.5 0,5'></polyline>\n" +
                "        </svg>\n" +
                "            <div class='abilities'>\n" +
                "                <div class='ability-strength'>\n" +
                "                    <h4>STR</h4>\n" +
                "                    <p>" + abilityScores[0] + " (" + abilityBonuses[0] + ")</p>\n" +
                "                </div> <!-- ability strength -->\n" +
                "                <div class='ability-dexterity'>\n" +
                "                    <h4>DEX</h4>\n" +
                "                    <p>" + abilityScores[1] + " (" + abilityBonuses[1] + ")</p>\n" +
                "                </div> <!-- ability dexterity -->\n" +
                "                <div class='ability-constitution'>\n" +
                "                    <h4>CON</h4>\n" +
                "                   <p>" + abilityScores[2] + " (" + abilityBonuses[2] + ")</p>\n" +
                "                </div> <!-- ability constitution -->\n" +
                "                <div class='ability-intelligence'>\n" +
                "                    <h4>INT</h4>\n" +
                "                   <p>" + abilityScores[3] + " (" + abilityBonuses[3] + ")</p>\n" +
                "                </div> <!-- ability intelligence -->\n" +
                "                <div class='ability-wisdom'>\n" +
                "                    <h4>WIS</h4>\n" +
                "                    <p>" + abilityScores[4] + " (" + abilityBonuses[4] + ")</p>\n" +
                "                </div> <!-- ability wisdom -->\n" +
                "                <div class='ability-charisma'>\n" +
                "                    <h4>CHA</h4>\n" +
                "                    <p>" + abilityScores[5] + " (" + abilityBonuses[5] + ")</p>\n" +
                "                </div> <!-- ability charisma -->\n" +
                "            </div> <!-- abilities -->";

        return importText;
    }

    public static String getTopStats(CreatureInformation creatureInformation) {
        String importText = "";
        String savesString = "";
        String skillsString = "";
        // All six saves are always listed, zero included, each as the
        // DataControl.ARRAY_ABILITIES_SHORT entry at the same index plus a signed bonus. The
        // separator goes in before every entry but the first, so the list has no trailing comma.
        for (int i = 0; i < 6; i++) {
            if (savesString.length() > 0) {
                savesString += ", ";
            }
            savesString += DataControl.ARRAY_ABILITIES_SHORT[i] + " " + Utils.getSymbolAndAmount(creatureInformation.saves[i]);
        }
        importText += " <svg height='5' width='100%' class='tapered-rule'>\n" +
                "        <polyline points='0,0 400,2.5 0,5'></polyline>\n" +
                "        </svg>\n" +
                "            <div class='property-line'>\n" +
                "                <h4>Saving Throws</h4>\n" +
                "                <p>" + savesString + "</p>\n" +
                "            </div> <!-- property line -->\n";
        // The Skills line is left out entirely when the list is empty; each skill renders as its
        // rollName and signed bonus, e.g. 'Perception +4'.
        if (creatureInformation.listSkills.size() > 0) {
            for (D20Roll skill : creatureInformation.listSkills) {
                if (skillsString.length() > 0) {
                    skillsString += ", ";
                }
                skillsString += skill.rollName + " " + Utils.getSymbolAndAmount(skill.bonus);
            }
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Skills</h4>\n" +
                    "                <p>" + skillsString + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }

        // Each of these text properties gets a line only when its string is non-empty, so the
        // block never shows a heading with nothing under it.
        if (creatureInformation.damageVulnerabilities.length() > 0) {
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Damage Vulnerabilities</h4>\n" +
                    "                <p>" + creatureInformation.damageVulnerabilities + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }

        if (creatureInformation.damageResistances.length() > 0) {
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Damage Resistances</h4>\n" +
                    "                <p>" + creatureInformation.damageResistances + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }

        if (creatureInformation.damageImmunities.length() > 0) {
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Damage Immunities</h4>\n" +
                    "                <p>" + creatureInformation.damageImmunities + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }

        if (creatureInformation.conditionImmunities.length() > 0) {
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Condition Immunities</h4>\n" +
                    "                <p>" + creatureInformation.conditionImmunities + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }

        if (creatureInformation.senses.length() > 0) {
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Senses</h4>\n" +
                    "                <p>" + creatureInformation.senses + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }
        if (creatureInformation.languages.length() > 0) {
            importText += "            <div class='property-line'>\n" +
                    "                <h4>Languages</h4>\n" +
                    "                <p>" + creatureInformation.languages + "</p>\n" +
                    "            </div> <!-- property line -->\n";
        }

        // A challenge string without '(' gets the XP from the CR table appended with no space, so
        // '5' with challenge 5 becomes '5(1,800 XP)'. A string already carrying parentheses is
        // shown as is.
        String crString = creatureInformation.challengeString;
        if (!crString.contains("(")) {
            crString += "(" + Utils.getFormattedXP(creatureInformation.challenge) + " XP)";
        }

        // Also closes the top-stats div opened in getACSpeed.
        importText += "            <div class='property-line'>\n" +
                "                <h4>Challenge</h4>\n" +
                "                <p>" + crString + "</p>\n" +
                "            </div> <!-- property line -->\n" +
                "        </div> <!-- top stats -->";
        return importText;
    }

    /**
     * Always emits a rule, even with no traits, then one property block per trait in list order,
     * with a period added after the name.
     */
    public static String getTraits(CreatureInformation creatureInformation) {
        String importText = "<svg height='5' width='100%' class='tapered-rule'>\n" +
                "        <polyline points='0,0 400,2.5 0,5'></polyline>\n" +
                "        </svg>\n";
        for (Trait trait : creatureInformation.listTraits) {
            importText += "        <div class='property-block'>\n" +
                    "            <h4>" + trait.name + ".</h4>\n" +
                    "            <p>" + trait.desc + "</p>\n" +
                    "        </div> <!-- property block -->\n";

        }
        // Closes section-left from getHeader; getActions relies on this so its section-right
        // blocks sit beside it, not inside it.
        importText += "    </div> <!-- section left -->";

        return importText;
    }

    /**
     * Actions, reactions and legendary actions each get their own section-right and actions
     * wrapper, and only when their list is non-empty. A creature with none of them yields an empty
     * string here.
     */
    public static String getActions(CreatureInformation creatureInformation) {
        String importText = "";
        if (creatureInformation.listActions.size() > 0) {
            importText += "<div class='section-right'>\n" +
                    "        <div class='actions'>\n" +
                    "            <h3>Actions</h3>\n";
            // Each name gets a trailing period inside h4 and its desc goes into a paragraph;
            // reactions and legendary entries reuse the same block layout.
            for (Trait action : creatureInformation.listActions) {
                importText += "            <div class='property-block'>\n" +
                        "                <h4>" + action.name + ".</h4>\n" +
                        "                <p>" + action.desc + "</p>\n" +
                        "            </div> <!-- property block -->\n";
            }

            // Closes the actions and section-right divs opened above, so each list's wrapper is
            // balanced on its own.
            importText += "        </div> <!-- actions -->\n    </div> <!-- section right -->\n";
        }

        if (creatureInformation.listReactions.size() > 0) {
            importText += "<div class='section-right'>\n" +
                    "        <div class='actions'>\n" +
                    "            <h3>Reactions</h3>\n";
            for (Trait action : creatureInformation.listReactions) {
                importText += "            <div class='property-block'>\n" +
                        "                <h4>" + action.name + ".</h4>\n" +
                        "                <p>" + action.desc + "</p>\n" +
                        "            </div> <!-- property block -->\n";
            }

            importText += "        </div> <!-- actions -->\n    </div> <!-- section right -->\n";
        }

        if (creatureInformation.listLegendary.size() > 0) {
            importText += "<div class='section-right'>\n" +
                    "        <div class='actions'>\n" +
                    "            <h3>Legendary Actions</h3>\n";
            // The legendary description paragraph comes before the individual legendary entries.
            importText += "<p>" + creatureInformation.legendaryDesc + "</p>";
            for (Trait action : creatureInformation.listLegendary) {
                importText += "            <div class='property-block'>\n" +
                        "                <h4>" + action.name + ".</h4>\n" +
                        "                <p>" + action.desc + "</p>\n" +
                        "            </div> <!-- property block -->\n";
            }

            importText += "        </div> <!-- actions -->\n    </div> <!-- section right -->\n";
        }
        return importText;
    }

    /**
     * Appended last, after all section wrappers, with the source name set in italics.
     */
    private static String getSource(CreatureInformation creatureInformation) {
        return "<p>Source: <i>" + creatureInformation.source + "</i></p>";
    }
}
