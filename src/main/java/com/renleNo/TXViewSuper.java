/*
 * Bridges a player view into React Native as the native component named by getName, turning JS
 * props and commands into player calls and player callbacks into JS events. createViewInstance
 * builds each view and stores the event emitter, a fresh play model and the global config
 * singleton in fields that every later prop setter and callback uses. Setting the source writes
 * the URL into that model and starts playback at once. Each player callback is sent to JS as a
 * direct event with an empty payload, addressed by the view's id.
 */
package com.renleNo;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.util.Map;

public class TXViewSuper extends SimpleViewManager<HackSuperPlayerView> implements SuperPlayerView.OnSuperPlayerViewCallback {
    private static final String REACT_CLASS = "TXViewSuper";
    private static final String TAG = "TXViewSuper";
    /**
     * These three fields are reassigned every time a view is created, so when several views exist
     * they hold whatever the most recent createViewInstance set.
     */
    private RCTEventEmitter mEventEmitter;
    private SuperPlayerModel mSuperPlayerModel;
    private SuperPlayerGlobalConfig mSuperPlayerGlobalConfig;

    /**
     * Each constant's string is both the native event type and the JS prop name that receives it,
     * so renaming one changes the JS API.
     */
    private enum Events {
        STARTFULLSCREENPLAY("onTXViewSuperStartFullScreenPlay"),
        STOPFULLSCREENPLAY("onTXViewSuperStopFullScreenPlay"),
        CLICKFLOATCLOSEBTN("onTXViewSuperClickFloatCloseBtn"),
        CLICKSMALLRETURNBTN("onTXViewSuperClickSmallReturnBtn"),
        STARTFLOATWINDOWPLAY("onTXViewSuperStartFloatWindowPlay"),
        PLAYSTATELOADING("onTXViewSuperPlayStateLoading"),
        PLAYSTATEPLAYING("onTXViewSuperPlayStatePlaying"),
        PLAYSTATEPAUSE("onTXViewSuperPlayStatePause"),
        PLAYSTATEEND("onTXViewSuperPlayStateEnd");
        private final String mName;

