/*
 * Wraps one timeline entry: an integer type, a timestamp and a FlowItem payload, plus the id and
 * text of the object that was touched. The constructors either build a ClickInfo payload from an
 * EventRecord or take a ready ScreenModel, EventMessage, KeyValueObject, CrashReport or
 * ActionInfo. After construction, updateObject copies the touched object's names into the payload.
 * updateGesture can replace the payload with a ViewRecord once the event type is 8195.
 * ObjectSerializer writes the payload as a raw JSON field, and ActionFlowModelAdapter uses it for
 * key m.
 */
package io.draveza.service.main.message;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.payload.ActionInfo;
import io.draveza.service.main.payload.ClickInfo;
import io.draveza.service.main.payload.FlowItem;
import io.draveza.service.main.payload.ViewRecord;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;

import java.io.IOException;

public class ActionFlowModel {
    /**
     * Event type code, taken from the EventRecord or passed in; updateObject and updateGesture
     * choose their branch by this value.
     */
    private int type;
    private long time;
    private FlowItem model;
    /**
     * Object name of the touched object; hasTargetId tests it, and updateGesture hands it to the
     * new ViewRecord.
     */
    private String targetId;
    private String targetText;

    /**
     * Set only by the two-argument EventRecord constructor when nouse is true.
     */
    private boolean fixed;

    public ActionFlowModel() { }

    /**
     * The target id comes from the object's name and the target text from its screen name. The
     * ClickInfo index is the object's position, and its range is the event's scroll index and
     * content position.
     */
    public ActionFlowModel(ActionObjectInfo actionObject, EventRecord ev) {
        this.type = ev.getType();
        this.time = ev.getTime();
        this.targetId = actionObject.getObjectName();
        this.targetText = actionObject.getScreenName();
        this.model = new ClickInfo(ev.getX(), ev.getY(), this.targetId, this.targetText, actionObject.getPosition());
        ((ClickInfo)this.model).setRange(ev.getScrollIndex(), ev.getContentPosition());
    }

    /**
     * Builds a click payload with no target: null names and index -1, so hasTargetId returns false
     * until updateObject runs.
     */
    public ActionFlowModel(EventRecord ev) {
        this.type = ev.getType();
        this.time = ev.getTime();
        this.model = new ClickInfo(ev.getX(), ev.getY(), null, null, -1);
        ((ClickInfo)this.model).setRange(ev.getScrollIndex(), ev.getContentPosition());
    }

    /**
     * The time comes from SessionManager's current action time, not from an event.
     */
    public ActionFlowModel(int type, ActionInfo model) {
        this.type = type;
        this.time = SessionManager.getInstance().getActionTime();
        this.model = model;
    }

    /**
     * When nouse is set, x and y are -1, no range is copied from the event, and the entry
     * is marked fixed.
     */
    public ActionFlowModel(EventRecord ev, boolean nouse) {
        // The nouse branch ignores the event's coordinates and scroll data entirely and keeps only
        // its type and time.
        if (nouse) {
            this.fixed = true;
            this.type = ev.getType();
            this.time = ev.getTime();
            this.model = new ClickInfo(-1.0F, -1.0F, null, null, -1);
        } else {
            this.type = ev.getType();
            this.time = ev.getTime();
            this.model = new ClickInfo(ev.getX(), ev.getY(), null, null, -1);
            ((ClickInfo) this.model).setRange(ev.getScrollIndex(), ev.getContentPosition());
        }
    }

    /**
     * Leaves model null, so ObjectSerializer writes no m field for this entry.
     */
    public ActionFlowModel(int type, long millis) {
        this.type = type;
        this.time = millis;
    }

    public ActionFlowModel(int type, long millis, EventMessage message) {
        this.type = type;
        this.time = millis;
        this.model = message;
    }

    public ActionFlowModel(int type, long millis, ScreenModel screen) {
        this.type = type;
        this.time = millis;
        this.model = screen;
    }

