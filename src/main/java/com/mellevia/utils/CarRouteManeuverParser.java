/*
 * Turns a maneuver description string into an index into Icons.directionIcon and returns the int
 * stored at that index. getTurnIconIndex lower-cases the text into static fields, then runs a
 * fixed chain of matchers and stops at the first that returns true. Each matcher looks up keyword
 * strings through the activity's resources and writes its result into turnIndex. Most matchers
 * then call checkLeftRight, which adds 12 when a left keyword is present, so each left icon sits
 * 12 slots after its base icon.
 */
package com.mellevia.utils;

import android.app.Activity;

import com.mellevia.R;

import java.util.Locale;

/**
 * Parse state sits in static fields shared by every instance, so one getTurnIconIndex call must
 * finish before another starts, even on a different instance.
 */
public class CarRouteManeuverParser {
    /*
     * if "left" is present in description,
     * Icon Index is desc_index + 12 (left sign)
     */
    private static int turnIndex = 0;
    /**
     * Every matcher searches this lower-cased text, so a keyword resource that contains upper-case
     * letters can never match.
     */
    private static String turnDescription = null;
    private Activity parentActivity = null;
    /**
     * Position bound: a keyword counts only if it starts at index 0 to 10. Some matchers use their
     * own literal bounds instead, either 10 (index 0 to 9) or 20.
     */
    private static final int MAX_FIRST_MANEUVER_PARSING_INDEX = 10;

    public CarRouteManeuverParser () {
    }

    /**
     * If no matcher fires, the index stays 0 and Icons.directionIcon[0] is returned.
     */
    public int getTurnIcon (Activity activity, String description) {
        return  Icons.directionIcon[this.getTurnIconIndex(activity, description)];
    }

    /**
     * Only the first matcher returning true sets the result, so reordering the chain changes which
     * icon wins for a text holding keywords of several kinds. A null description throws
     * NullPointerException at toLowerCase.
     */
    public int getTurnIconIndex (Activity activity, String description) {
        int ret = 0;

        parentActivity = activity;
        turnDescription = description.toLowerCase(Locale.US).toString();
        turnIndex = 0;

        if (!isRampExit ()) {
		if (!isExit ()){
			if (!isMerge ()){
				if (!isInterclange ()){
					if (!isFork ()){
						if (!isRoutabout ()){
							if (!isU_Turn ()){
								if (!isTurnMulti ()){
									if (!isTurnSlight ()){
										if (!isTurnSharp ()){
											isTurn ();
										}
									}
								}
							}
						}
					}
				}
			}
		}	
        }

        ret = turnIndex;
        return (ret);
    }

