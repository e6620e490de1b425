/*
 * Feed entry for a notification. The wrapped data holds header, sender profile, text and preview
 * with their links, a cell link, seen flag, time, color, type and media, while a separate actions
 * object holds delete and seen tokens. Getters pass through to the data, and createAnalyticObject
 * gathers the same values into JSON.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.IAnalyticsObject;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.util.LinkUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifFeedElt extends AbsFeedElt implements IAnalyticsObject {

    /**
     * Every data getter reads through this wrapper, so it and its data must be set before any of
     * them is called.
     */
    protected DataWrapper<NotifFeedEltData> element;

    /**
     * Kept apart from the wrapped data; both token getters dereference it directly, so it must be
     * present first.
     */
    NotifActions actions;

    class NotifActions {
        String delete;
        String seen;

        public String getDelete() {
            return delete;
        }

        public String getSeen() {
            return seen;
        }
    }

    public String getDeleteToken() {
        return actions.getDelete();
    }

    public String getSeenToken() {
        return actions.getSeen();
    }

    public FeedEltHeader getHeader() {
        return element.getData().getHeader();
    }

    public IProfile getUser() {
        return element.getData().getUser();
    }

    public List<Link> getNotificationLinks() {
        return element.getData().getNotificationLinks();
    }

    public String getCellLink() {
        return element.getData().getCellLink();
    }

    public String getNotificationText() {
        // Missing notification text comes back as an empty string rather than null.
        return element.getData().getNotification() == null ? "" : element.getData().getNotification();
    }

    public List<Link> getPreviewLinks() {
        return element.getData().getPreviewLinks();
    }

    public boolean getIsQuestion() {
        // True only when LinkUtils classifies the cell link as a question link; getQuestionID
        // reads the ID from that same link.
        return LinkUtils.getType(getCellLink()) == LinkUtils.LinkType.QUESTION;
    }

    public String getQuestionID() {
        return LinkUtils.getQuestionId(getCellLink());
    }

    public String getPreviewText() {
        // Like the notification text, a missing preview becomes an empty string.
        return element.getData().getPreview() == null ? "" : element.getData().getPreview();
    }

    public Boolean isSeen() {
        // Boxes the primitive seen field, so the result is never null and reads false when no
        // value was set.
        return element.getData().isSeen();
    }

    public String getCreatedAt() {
        return element.getData().getCreatedAt();
    }

    public String getLinkColor() {
        return element.getData().getLinkColor();
    }

    public String getNotificationType() {
        return element.getData().getType();
    }

    public MediaV2 getMedia(){return element.getData().getMedia();}

    @Override
    public Class getConcreteClass() {
        return NotifFeedElt.class;
    }

    class NotifFeedEltData {
        FeedEltHeader header;
        IProfile user;
        List<Link> notification_links;
        String cell_link;
        String notification;
        List<Link> preview_links;
        String preview;
        boolean seen;
        String created_at;
        String link_color;
        String type;
        String button;
        MediaV2 media;

        public FeedEltHeader getHeader() {
            return header;
        }

        public IProfile getUser() {
            return user;
        }

        public List<Link> getNotificationLinks() {
            return notification_links;
        }

        public String getCellLink() {
            return cell_link;
        }

        public String getNotification() {
            return notification;
        }

        public List<Link> getPreviewLinks() {
            return preview_links;
        }


        public String getPreview() {
            return preview;
        }

        public Boolean isSeen() {
            return seen;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public String getLinkColor() {
            return link_color;
        }

        public String getType() {
            return type;
        }

        public MediaV2 getMedia(){return media;}
    }

    /**
     * Builds {"notification": {...}} from the getters. Putting a null value with org.json removes
     * the key, so a missing cell link or type leaves that key out; user appears only when present,
     * as the profile's own analytics object.
     */
    @Override
    public JSONObject createAnalyticObject() {
        JSONObject map = new JSONObject();

        // A JSONException ends filling early and is swallowed; the outer object is still returned,
        // empty if the failure came first.
        try {
            JSONObject innerMap = new JSONObject();
            IProfile user = getUser();
            if(user!=null)
                innerMap.put("user", user.createAnalyticObject());

            innerMap.put("link", getCellLink());
            innerMap.put("notification", getNotificationText());
            innerMap.put("preview", getPreviewText());
            // Always passes, since isSeen cannot return null; seen is stored as the string "true"
            // or "false".
            if(isSeen() != null)
                innerMap.put("seen", String.valueOf(isSeen()));
            innerMap.put("preview", getPreviewText());
            innerMap.put("type", getNotificationType());

            map.put("notification", innerMap);
        } catch (JSONException e) {
        }
        return map;
    }
}
