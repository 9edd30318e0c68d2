/*
 * Builds the JSON bodies for session open and close and for screen, object-screen and app-icon
 * uploads, and parses server responses into a TransportPlan and lists of ScreenModel and
 * ActionObjectInfo. Public builders compose private helpers: device block "d", app block "a",
 * session block and screen block. Device, user and OS data come from the SessionManager imported
 * from io.draveza.service.main, while the current session is taken from the helper package's
 * SessionManager. Every method catches Exception and reports it through ErrorReporter. Most return
 * whatever was filled so far, but buildSessionOpenJson and buildSessionBasicJson return null.
 */
package io.draveza.service.main.service.request;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import io.draveza.service.UserInfo;
import io.draveza.service.main.SessionManager;
import io.draveza.service.main.event.TimedValue;
import io.draveza.service.main.event.TransportPlan;
import io.draveza.service.main.helper.ScrollTracker;
import io.draveza.service.main.helper.Session;
import io.draveza.service.main.message.ActionObjectInfo;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.message.Size;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBuilder {


    public static JSONObject buildAppIconUploadJson() {
        JSONObject result = new JSONObject();
        try {
            // The current session comes from the helper SessionManager, not from the imported one
            // used by the device and app helpers.
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();
            result.put("d", JsonBuilder.buildDeviceInfoJson());
            result.put("a", JsonBuilder.buildAppInfoJson(session));

        } catch (Exception e) {
            ErrorReporter.reportException("getAppIconUploadJson", e);
        }
        return result;


    }

    /**
     * visibleTimer is passed on to buildSessionInfoJson; the recorder fields appear when it is
     * true or when the session index is 1.
     */
    public static JSONObject buildSessionOpenJson(Session session, boolean visibleTimer) {
        JSONObject output = null;
        try {
            output = new JSONObject();

            SessionManager sm = SessionManager.getInstance();
            output.put("d", JsonBuilder.buildDeviceInfoJson());
            output.put("a", JsonBuilder.buildAppInfoJson(session));
            output.put("s", JsonBuilder.buildSessionInfoJson(session, visibleTimer));

            UserInfo userInfo = SessionManager.getInstance().getUserInfo();
            // "u" is left out entirely when no user info is set.
            if(userInfo != null)output.put("u", JsonBuilder.buildUserInfoJson(userInfo));

            if (!TextUtils.isEmpty(sm.phoneNumber)) {
                JSONObject user = new JSONObject();
                user.put("t", sm.phoneNumber);
                user.put("c", sm.phoneNumber);
            }

        } catch (Exception e) {
            // Unlike the upload builders, a failure here yields null rather than a partly filled
            // object.
            ErrorReporter.reportException("getSessionOpenJson", e);
            return null;
        }

        return output;
    }

    /**
     * Carries only the device and app blocks, with no session or user block.
     */
    public static JSONObject buildSessionBasicJson(Session session) {
        JSONObject output = null;

        try {
            output = new JSONObject();
            output.put("d", JsonBuilder.buildDeviceInfoJson());
            output.put("a", JsonBuilder.buildAppInfoJson(session));

        } catch (Exception e) {
            ErrorReporter.reportException("getSessionOpenJson", e);
            return null;
        }
        return output;
    }

    public static JSONObject buildSessionCloseJson(Context context, Session session, String reason) {
        JSONObject output = null;
        try {

            // The phone number is loaded first because the open body built next reads
            // sm.phoneNumber.
            SessionManager.getInstance().loadPhoneNumber(context);
            // The close body reuses the open body with the recorder timing off unless the index is
            // 1. If the open builder returns null, the put below throws NullPointerException,
            // which the catch turns into a null result.
            output = JsonBuilder.buildSessionOpenJson(session, false);

            output.put("w", session.getState());
            // "q" and "c" are always written as 0.
            output.put("q", 0);
            output.put("c", 0);
            output.put("n", AppUtils.getNetworkType(context));

            output.put("r", reason);

            JSONArray scrolls = new JSONArray();
            // Scroll entries come from the session's si file. "m" is omitted when the load returns
            // null, and is an empty array when the list is empty.
            ArrayList<String> savedScrolls = ScrollTracker.getInstance().loadScrollFromFile(session.getSiFile());
            if (savedScrolls != null) {
                for (int i = 0; i < savedScrolls.size(); i++) {
                    scrolls.put(savedScrolls.get(i));
                }

                output.put("m", scrolls);
            }

        } catch (Exception e) {
            ErrorReporter.reportException("getSessionCloseJson", e);
        }

        return output;
    }

    public static JSONObject buildObjScreenUploadJson(ScreenModel screenModel, ActionObjectInfo actionObjectInfo) {
        JSONObject result = new JSONObject();
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();
            // The screen block is built from a copy of the model, while the object and session
            // blocks use the arguments as passed.
            ScreenModel copy = screenModel.copy();
            result.put("d", JsonBuilder.buildDeviceInfoJson());
            result.put("a", JsonBuilder.buildAppInfoJson(session));
            result.put("s", JsonBuilder.buildScreenInfoJson(copy));
            result.put("o", JsonBuilder.buildObjectJson(actionObjectInfo));
            result.put("i", JsonBuilder.buildSessionInfoJson(session, false));

            result.put("t", actionObjectInfo.getScreenshotTime());

        } catch (Exception e) {
            ErrorReporter.reportException("getObjScreenUploadJson", e);
        }
        return result;
    }

    public static JSONObject buildScreenUploadJson(ScreenModel screenModel) {

        JSONObject result = new JSONObject();
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();
            result.put("d", JsonBuilder.buildDeviceInfoJson());
            result.put("a", JsonBuilder.buildAppInfoJson(session));
            result.put("s", JsonBuilder.buildScreenInfoJson(screenModel));
        } catch (Exception e) {
            ErrorReporter.reportException("getScreenUploadJson", e);
        }
        return result;
    }

    /**
     * Reads the server's transport constants and transfer strategy. requestTime is
     * SystemClock.elapsedRealtime() taken when the request was sent. Half the round trip is added
     * to syncTime, so a request sent at 10,000 ms, answered by 10,400 ms with syncTime 5,000,
     * gives lastUpdated 5,200.
     */
    public static TransportPlan parseServerSetting(long requestTime, JSONObject response) {
        JSONObject jsonObject;
        TransportPlan setting = null;
        try {
            // A missing syncTime or transportConst throws before setting is created, so the method
            // returns null.
            long syncTime = response.getLong("syncTime");

            jsonObject = response.getJSONObject("transportConst");

            setting = new TransportPlan(
                    jsonObject.getInt("t"),
                    jsonObject.getInt("v")
            );

            jsonObject = response.getJSONObject("transportMethod");

            String strategyText = jsonObject.getString("d");
            // If transportMethod or "d" is missing, the setting is returned with its constants but
            // without a strategy or lastUpdated.
            setting.setTransferStrategy(strategyText);

            long now = SystemClock.elapsedRealtime();
            // Integer division truncates: a 401 ms round trip adds 200.
            long latency = (now - requestTime) / 2;
            setting.setLastUpdated(syncTime + latency);
        } catch (Exception e) {
            ErrorReporter.reportException("getServerSetting", e);
        }
        return setting;
    }

    public static ArrayList<ScreenModel> parseScreenList(JSONObject jsonObject) {
        ArrayList<ScreenModel> screens = new ArrayList<ScreenModel>();
        try {
            // A missing screenList throws, is caught, and yields an empty list. A failure midway
            // returns the screens parsed before it.
            JSONArray result = jsonObject.getJSONArray("screenList");
            for (int i = 0; i < result.length(); i++) {
                JSONObject screenJson = result.getJSONObject(i);

                String activityName = screenJson.getString("a");
                String tagName = "";
                int screenType = screenJson.getInt("r");

                // isNull is true for an absent key as well as a JSON null, so in both cases the
                // tag stays "".
                if (!screenJson.isNull("f")) {
                    tagName = screenJson.getString("f");
                }


                ScreenModel model;
                // The final flag is true only when the activity name lacks the app's package name
                // and there is no tag. With package "com.a", "com.b.Main" untagged gives true,
                // while "com.a.Main", or any name with a tag, gives false. The id passed in is
                // always 0.
                if (!activityName.contains(SessionManager.getInstance().packageName) & tagName.length() == 0) {
                    model = new ScreenModel(0, activityName, tagName, screenType, true);
                } else {
                    model = new ScreenModel(0, activityName, tagName, screenType, false);
                }

                screens.add(model);

            }

        } catch (Exception e) {
            ErrorReporter.reportException("getServerScreenShot", e);

        }
        return screens;
    }

    public static ArrayList<ActionObjectInfo> parseScreenObjectList(JSONObject jsonObject) {

        ArrayList<ActionObjectInfo> objects = new ArrayList<ActionObjectInfo>();
        try {
            JSONArray result = jsonObject.getJSONArray("screenObjectList");
            for (int i = 0; i < result.length(); i++) {
                JSONObject screenJson = result.getJSONObject(i);
                String activityName = screenJson.getString("a");


                String tagName = "";
                if (!screenJson.isNull("f")) {
                    tagName = screenJson.getString("f");
                    // A tagged entry becomes "Main::tag", and that combined name is the page name
                    // of each of its objects.
                    activityName = activityName + "::" + tagName;
                }

                ArrayList<ActionObjectInfo> subList = JsonBuilder.parseObjectList(activityName, screenJson);
                objects.addAll(subList);

            }

        } catch (Exception e) {
            ErrorReporter.reportException("getServerScreenShot", e);

        }
        return objects;
    }


    private static JSONObject buildScreenInfoJson(ScreenModel model) {
        JSONObject output = new JSONObject();
        try {
            output.put("a", model.getActivityName());

            // "f" is omitted when the tag is null or empty.
            if (!TextUtils.isEmpty(model.getTag())) output.put("f", model.getTag());

            output.put("r", model.getScreenType());
            output.put("p", JsonBuilder.buildSizeJson(model.getScreenSize()));

            // "o" is written only when the model has objects, so an empty array is never sent.
            if(!model.getObjects().isEmpty())output.put("o", JsonBuilder.buildObjectArrayJson(model.getObjects()));

            // state 1 carries the scrollable content bounds
            if(model.getState() == 1){
                output.put("b", JsonBuilder.buildSizeJson(model.getContentSize()));
                // "t" is written only here, so when present it is always 1.
                output.put("t", model.getState());
            }

        } catch (Exception e) {
            ErrorReporter.reportException("getScreenInfoJson", e);
        }
        return output;
    }

    private static JSONObject buildAppInfoJson(Session session) {
        JSONObject output = new JSONObject();

        SessionManager sm = SessionManager.getInstance();

        try {
            // sm.api may be either implementation; a TDCAPI writes its "sk_"-prefixed key here.
            output.put("a", sm.api.getAPIKey());
            output.put("c", session.getNetworkType());
            output.put("n", session.getCarrier());

            output.put("s", session.getSdkCode());
            output.put("v", session.getSdkVersion());
        } catch (Exception e) {
            ErrorReporter.reportException("getJsAppInfo", e);
        }

        return output;
    }


    private static JSONObject buildSessionInfoJson(Session session, boolean visibleEventTiming) {
        JSONObject output = new JSONObject();
        SessionManager sm = SessionManager.getInstance();

        try {
            output.put("i", session.getSessionId());
            output.put("t", session.getStartTime());
            output.put("v", sm.osVersion);
            output.put("l", session.getAppKey());


            output.put("o", session.getAccountId());
            output.put("z", session.getProjectId());

            output.put("c", session.getIndex());

            output.put("u", session.getElapsedStart());
            output.put("d", session.getCreatedAt());

            output.put("n", session.getRamClass());

            // Recorder fields go out when the caller asks for them, or always for the session with
            // index 1.
            if (visibleEventTiming || session.getIndex() == 1) {

                TimedValue event = session.getRecorder();

                // A null or invalid recorder adds no "r", "rt" or "lt", leaving the rest of the
                // block intact.
                if (event != null && event.isValid()) {
                    output.put("r", event.getName());
                    output.put("rt", event.getTime());
                    output.put("lt", event.getExpire());

                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getJsSessionInfo", e);
        }

        return output;
    }

    /**
     * Returns an empty list when "o" is absent or null. Each object gets null bounds and zero for
     * the four numeric arguments, and carries pageName, which already includes any "::tag".
     */
    private static ArrayList<ActionObjectInfo> parseObjectList(String pageName, JSONObject screenJson) {
        ArrayList<ActionObjectInfo> objects = new ArrayList<ActionObjectInfo>();
        try {

            if (!screenJson.isNull("o")) {
                JSONArray objectArray = screenJson.getJSONArray("o");
                for (int k = 0; k < objectArray.length(); k++) {
                    JSONObject objectJson = objectArray.getJSONObject(k);
                    String objectName = objectJson.getString("i");
                    ActionObjectInfo objectInfo = new ActionObjectInfo(pageName, objectName, null, 0, 0, 0, 0);
                    objects.add(objectInfo);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getObjectListToJson", e);
        }
        return objects;
    }


    private static JSONObject buildDeviceInfoJson() {
        JSONObject output = new JSONObject();
        JSONObject size = new JSONObject();

        SessionManager sm = SessionManager.getInstance();

        try {
            output.put("c", sm.deviceName);
            output.put("b", sm.boardName);
            output.put("i", sm.deviceId);

            // The same deviceModel value is written under both "m" and "n".
            output.put("m", sm.deviceModel);
            output.put("n", sm.deviceModel);

            // size is put before it is filled. JSONObject keeps the reference, so w and h still
            // appear in the output.
            output.put("s", size);
            output.put("d", sm.dpi);
            // "o" is always 1.
            output.put("o", 1);

            size.put("w", sm.screenWidth);
            size.put("h", sm.screenHeight);
        } catch (Exception e) {
            ErrorReporter.reportException("getJsDeviceInfo", e);
        }
        return output;
    }

    private static JSONArray buildObjectArrayJson(HashMap<String, ActionObjectInfo> actionObjects) {
        JSONArray result = new JSONArray();
        try {
            if (!actionObjects.isEmpty()) {
                // HashMap iteration order is unspecified, so the order of objects in the array may
                // vary between calls.
                for (Map.Entry<String, ActionObjectInfo> entry : actionObjects.entrySet()) {
                    ActionObjectInfo objectInfo = entry.getValue();
                    result.put(JsonBuilder.buildObjectJson(objectInfo));
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getObjectArrayToJson", e);
        }
        return result;
    }

    private static JSONObject buildObjectJson(ActionObjectInfo action) {

        JSONObject output = new JSONObject();
        try {
            output.put("r", JsonBuilder.buildRectJson(action.getBounds()));
            output.put("t", action.getPageName());
            output.put("i", action.getObjectName());
        } catch (Exception e) {
            ErrorReporter.reportException("getObjectToJson", e);
        }
        return output;
    }

    private static JSONObject buildSizeJson(Size size) {

        JSONObject output = new JSONObject();
        try {
            output.put("w", size.getWidth());
            output.put("h", size.getHeight());
        } catch (Exception e) {
            ErrorReporter.reportException("getSizeToJson", e);
        }
        return output;
    }

    private static JSONObject buildRectJson(int[] bounds) {

        JSONObject output = new JSONObject();
        try {
            // Bounds of any length other than 4 give an empty object. Null bounds, as
            // parseObjectList creates, throw NullPointerException, which is caught and also gives
            // an empty object.
            if (bounds.length == 4) {
                output.put("l", bounds[0]);
                output.put("t", bounds[1]);
                // Indices 2 and 3 are written under "w" and "h", so the array's third and fourth
                // entries are treated as width and height.
                output.put("w", bounds[2]);
                output.put("h", bounds[3]);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getRectToJson", e);
        }
        return output;


    }

    private static JSONObject buildUserInfoJson(UserInfo userInfo) {
        JSONObject output = new JSONObject();
        try {
            // The user id is omitted when it is null or empty.
            if (!TextUtils.isEmpty(userInfo.getUserId())) {
                output.put("i", userInfo.getUserId());
            }


            // -1 marks an unset gender or age, and such a field is left out.
            if (userInfo.getGender() != -1) {
                output.put("g", userInfo.getGender());
            }

            if (userInfo.getAge() != -1) {
                output.put("a", userInfo.getAge());
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getRectToJson", e);
        }
        return output;


    }

}