    /**
     * The ramp_exit keyword must start at index 0 to 10. Then ramp starting below 20 gives 1;
     * otherwise exit_1 starting below 20 gives 13, or 25 with a left keyword. If only the first
     * keyword matches, this returns false and isExit is tried next.
     */
    private boolean isRampExit () {
        boolean ret = false;
        int index = 0;

        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_ramp_exit));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX){

            index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_ramp));
            if (index >= 0 && index < 20) {
                turnIndex = 1; // Ramp
                return (true);
            }


            index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_exit_1));
            if (index >= 0 && index < 20) {
                turnIndex = 13; // Exit
                checkLeftRight ();
                ret = true;
            }

        }
        return (ret);
    }

    /**
     * Either exit keyword at index 0 to 10 gives 12, or 24 when a left keyword is present.
     */
    private boolean isExit () {
        boolean ret = false;
        int index = 0;

        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_exit_2));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX){
		ret = true;
	}
	else{
        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_exit_3));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX){
		ret = true;
	}
	}

        if (ret) {
                turnIndex = 12; // Exit
                checkLeftRight ();
        }

        return (ret);

    }

    /**
     * The merge keyword must start at index 0 to 9. If roundabout_2 appears anywhere in the text,
     * the result is roundabout icon 2; otherwise it is 1, with no left shift.
     */
    private boolean isMerge () {
        boolean ret = false;
        int index = 0;

        // Merge
        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_merge));
        if (index >= 0 && index < 10) {
            ret = true;
            if (turnDescription.contains(parentActivity.getString(R.string.maneuver_roundabout_2))) {
                turnIndex = 2; // roundabout
            }
            else{
	            turnIndex = 1; // merge
	         }
        }

        return (ret);
    }

    /**
     * Reuses exit index 13, so an interchange with a left keyword gives 25.
     */
    private boolean isInterclange () {
        boolean ret = false;
        int index;

        // Interchange
        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_interchange));
        if (index >= 0  && index < 10) {
            ret = true;
            turnIndex = 13; // Exit
            checkLeftRight();
        }

        return(ret);
    }

    private boolean isFork () {
        boolean ret = false;
        int index = 0;

        //  Fork
        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_fork));
        if (index >= 0  && index < 10) {
            ret = true;
            turnIndex = 14; // Fork
            checkLeftRight();
        }

        return(ret);
    }

    /**
     * The roundabout keyword at index 0 to 10 sets 2. The first of five number keywords found
     * anywhere then picks 3 to 7 by its array slot; for example, number_3_1 alone is slot 2,
     * giving 5. If two number texts occur, the earlier slot wins, and no left shift is applied.
     */
    private boolean isRoutabout () {
        boolean ret = false;
        int index = 0;
        Integer [] maneuverID = new Integer[]{
                R.string.maneuver_number_1_1,R.string.maneuver_number_2_1,
                R.string.maneuver_number_3_1,R.string.maneuver_number_4_1,
                R.string.maneuver_number_5_1};
        Integer [] iconID = new Integer[] {3, 4, 5, 6, 7};

        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_roundabout_1));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX){
            ret = true;
            turnIndex = 2; // roundabout

            // Turn Index
            index = 0;
            for (int number :maneuverID){
                if (turnDescription.contains(parentActivity.getString(number))){
                    turnIndex = iconID[index];
                    break;
                }
                index ++;
            }
        }

        return (ret);
    }

    /**
     * The keywords may sit anywhere in the text, and 23 never gets the left shift.
     */
    private boolean isU_Turn () {
        boolean ret = false;
        if (turnDescription.contains(parentActivity.getString(R.string.maneuver_u_turn_1))||
                turnDescription.contains(parentActivity.getString(R.string.maneuver_u_turn_2)))  {

            ret = true;
            turnIndex = 23; // U-Turn

        }
        return (ret);
    }

    /**
     * The turn_number keyword at index 0 to 10 sets 9. A number keyword then narrows this to 15 to
     * 19, and the left shift is added last; for example, the second number with a left keyword
     * gives 16 + 12 = 28.
     */
    private boolean isTurnMulti () {
        boolean ret = false;
        int index = 0;
        Integer [] maneuverID = new Integer[]{
                R.string.maneuver_number_1_2,R.string.maneuver_number_2_2,
                R.string.maneuver_number_3_2,R.string.maneuver_number_4_2,
                R.string.maneuver_number_5_2};
        Integer [] iconID = new Integer[] {15, 16, 17, 18, 19};

        // Turn <number>
        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_turn_number));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX) {
            ret = true;

            // Turn Number
            turnIndex = 9; // Turn
            index = 0;
            for (int number: maneuverID) {
                if (turnDescription.contains(parentActivity.getString(number))){
                    turnIndex = iconID [index];
                    break;
                }
                index ++;
            }

            // Check Left or right
            checkLeftRight();
        }
        return (ret);
    }

    /**
     * Gives 8, or 20 when a left keyword is present.
     */
    private boolean isTurnSlight () {
        boolean ret = false;
        int index = 0;

        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_slight_1));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX){
		ret = true;
	}
	else{
        index = turnDescription.indexOf(
                parentActivity.getString(R.string.maneuver_slight_2));
        if (index >= 0 && index <= MAX_FIRST_MANEUVER_PARSING_INDEX){
		ret = true;
	}
	}

        if (ret) {
                turnIndex = 8; // Slight
                checkLeftRight ();
        }

        return (ret);
    }

    /**
     * Any of the four sharp keywords starting at index 0 to 9 gives 10, or 22 when a left keyword
     * is present.
     */
    private boolean isTurnSharp () {
        boolean ret = false;
        Integer [] maneuverID = new Integer[] {
                R.string.maneuver_sharp_1, R.string.maneuver_sharp_2,
                R.string.maneuver_sharp_3, R.string.maneuver_sharp_4};
        for (int number: maneuverID) {
            int index = turnDescription.indexOf(
                    parentActivity.getString(number));
            if (index >= 0 && index < 10) {
                ret = true;
                turnIndex = 10; // Sharp
                checkLeftRight ();
                break;
            }
        }

        return (ret);
    }

    /**
     * Last fallback: a plain turn keyword anywhere gives 9, or 21 when a left keyword is present.
     * The caller ignores the return value, since turnIndex already stays 0 when nothing matches.
     */
    private boolean isTurn () {
        boolean ret = false;
        Integer [] maneuverID = new Integer[] {
                R.string.maneuver_turn_1, R.string.maneuver_turn_2,
                R.string.maneuver_turn_3};
        for (int number: maneuverID) {
            if (turnDescription.contains(parentActivity.getString(number))) {
                ret = true;
                turnIndex = 9; // Turn
                checkLeftRight ();
                break;
            }
        }

        return (ret);
    }

    /**
     * Adds 12 to whatever index the caller has already set, so it must run after that assignment.
     * Any of the three left keywords, anywhere in the text, triggers the shift.
     */
    private void checkLeftRight () {
        if (turnDescription.contains(parentActivity.getString(R.string.maneuver_left_1))||
              turnDescription.contains(parentActivity.getString(R.string.maneuver_left_2))||
                 turnDescription.contains(parentActivity.getString(R.string.maneuver_left_3))) {
            turnIndex += 12;
        }
    }

}
