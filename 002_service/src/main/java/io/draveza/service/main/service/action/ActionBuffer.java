package io.draveza.service.main.service.action;

import android.os.Build;

import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.helper.Session;
import io.draveza.service.main.helper.SessionManager;
import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.message.ActionObjectInfo;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.support.ErrorReporter;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 내부적으로 사용자 액션과 관련된 값들을 버퍼처리 하는 버퍼. 일정 크기를 유지하다가 넘어 가면 flush함.
 * 전문적으로 로깅 이벤트의 pooling을 담당함. 
 */
public class ActionBuffer {

    /**
     * One action per timestamp, kept in ascending time order; a later put with the same time
     * replaces the earlier entry.
     */
    private TreeMap<Long, ActionFlowModel> actions;
    private long lastTimestamp;

    /**
     * Holder idiom: the instance is created on first getInstance() call. Until reset() runs,
     * actions is null and addAction and flushAll skip it.
     */
    private static class InstanceHolder {
        private static final ActionBuffer INSTANCE = new ActionBuffer();
    }

    public static ActionBuffer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reset() {
        actions = new TreeMap<Long, ActionFlowModel>();
        lastTimestamp = 0;
    }

    /**
     * 액션값에 종료 이벤트를 추가하고 버퍼를 모두 기록함
     */
    public void endSession() {
        try {
            // Timed one past the last added action or the newest buffered one, whichever is later,
            // so it sorts after every buffered entry and replaces none.
            addAction(new ActionFlowModel(
                    4097, Math.max(lastTimestamp, actions == null || actions.isEmpty() ? 0 : actions.lastKey()) + 1));
            // Flushed before compressing so the end action is already in the session's event
            // store.
            flushAll();
            SessionManager.getInstance().getCurrentSession().compressEvents();
        } catch (Exception ignored ) {
        }
    }

    public void prepareWriter(Session session) {
        try {
            if (!session.hasCompressed()) {
                session.compressEvents();
            }
        } catch (Exception ignored ) {
        }
    }

    /**
     * ActionEvnet가 Touch일 경우의 분기처리
     *
     * @param data         Touch 이벤트
     * @param currentModel 해당 이벤트가 일어난 위치에 대한 정보가 담겨있음. 없을 수도 있다.
     */
    public void recordTouch(EventRecord data, ActionObjectInfo currentModel) {

        try {
            // A touch record with an already buffered timestamp is merged into that entry instead
            // of adding a new one.
            if (actions.containsKey(data.getTime())) {
                ActionFlowModel action = actions.get(data.getTime());
                // A targeted entry still of type 8193 is retyped to 8192, and the record is
                // re-timed to its stamp and buffered as a separate action.
                if (action.hasTargetId() && currentModel != null && action.getType() == 8193) {

                    action.setType(8192);
                    data.setType(8192);
                    data.setTime(data.getStamp());
                    addAction(new ActionFlowModel(currentModel, data));

                } else if (currentModel != null) {
                    actions.get(data.getTime()).updateObject(data, currentModel);

                } else {
                    actions.get(data.getTime()).updateGesture(data);
                }
            } else {
                addAction(new ActionFlowModel(data));
            }

        } catch (Exception e) {
            ErrorReporter.reportException(
                    "touchAction", e);
        }
    }

    /**
     * Action Buffer에 새로운 데이터 추가. 사이즈를 넘어가면 첫번째 어레이를 flush함.
     *
     * @param data 추가될 Action 정보
     */
    public void addAction(ActionFlowModel data) {

        try {

            // Out-of-order times are reported, except for type 13, but still buffered;
            // lastTimestamp then moves back to the older time.
            if (data.getTime() < lastTimestamp) {
                if (data.getType() != 13) {
                    ErrorReporter.reportException(
                            "addActionBuffer", new Exception(
                                    "->" + data.getTime() + "/"
                                            + lastTimestamp + "/" + data.getType()));
                }
            }

            lastTimestamp = data.getTime();

            if (actions != null) {
                // Evicts only while more than 10 are held, so the buffer settles at 11: with 11
                // entries, the oldest is written (10 left) and the new one is put (11). A put that
                // replaces an existing key still evicts one.
                if (actions.size() > 10) {
                    // The else branch takes the lowest key by hand where pollFirstEntry is
                    // unavailable.
                    if (Build.VERSION.SDK_INT > 9) {
                        writeAction(actions.pollFirstEntry().getValue());
                    } else {
                        ActionFlowModel action = actions.get(actions.firstKey());
                        writeAction(action);
                        // Removal relies on the entry's time still equalling its key.
                        actions.remove(action.getTime());
                    }
                }
                actions.put(data.getTime(), data);
            }
        } catch (Exception e) {

            // Failures while adding a type 61440 action are dropped without a report.
            if (data.getType() == 61440) {
                return;
            }

            ErrorReporter.reportException(
                    "addActionBuffer", e);
        }
    }

    /**
     * 전달받은 데이터로 업데이트 함.
     *
     * @param data      업데이트할 이벤트 정보 Gesture or Model
     * @param timestamp 해당 이벤트가 발생한 시간
     */
    public void updateAction(Object data, long timestamp) {

        try {
            // Only entries still buffered are updated; updates for timestamps already written out
            // are dropped.
            if (actions != null && actions.containsKey(timestamp)) {
                if (data instanceof EventRecord) {
                    actions.get(timestamp).updateGesture((EventRecord) data);
                } else if (data instanceof ScreenModel) {
                    actions.get(timestamp).setModel((ScreenModel) data);
                }
            }

        } catch (Exception e) {
            ErrorReporter.reportException(
                    "updateActionBuffer3", e);
        }
    }

    /**
     * 이벤트를 flush 시키면서 flush된 이벤트를 write시킨다
     */
    public void flushAll() {
        try {
            if (actions != null) {
                Iterator<Map.Entry<Long, ActionFlowModel>> iterator = actions
                        .entrySet().iterator();
                // Writes in ascending time order. writeAction catches its own errors, so clear()
                // is reached even when a write fails.
                while (iterator.hasNext()) {
                    ActionFlowModel item = iterator.next().getValue();
                    writeAction(item);
                }
                actions.clear();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "addActionBufferAll", e);
        }
    }

    /**
     * 이벤트값을 write 시킴
     *
     * @param data write될 이벤트 정보
     */
    public void writeAction(ActionFlowModel data) {
        try {
            Session session = SessionManager.getInstance().getCurrentSession();

            // With no current session or no event store, the action is dropped.
            if (session != null && session.getEventStore() != null) {
                session.getEventStore().write(data);
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "writeActionToFile", e);
        }
    }
}
