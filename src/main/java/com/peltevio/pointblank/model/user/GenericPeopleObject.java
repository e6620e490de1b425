/*
 * Adds a people category to a JSON-backed object. The category defaults to PROFILE and can be
 * changed through setPeopleType.
 */
package com.peltevio.pointblank.model.user;

import com.peltevio.pointblank.model.JSONBackedObject;

import org.json.JSONObject;

public class GenericPeopleObject extends JSONBackedObject {

    /**
     * Each constant carries a display string, which enumOf matches against instead of the constant
     * name.
     */
    public enum PeopleTypes {
        FOLLOWERS("Followers"),
        NEARBY("Nearby"),
        GLOBAL("Global"),
        PROFILE("Profile"),
        UNKNOWN("Unknown");

        final String value;

        PeopleTypes(String name) {
            this.value = name;
        }

        /**
         * Matches the display string case-sensitively: "Nearby" gives NEARBY, while "NEARBY", null
         * or any unknown text gives UNKNOWN, so this method never returns null.
         */
        public static PeopleTypes enumOf(String value) {
            for (PeopleTypes peopleType : values()) {
                if (peopleType.value.equals(value)) {
                    return peopleType;
                }
            }
            return UNKNOWN;
        }
    }

    public PeopleTypes type = PeopleTypes.PROFILE;

    public GenericPeopleObject(JSONObject jo) {
        super(jo);
    }

    public void setPeopleType(PeopleTypes type) {
        this.type = type;
    }

    public PeopleTypes getPeopleType() {
        return this.type;
    }

}
