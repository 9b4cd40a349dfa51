/*
 * Drives the library without a JavaScript engine. Host, a JUnit rule, mocks Arguments.createMap,
 * builds a Robolectric activity and the React contexts, and registers the package's module and
 * managers by name. The example then calls the module and creates, configures, commands and drops
 * each view through its manager, as React Native would, while every event comes back through
 * Host.receiveEvent and is printed. The other tests use Host as their fixture, and each test gets
 * a new one.
 */
package com.renleNo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example: plays React Native's part for the library, as an app would use it from JavaScript,
 * and prints every event that reaches "JavaScript". Run it with mvn -B test -Dtest=TXLiveExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXLiveExample {

  @Rule
  public final Host host = new Host();

  @Test
  public void example() {
    // init passes the URL and key to TXLiveBase, whose setLicence marks the licence invalid, so
    // the startPusher command below sends nothing.
    host.module("TXLiveModule", TXLiveModule.class).init("http://localhost/licence", "example-key");
    // Granting the camera before the preview prop lets TXLivePusher open the camera, so
    // onTXViewPushInit is printed instead of onTXViewPushError.
    shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

    View push = host.create("TXViewPush");
    // Several props in one call arrive as one ReactStylesDiffMap, like one update from React
    // Native.
    host.props(push, "source", "rtmp://localhost/live/example", "preview", true, "setBeautyLevel", 5);
    // Refused: the licence stays invalid, so no onTXViewPushBegin follows.
    host.command(push, "startPusher");
    host.drop(push);

    View player = host.create("TXViewSuper");
    // Setting the source starts playback, which prints PlayStateLoading and PlayStatePlaying;
    // pause then prints PlayStatePause, and play mode 2, full screen, prints StartFullScreenPlay.
    host.props(player, "source", "http://localhost/example.mp4");
    host.props(player, "pause", true);
    host.command(player, "requestPlayMode", 2);
    // Dropping the view ends playback, which prints PlayStateEnd, and releases the player.
    host.drop(player);
  }

  /**
   * React Native's part: the contexts and activity, Arguments.createMap, Fresco, the package's
   * module and view managers by their JavaScript names, props and commands, and an event emitter
   * that records each event and, like React Native, fails on a name the view's manager does not
   * export.
   */
  public static class Host extends ExternalResource implements RCTEventEmitter {

    /**
     * Each accepted event, stored as its name, a space and the map's text, in the order it
     * arrived; numbers print as doubles, as in onTXViewPushBegin {code=1002.0}.
     */
    public final List<String> events = new ArrayList<>();
    public final Map<String, NativeModule> modules = new HashMap<>();
    public final Map<String, ViewManager> managers = new HashMap<>();
    public Activity activity;
    /**
     * Keyed by the tag that create gives each view, which createView sets as the view's id; props,
     * command, drop and receiveEvent find a view's manager through it.
     */
    private final Map<Integer, ViewManager> mViewManagers = new HashMap<>();
    /**
     * The static mock stays open for the whole test and is closed in after, so Arguments is real
     * again for the next test.
     */
    private MockedStatic<Arguments> mArguments;
    private ThemedReactContext mContext;

    @Override
    protected void before() {
      // createMap normally builds a native-backed map that a plain JVM cannot load. thenAnswer
      // hands out a new JavaOnlyMap on each call, so two events never share one map.
      mArguments = Mockito.mockStatic(Arguments.class);
      mArguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
      // setup takes the activity through create, start and resume, so it can serve as the context
      // and as the current activity.
      activity = Robolectric.buildActivity(Activity.class).setup().get();
      // Fresco has to be initialised before any image is fetched, as the push view's setFilter
      // prop does; BUFFER_MEMORY keeps the pipeline on Java heap buffers instead of native memory.
      Fresco.initialize(activity, ImagePipelineConfig.newBuilder(activity)
          .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
      ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplication());
      reactContext.onHostResume(activity);
      // Every JavaScript module request returns the Host, so an RCTEventEmitter's receiveEvent
      // lands in receiveEvent below, and any other interface fails in the cast.
      mContext = new ThemedReactContext(reactContext, activity) {
        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
          return jsInterface.cast(Host.this);
        }
      };
      // The maps are filled from the package's own lists, so a module or manager that the package
      // stops creating disappears here, and the registration test fails.
      TXLivePackage txLivePackage = new TXLivePackage();
      for (NativeModule module : txLivePackage.createNativeModules(reactContext)) {
        modules.put(module.getName(), module);
      }
      for (ViewManager manager : txLivePackage.createViewManagers(reactContext)) {
        managers.put(manager.getName(), manager);
      }
    }

    @Override
    protected void after() {
      mArguments.close();
    }

    /**
     * Gives null for a name that was never registered, and the cast throws if the module is of
     * another class.
     */
    public <T> T module(String name, Class<T> type) {
      return type.cast(modules.get(name));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V create(String name) {
      // Tags run 1, 2, 3 in creation order and are never reused, because drop leaves its entry in
      // the map. A name that is not registered stores null, and createView then throws
      // NullPointerException.
      int tag = mViewManagers.size() + 1;
      ViewManager manager = managers.get(name);
      mViewManagers.put(tag, manager);
      // No initial props are passed, so every prop reaches the view only through props.
      return (V) manager.createView(tag, mContext, null, null, null);
    }

    /**
     * keysAndValues alternate names and values, as JavaOnlyMap.of reads them. updateProps calls
     * the manager's setter for each name, and a null value reaches that setter, which the tests
     * use to mean the prop was removed.
     */
    public void props(View view, Object... keysAndValues) {
      ViewManagerPropertyUpdater.updateProps(mViewManagers.get(view.getId()), view,
          new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    }

    @SuppressWarnings("unchecked")
    public void command(View view, String command, Object... args) {
      // The arguments arrive as the command's array, and the command is named by a string.
      mViewManagers.get(view.getId()).receiveCommand(view, command, JavaOnlyArray.of(args));
    }

    @SuppressWarnings("unchecked")
    public void drop(View view) {
      // Only the manager is told, as on unmount; the view keeps its entry, so an event sent later
      // still finds its manager.
      mViewManagers.get(view.getId()).onDropViewInstance(view);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
      // React Native rejects an event name that the view's manager did not export, so this makes a
      // test fail for an event JavaScript could never receive. A tag with no created view gives
      // null from get, and the call then throws NullPointerException.
      if (!mViewManagers.get(targetTag).getExportedCustomDirectEventTypeConstants().containsKey(eventName)) {
        throw new IllegalArgumentException("Unsupported top level event type \"" + eventName + "\"");
      }
      events.add(eventName + " " + event);
      System.out.println("JS <- view " + targetTag + ": " + eventName + " " + event);
    }

    /**
     * Touch events are dropped without being recorded.
     */
    @Override
    public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
    }
  }
}
