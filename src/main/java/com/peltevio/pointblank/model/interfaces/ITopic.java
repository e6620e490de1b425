/*
 * Abstract, serializable topic model whose identity is its name alone. Any two ITopic objects with
 * equal names are treated as the same topic, whatever their ID or language, and hashCode hashes
 * the name so the two agree.
 */
package com.peltevio.pointblank.model.interfaces;

import java.io.Serializable;

public abstract class ITopic implements Serializable {

    public abstract String getID();

    public abstract String getCreatedAt();

    public abstract String getName();

    public abstract String getQuestionsCount();

    public abstract boolean getIsFollowing();

    public abstract void setIsFollowing(boolean setTo);

    public abstract String getFollowingCount();

    public abstract String getLanguage();

    @Override
    public boolean equals(Object object) {
        // The check is instanceof rather than class equality, so instances of different ITopic
        // subclasses can match each other.
        if(this == object) {
            return true;
        }
        else if (object == null || !(object instanceof ITopic)) {
            return false;
        }
        else {
            ITopic that = (ITopic) object;
            return (getName().equals(that.getName()));
        }
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return (getName() != null) ? getName().hashCode() : 0;
    }
}