        Events(final String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    protected HackSuperPlayerView createViewInstance(ThemedReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        mSuperPlayerModel = new SuperPlayerModel();
        // The view is built from the current activity rather than the themed context, so it needs
        // an activity to be present when React creates the view.
        HackSuperPlayerView view = new HackSuperPlayerView(reactContext.getCurrentActivity());
        mSuperPlayerGlobalConfig = SuperPlayerGlobalConfig.getInstance();
        // Registering the manager as the callback is what routes the player's state changes back
        // into the on... methods below.
        view.setPlayerViewCallback(this);
        return view;
    }

    @javax.annotation.Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each event name to itself as registrationName, for example
        // "onTXViewSuperPlayStateEnd" to {registrationName: "onTXViewSuperPlayStateEnd"}, so a JS
        // prop of the same name gets the event.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @Override
    public void onDropViewInstance(HackSuperPlayerView view) {
        // The player is reset and then released before the base class drops the view.
        stop(view);
        destroy(view);
        super.onDropViewInstance(view);
    }

    @Override
    public void receiveCommand(HackSuperPlayerView root, String commandId, @javax.annotation.Nullable ReadableArray args) {
        // Command ids are matched as strings; an id not listed here does nothing.
        switch (commandId) {
            case "startSuper":
                start(root);
                break;
            case "stopSuper":
                stop(root);
                break;
            case "destroyView":
                destroy(root);
                break;
            case "requestPlayMode":
                // The play mode is read as the first integer in the command's arguments.
                root.requestPlayMode(args.getInt(0));
                break;
        }
    }

    @ReactProp(name = "source")
    public void setSrc(HackSuperPlayerView root, String src) {
        // The URL goes into the shared model and playback restarts right away, so every new source
        // value replays from the model.
        mSuperPlayerModel.url = src;
        start(root);
    }

    @ReactProp(name = "pause")
    public void setPause(HackSuperPlayerView root, Boolean pause) {
        // A null or false value resumes, so clearing the prop counts as unpausing.
        if (pause != null && pause) {
            root.onPause();
        } else {
            root.onResume();
        }
    }

    @ReactProp(name = "setRenderMode")
    public void setRenderMode(HackSuperPlayerView root, int renderMode) {
        // Only 0 and 1 are passed on; any other value is ignored and the current render mode
        // stays.
        switch (renderMode) {
            case 0:
                root.setRenderMode(0);
                break;
            case 1:
                root.setRenderMode(1);
                break;
        }
    }

    @ReactProp(name = "enableFloatWindow")
    public void enableFloatWindow(HackSuperPlayerView root, boolean isEnable) {
        // This writes to the global config singleton rather than to this view.
        mSuperPlayerGlobalConfig.enableFloatWindow = isEnable;
    }

    @ReactProp(name = "floatWindowRect")
    public void floatWindowRect(HackSuperPlayerView root, ReadableMap rectMap) {
        // A null map returns early and keeps the rect set earlier.
        if (rectMap == null)
            return;
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();

        rect.x = rectMap.getInt("x");
        rect.y = rectMap.getInt("y");
        rect.width = rectMap.getInt("width");
        rect.height = rectMap.getInt("height");
        mSuperPlayerGlobalConfig.floatViewRect = rect;
    }

    @ReactProp(name = "disableDoubleClick")
    public void disableDoubleClick(HackSuperPlayerView root, boolean disableDoubleClick) {
        // The prop disables double click, so its value is inverted before the toggle call.
        root.toggleDoubleClick(!disableDoubleClick);
    }

    @ReactProp(name = "disableDanmuBtn")
    public void disableDanmakuBtn(HackSuperPlayerView root, boolean disable) {
        // Each disable prop hides a named control by passing the inverted flag: true hides the
        // control and false shows it.
        root.toggleViewByName("danmuBtn", !disable);
    }
    @ReactProp(name = "disableLockBtn")
    public void disableLockBtn(HackSuperPlayerView root, boolean disable) {
        root.toggleViewByName("lockBtn", !disable);
    }

    @ReactProp(name = "disableFullScreenBtn")
    public void disableFullScreenBtn(HackSuperPlayerView root, boolean disable) {
        root.toggleViewByName("fullScreenBtn", !disable);
    }
    @ReactProp(name = "disableBackBtn")
    public void disableBackBtn(HackSuperPlayerView root, boolean disable) {
        root.toggleViewByName("backBtn", !disable);
    }

    @Override
    public void onStartFullScreenPlay(SuperPlayerView superPlayerView) {
        // Every callback sends an empty map tagged with the view's id, so JS learns only which
        // event fired and on which view.
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.STARTFULLSCREENPLAY.toString(), event);
    }

    @Override
    public void onStopFullScreenPlay(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.STOPFULLSCREENPLAY.toString(), event);
    }

    @Override
    public void onClickFloatCloseBtn(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.CLICKFLOATCLOSEBTN.toString(), event);
    }

    @Override
    public void onClickSmallReturnBtn(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.CLICKSMALLRETURNBTN.toString(), event);
    }

    @Override
    public void onStartFloatWindowPlay(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.STARTFLOATWINDOWPLAY.toString(), event);
    }

    @Override
    public void onPlayStateLoading(SuperPlayerView superPlayerView) {
        // Among the callbacks, only the loading state writes a log line.
        Log.i(TAG, "onPlayStateLoading: ");
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.PLAYSTATELOADING.toString(), event);
    }

    @Override
    public void onPlayStatePlaying(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.PLAYSTATEPLAYING.toString(), event);
    }

    @Override
    public void onPlayStatePause(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.PLAYSTATEPAUSE.toString(), event);
    }

    @Override
    public void onPlayStateEnd(SuperPlayerView superPlayerView) {
        WritableMap event = Arguments.createMap();
        int viewId = superPlayerView.getId();
        mEventEmitter.receiveEvent(viewId, Events.PLAYSTATEEND.toString(), event);
    }

    /**
     * Plays whatever URL the shared model holds at the time of the call.
     */
    private void start(HackSuperPlayerView root) {
        root.playWithModel(mSuperPlayerModel);
    }

    private void stop(HackSuperPlayerView root) {
        root.resetPlayer();
    }

    /**
     * Used both by the destroyView command and by onDropViewInstance, so a view destroyed from JS
     * is released again when it is dropped.
     */
    private void destroy(HackSuperPlayerView root) {
        root.release();
    }

    @Override
    public String getName() {
        // JS must ask for the component by this exact name.
        return REACT_CLASS;
    }

}