    public ActionFlowModel(int type, long millis, KeyValueObject model) {
        this.type = type;
        this.time = millis;
        this.model = model;
    }

    /**
     * Takes its time from the report's own timestamp rather than from the session clock.
     */
    public ActionFlowModel(int type, CrashReport model) {
        this.type = type;
        this.time = model.getTimestamp();
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setModel(ScreenModel model) {
        this.model = model;
    }

    /**
     * The cast depends on type: a type-8195 entry must hold a ViewRecord and any other type a
     * ClickInfo. Otherwise the ClassCastException is caught and reported before any field changes,
     * and targetId and targetText keep their old values.
     */
    public void updateObject(EventRecord ev, ActionObjectInfo actionObject) {
        try {
            if (this.type == 8195) {
                ViewRecord viewRecord = (ViewRecord) this.model;
                viewRecord.setLabel(actionObject.getObjectName());
                viewRecord.setTarget(actionObject.getScreenName());
                targetId = actionObject.getObjectName();
                targetText = actionObject.getScreenName();
            } else {
                ClickInfo clickInfo = (ClickInfo) this.model;
                // Only type 8193 overwrites the click position with the event's x and y.
                if (this.type == 8193) {
                    clickInfo.setPosition(ev.getX(), ev.getY());
                }
                // The ClickInfo name receives the screen name and its title the object name. These
                // are the values kept in targetText and targetId respectively.
                clickInfo.setName(actionObject.getScreenName());
                clickInfo.setTitle(actionObject.getObjectName());
                clickInfo.setIndex(actionObject.getPosition());

                targetId = actionObject.getObjectName();
                targetText = actionObject.getScreenName();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("ActionFlowModel objectUpdate", e);
        }
    }

    /**
     * The event's type is stored first. For any type other than 8195 nothing else changes, and the
     * payload stays as it was.
     */
    public void updateGesture(EventRecord ev) {
        try {
            this.type = ev.getType();
            if (this.type == 8195) {
                // carry the index data of a previous click over to the swipe record
                int index = -1;
                int[] range = null;
                // index stays -1 when the old payload is not a ClickInfo or its code is null, and
                // then no index padding is set on the ViewRecord.
                if (this.model instanceof ClickInfo) {
                    if (((ClickInfo) this.model).getCode() != null) {
                        index = ((ClickInfo) this.model).getCode();
                        range = ((ClickInfo) this.model).getRange();
                    }
                }
                // The swipe keeps its start and end points, a direction computed by AppUtils, and
                // the target id and text left by the constructor or an earlier updateObject.
                int direction = AppUtils.getSwipeDirection(ev);
                this.model = new ViewRecord(ev.getX(), ev.getY(),
                        ev.getEndX(), ev.getEndY(), direction, targetId, targetText);
                if (index != -1) {
                    ((ViewRecord)this.model).setIndexPadding(index, range);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("ActionFlowModel gestureUpdate", e);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public FlowItem getModel() {
        return model;
    }

    /**
     * A null id and an empty id both count as no target.
     */
    public boolean hasTargetId() {
        if (this.targetId != null && !this.targetId.equals("") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the payload under the given field name as raw JSON produced by
     * io.draveza.json.JsonSerializer. A null payload writes neither the name nor a value, and
     * needHash is not read.
     */
    public static class ObjectSerializer implements com.bluelinelabs.logansquare.typeconverters.TypeConverter<FlowItem> {
        public void serialize(FlowItem data, String name, boolean needHash, com.fasterxml.jackson.core.JsonGenerator jsonWriter)
                throws IOException {
            try {
                if (data != null) {
                    jsonWriter.writeFieldName(name);
                    jsonWriter.writeRawValue(io.draveza.json.JsonSerializer.serialize(data));
                }
            } catch (Exception e) {
            }
        }

        public FlowItem parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
            return null;
        }
    }
}
