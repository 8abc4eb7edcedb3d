/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent: a game request to send
 * (message, title, object, data, action type, recipients).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameRequestContent {
    /**
     * Only SEND and ASKFOR exist here, whereas the SDK's ActionType also has TURN.
     */
    public enum ActionType {
        SEND, ASKFOR
    }

    private final String message;
    private final String title;
    private final String objectId;
    private final String data;
    private final ActionType actionType;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        objectId = builder.objectId;
        data = builder.data;
        actionType = builder.actionType;
        recipients = builder.recipients == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(builder.recipients));
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getData() {
        return data;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String message;
        private String title;
        private String objectId;
        private String data;
        private ActionType actionType;
        private List<String> recipients;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
