/*
 * Keeps one real-time connection to the server open and turns what the server pushes into local
 * data and app broadcasts. A build constant picks the transport: a Socket.IO client or a custom
 * WebSocket client. Callers send start intents through Launcher. These intents rebuild the
 * connection or queue join and leave requests for a single group, and the requests run on a
 * background HandlerThread. When a connection reports success, listenAll joins every group the
 * current user belongs to, plus the groups requested through intents. Incoming events are looked
 * up by name in commandMap, whose commands parse the payload and store it or change the user's
 * state. A broadcast receiver marks the membership list stale and rejoins when groups, direct
 * messages or the user change.
 */
package com.obvomex.ObvoMex.data;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.BaseGroup;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.utils.logs.L;
import com.obvomex.ObvoMex.websocket.WebSocketCallback;
import com.obvomex.ObvoMex.websocket.WebSocketObvoMex;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOService extends Service {

    private static final String TAG = SocketIOService.class.getSimpleName();

    /**
     * Intent actions read by onStartCommand; Launcher builds the intents that carry them, so
     * callers never handle these strings directly.
     */
    private static final String ACTION_START_GROUP_CHAT_LISTEN
            = "com.afty.geekchat.intent.action.START_GROUP_CHAT_LISTEN";
    private static final String ACTION_STOP_GROUP_CHAT_LISTEN
            = "com.afty.geekchat.intent.action.STOP_GROUP_CHAT_LISTEN";
    private static final String ACTION_START_USER_CHAT_LISTEN
            = "com.afty.geekchat.intent.action.START_USER_CHAT_LISTEN";
    private static final String ACTION_STOP_USER_CHAT_LISTEN
            = "com.afty.geekchat.intent.action.STOP_USER_CHAT_LISTEN";
    private static final String ACTION_CONNECT = "com.afty.geekchat.intent.action.CONNECT_SOCKET_IO";
    private static final String ACTION_DISCONNECT = "com.afty.geekchat.intent.action.DISCONNECT_SOCKET_IO";

    private String applicationVersion;
    private String deviceId;

    /**
     * Extras with the id and name of a group to join or leave; onStartCommand reads both for every
     * action and wraps them in a LocalGroup.
     */
    private static final String EXTRA_ID = "data_id";
    private static final String EXTRA_NAME = "data_name";
    /**
     * Query sent with the connection: the first %s takes the device id, %d the package versionCode
     * and the second %s the community id, e.g. device "d1", version 42, community "c7" gives
     * "&type=socket&device_id=d1&device_version=42&community_id=c7&device_type=android".
     */
    private static final String QUERY_FORMAT = "&type=socket&device_id=%s&device_version=%d" +
            "&community_id=%s&device_type=android";
    private static final String HOST = Constants.API_SOCKET_HOST;

    private SocketIO socketIO;
    private WebSocketObvoMex mWebSocket;
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread; connect, join, leave and listenAll are posted here so network calls
     * leave the main thread and run one at a time in posting order. It is set only by open, so the
     * group actions in onStartCommand need a prior connect; otherwise posting fails and the catch
     * in onStartCommand takes over.
     */
    private Handler handler;
    /**
     * Maps a lowercase event name to its handler and is filled once in onCreate; several names
     * share InteractionCommand because they all parse as an Interaction.
     */
    private final Map<String, Command> commandMap = new HashMap<>();
    /**
     * Groups derived from the user's memberships, rebuilt by listenAll only while
     * isWatchingChanged is set; a LinkedHashSet keeps insertion order and, through ListenedGroup
     * equality, drops duplicate ids.
     */
    private final Set<ListenedGroup> listenedGroups = Collections.synchronizedSet(
            new LinkedHashSet<ListenedGroup>());
    /**
     * Groups requested through start-group intents; they are kept apart from listenedGroups so a
     * membership rebuild in listenAll does not clear them.
     */
    private final Set<ListenedGroup> localGroups = Collections.synchronizedSet(
            new LinkedHashSet<ListenedGroup>());
    /**
     * Starts true so the first listenAll builds the list; the receiver sets it again on the main
     * thread while listenAll reads it on the io thread, hence volatile.
     */
    private volatile boolean isWatchingChanged = true;
    /**
     * Static so isSocketConnected can answer without an instance; connection callbacks set it, and
     * close clears it.
     */
    private static boolean isConnected = false;

    /**
     * The binder has no methods, so binding only keeps the service alive; all control goes through
     * start intents.
     */
    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        Log.d(TAG, "onCreate");

        // Makes the Java network stack used by both clients resolve and connect over IPv4.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        System.setProperty("java.net.preferIPv4Stack", "true");

        try {
            // Gives the Socket.IO client the platform default SSL context for secure connections;
            // if it cannot be obtained, the error is only logged and startup continues.
            SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());
        } catch (NoSuchAlgorithmException e) {
            L.e(TAG, e);
        }

        deviceId = getDeviceUdid();
        applicationVersion = getAppVersion();
        // These two commands keep the MainUser returned here and act on that object when their
        // event arrives.
        commandMap.put("blocked", new BlockedCommand(this, getCurrentUser()));
        commandMap.put("silenced", new SilencedCommand(this, getCurrentUser()));

        // Upgrade events are handled only when update checks are enabled; otherwise the lookup in
        // handleIncomingEvent finds nothing and the event is dropped.
        if (AppDelegate.getInstance().isCheckForUpdateEnabled()) {
            commandMap.put("upgrade", new UpgradeCommand(this));
        }
        commandMap.put("like", new InteractionCommand(this));
        commandMap.put("comment", new InteractionCommand(this));
        commandMap.put("follow", new InteractionCommand(this));
        commandMap.put("userscorereward", new InteractionCommand(this));
        commandMap.put("dailysession", new InteractionCommand(this));
        commandMap.put("newfriendgroup", new InteractionCommand(this));
        commandMap.put("matchresponse", new InteractionCommand(this));

        commandMap.put("direct", new DirectMessageCommand());
        commandMap.put("message", new DiscussionMessageCommand());
        commandMap.put("userscorecoin", new InteractionCommand(this));

        // Any of these broadcasts makes the receiver mark memberships stale and rejoin; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        registerReceiver(updateListenersReceiver, filter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        unregisterReceiver(updateListenersReceiver);
        close();
    }

    /**
     * Uses the same constant test as open, so close tears down the transport that open created.
     */
    private void close(){
        if(Constants.IS_AFTY_SERVER_ENABLE) {
            closeSocketIO();
        } else {
            closeWebSocket();
        }
    }

    /**
     * Disconnects only a live client, then drops it and quits the io thread, which discards any
     * posted work still pending. Clearing handler and the static flag lets the next open and
     * connect start from scratch.
     */
    private void closeSocketIO(){
        if(socketIO != null){
            if(socketIO.isConnected()){
                socketIO.disconnect();
            }
            socketIO = null;
        }
        if(handlerThread != null){
            handlerThread.quit();
            handlerThread = null;
        }
        handler = null;
        isConnected = false;
    }

    private void closeWebSocket(){
        if(mWebSocket != null){
            if(mWebSocket.isConnected()){
                mWebSocket.closeWebSocket();
            }
            mWebSocket = null;
        }
        if(handlerThread != null){
            handlerThread.quit();
            handlerThread = null;
        }
        handler = null;
        isConnected = false;
    }

    /**
     * Always creates a new thread and client without looking at old ones, so every caller runs
     * close first.
     */
    private void open(){
        if(Constants.IS_AFTY_SERVER_ENABLE) {
            openSocketIO();
        } else {
            openWebSocket();
        }
    }

    private void openSocketIO(){
        handlerThread = new HandlerThread("io.thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        if(handler != null){
            socketIO = new SocketIO();
            // If the package info cannot be read, the query reports Integer.MAX_VALUE, 2147483647,
            // as the device version.
            int version = Integer.MAX_VALUE;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // keep the default version
            }
            String query = String.format(QUERY_FORMAT, deviceId, version,
                    AppDelegate.getInstance().getCurrentCommunityId());
            socketIO.setQueryString(query);
            // The blocking connect runs on the io thread, not on the thread that delivered the
            // start intent.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        }
    }

    private void openWebSocket(){
        handlerThread = new HandlerThread("io.thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        int version = Integer.MAX_VALUE;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version
        }
        // Built on the calling thread and captured as final so the posted runnable can use it.
        final String query = String.format(QUERY_FORMAT, deviceId, version,
                AppDelegate.getInstance().getCurrentCommunityId());
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connect(query);
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try{
            if(getCurrentUser() != null){
                if(getCurrentUser().isBlocked()){
                    return super.onStartCommand(intent, flags, startId);
                }
            }

            if(intent != null){
                String action = intent.getAction();
                if(action != null){
                    // Read for every action; for connect and disconnect the extras are absent and
                    // the LocalGroup is simply not used.
                    final String id = intent.getStringExtra(EXTRA_ID);
                    final String name = intent.getStringExtra(EXTRA_NAME);
                    final LocalGroup localGroup = new LocalGroup(id, name);
                    if(action.equals(ACTION_START_GROUP_CHAT_LISTEN)){
                        // Recorded before the join is posted: if the transport is not connected
                        // yet, join returns early, and listenAll joins the group after onConnect.
                        localGroups.add(localGroup);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                join(localGroup);
                            }
                        });
                    }else if(action.equals(ACTION_STOP_GROUP_CHAT_LISTEN)){
                        // Removal matches on id and class, so the name passed with the stop intent
                        // does not have to match the one used to start.
                        localGroups.remove(localGroup);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                leave(localGroup);
                            }
                        });
                    }else if(action.equals(ACTION_CONNECT)){
                        // Reconnecting is a full teardown followed by a fresh open, which creates
                        // a new thread and client.
                        close();
                        open();
                    }else if(action.equals(ACTION_DISCONNECT)){
                        close();
                    }
                }
            }
            return Service.START_STICKY;
        }catch (Exception e){
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the WebSocket client with its callbacks and then starts the connection; a malformed
     * HOST is only logged and leaves mWebSocket null, so join and leave return early.
     */
    private void connect(String query){
        try {
            URL url = new URL(HOST);
            mWebSocket = WebSocketObvoMex.create(url, query, new WebSocketCallback() {
                @Override
                public void onOpen() {

                }

                @Override
                public void onDisconnect() {
                    isConnected = false;
                    L.d(TAG, "onDisconnect()");
                }

                @Override
                public void onConnect() {
                    // listenAll is posted, not called, so joins run on the io thread in order
                    // after any work already queued.
                    isConnected = true;
                    L.d(TAG, "onConnect()");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listenAll();
                        }
                    });
                }

                @Override
                public void onMessage(String data) {
                    L.d(TAG, "onMessage() - " + data);
                }

                // Rebuilds the connection after an error unless the user is blocked; with no
                // current user it does not reconnect.
                @Override
                public void onError() {
                    L.d(TAG, "onError()");
                    if(getCurrentUser() != null){
                        if(!getCurrentUser().isBlocked()){
                            close();
                            open();
                        }
                    }
                }

                @Override
                public void on(String event, JsonObject jsonObject) {
                    L.d(TAG, "on() - " + event + " coming data from server: " + jsonObject.toString());
                    // Each named event goes to the command registered for it.
                    handleIncomingEvent(event, jsonObject);
                }
            });
            mWebSocket.connectWebSocket();
        } catch (MalformedURLException e) {
            L.w(TAG, e);
        }
    }

    private void connect(){
        // The static flag stops a second connect while a connection is up.
        if(!isConnected){
            try {
                socketIO.connect(HOST, new IOCallback() {
                    @Override
                    public void onDisconnect() {
                        isConnected = false;
                        L.d(TAG, "onDisconnect()");
                    }

                    @Override
                    public void onConnect() {
                        isConnected = true;
                        L.d(TAG, "onConnect()");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listenAll();
                            }
                        });
                    }

                    @Override
                    public void onMessage(String s, IOAcknowledge ioAcknowledge) {
                        L.d(TAG, "onMessage() - " + s);
                    }

                    @Override
                    public void onMessage(JsonElement jsonElement, IOAcknowledge ioAcknowledge) {
                        L.d(TAG, "onMessage()");
                    }

                    // Server events arrive with a variable list of JSON arguments, which are
                    // passed on as an array.
                    @Override
                    public void on(String s, IOAcknowledge ioAcknowledge, JsonElement... jsonElements) {
                        L.d(TAG, "on() - " + s);
                        handleIncomingEvent(s, jsonElements);
                    }

                    // Same reconnect rule as the WebSocket path, with the exception also logged.
                    @Override
                    public void onError(SocketIOException e) {
                        L.d(TAG, "onError()");
                        if(getCurrentUser() != null){
                            if(!getCurrentUser().isBlocked()){
                                close();
                                open();
                            }
                        }

                        L.w(TAG, e);
                    }
                });
            } catch (MalformedURLException e) {
                L.w(TAG, e);
            }
        }
    }

    private void handleIncomingEvent(String event, JsonObject data){
        L.d(TAG, "event:" + event + " data:" + data.toString());
        // Case-insensitive lookup: "Message" and "message" both reach DiscussionMessageCommand,
        // and unknown events are dropped silently.
        Command c = commandMap.get(event.toLowerCase());
        if (c != null) {
            c.execute(data);
        }
    }

    /**
     * Only the first argument is used; with no arguments the command gets an empty JsonObject.
     * Gson's getAsJsonObject throws if that argument is not an object.
     */
    private void handleIncomingEvent(String event, JsonElement[] args){
        L.d(TAG, "event:" + event + " args:" + args.toString());
        Command c = commandMap.get(event.toLowerCase());
        if (c != null) {
            JsonObject data = new JsonObject();
            if (args != null && args.length > 0) {
                data = args[0].getAsJsonObject();
            }
            c.execute(data);
        }
    }

    /**
     * Does nothing while the chosen transport is absent or disconnected; listenAll after onConnect
     * covers those groups. Sends {"group":{"_id":id,"name":name}} as "join:group" on Socket.IO or
     * "join_group" on the WebSocket.
     */
    private void join(ListenedGroup listenedGroup){
        if(Constants.IS_AFTY_SERVER_ENABLE) {
            if (socketIO == null || !socketIO.isConnected()) {
                return;
            }
        } else {
            if (mWebSocket == null || !mWebSocket.isConnected()){
                return;
            }
        }

        JsonObject jGroup = new JsonObject();
        jGroup.addProperty("_id", listenedGroup.getId());
        jGroup.addProperty("name", listenedGroup.getName());
        JsonObject jMessage = new JsonObject();
        jMessage.add("group", jGroup);
        if (Constants.IS_AFTY_SERVER_ENABLE) {
            socketIO.emit("join:group", jMessage);
        } else {
            mWebSocket.emit("join_group", jMessage);
        }
    }

    /**
     * Mirrors join with the leave event names; a leave sent while disconnected is dropped.
     */
    private void leave(ListenedGroup listenedGroup){
        if (Constants.IS_AFTY_SERVER_ENABLE) {
            if (socketIO == null || !socketIO.isConnected()) {
                return;
            }
        } else {
            if (mWebSocket == null || !mWebSocket.isConnected()){
                return;
            }
        }

        JsonObject jGroup = new JsonObject();
        jGroup.addProperty("_id", listenedGroup.getId());
        jGroup.addProperty("name", listenedGroup.getName());
        JsonObject jMessage = new JsonObject();
        jMessage.add("group", jGroup);
        if (Constants.IS_AFTY_SERVER_ENABLE) {
            socketIO.emit("leave:group", jMessage);
        } else {
            mWebSocket.emit("leave_group", jMessage);
        }
    }

    /**
     * Reads the user manager on each call, so commands see the user current at that moment.
     */
    private static MainUser getCurrentUser(){
        return AppDelegate.getUserManager().getUser();
    }

    /**
     * One handler per event name; it gets the event payload as a Gson object.
     */
    private static interface Command{
        void execute(JsonObject data);
    }

    private static class UpgradeCommand implements Command {

        private final Context context;

        /**
         * Set after the first upgrade event, so this instance, and therefore the service run,
         * shows the dialog at most once.
         */
        private boolean handled = false;

        private UpgradeCommand(final Context context) {
            this.context = context;
        }

        @Override
        public void execute(JsonObject data) {
            if (!handled) {
                AppDelegate.getInstance().displayUpgradeDialog();
                handled = true;
            }
        }
    }

    private static class SilencedCommand implements Command{

        private final Context context;
        private MainUser user;

        private SilencedCommand(Context context, MainUser user) {
            this.context = context;
            this.user = user;
        }

        @Override
        public void execute(JsonObject data) {
            // Changes the user object captured in onCreate, then broadcasts so listeners can
            // react.
            user.silence();
            context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_SILENCED"));
        }
    }

    private static class BlockedCommand implements Command{

        private final Context context;
        private MainUser user;

        private BlockedCommand(Context context, MainUser user) {
            this.context = context;
            this.user = user;
        }

        @Override
        public void execute(JsonObject data) {
            // Same pattern as SilencedCommand, using block and its own broadcast action.
            user.block();
            context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_BLOCKED"));
        }
    }

    private static class InteractionCommand implements Command{

        private final Context context;

        private InteractionCommand(Context context) {
            this.context = context;
        }

        @Override
        public void execute(JsonObject data) {
            try {
                // The parser takes an org.json object, so the Gson payload is converted by
                // printing and re-parsing it. A null result is skipped, and JSON errors are only
                // printed.
                Interaction interaction = Interaction.PARSER.parse(null, new JSONObject(data.toString()), null);
                if(interaction != null){
                    AppDelegate.getDataContext().insertInteraction(interaction);
                    context.sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTION_ADDED"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static class DirectMessageCommand implements Command{
        @Override
        public void execute(JsonObject data) {
            try {
                Directmessage dm = Directmessage.PARSER.parse(null, new JSONObject(data.toString()), null);
                if(dm != null){
                    GuestUser createdBy = dm.getCreatedBy();
                    GuestUser recipient = dm.getRecipient();
                    // A direct message is stored only when the current user sent it or receives
                    // it; all other direct messages are discarded.
                    if(createdBy.getId().equals(getCurrentUser().getId())
                            || recipient.getId().equals(getCurrentUser().getId())){
                        AppDelegate.getDataContext().insertDirectMessage(dm);
                    }
                }
            } catch (JSONException e) {
                L.w(e);
                e.printStackTrace();
            }
        }
    }

    private static class DiscussionMessageCommand implements Command{
        @Override
        public void execute(JsonObject data) {
            try {
                Message message = Message.PARSER.parse(null, new JSONObject(data.toString()), null);
                if(message != null){
                    // Discussion messages are stored with no membership check.
                    AppDelegate.getDataContext().insertDiscussionMessage(message);
                }
            } catch (JSONException e) {
                L.w(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * A group identity used for join and leave payloads; only id and name are sent to the server.
     */
    private abstract class ListenedGroup{

        final String name;
        final String id;
        /**
         * Always true through the two-argument constructor, the only one the subclasses call.
         */
        final boolean active;

        protected ListenedGroup(String id, String name, boolean active) {
            this.name = name;
            this.id = id;
            this.active = active;
        }

        protected ListenedGroup(String id, String name){
            this(id, name, true);
        }

        String getName(){
            return name;
        }

        String getId(){
            return id;
        }

        boolean active(){
            return active;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass test means objects of different subclasses are never equal, even with
            // the same id; within one class only the id counts, and hashCode matches that.
            if (o == null || getClass() != o.getClass()) return false;

            ListenedGroup that = (ListenedGroup) o;

            return id.equals(that.id);

        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Built from a server membership or from a stored group row; both map to the same id and name.
     */
    private class UserDiscussionGroup extends ListenedGroup{

        private UserDiscussionGroup(BaseGroup group) {
            super(group.getId(), group.getName());
        }

        private UserDiscussionGroup(com.obvomex.ObvoMex.dao.UserDiscussionGroup group){
            super(group.getObjectId(), group.getName());
        }
    }

    /**
     * Uses the other user's id as the group id.
     */
    private class UserChatGroup extends ListenedGroup{

        private UserChatGroup(GuestUser user) {
            super(user.getId(), user.getUsername());
        }

        private UserChatGroup(User user){
            super(user.getObjectId(), user.getUsername());
        }

    }

    /**
     * Built from intent extras in onStartCommand.
     */
    private class LocalGroup extends ListenedGroup{

        private LocalGroup(String id, String name) {
            super(id, name);
        }
    }

    private final BroadcastReceiver updateListenersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is always marked stale; the rejoin is posted only while connected, and
            // otherwise the next onConnect rebuilds it.
            isWatchingChanged = true;
            L.d(TAG, "onIntent() --- " + intent.getAction());
            if(isConnected){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listenAll();
                    }
                });
            }
        }
    };

    /**
     * Rebuilds listenedGroups only when stale: server memberships first, then stored groups whose
     * ids are not already present. It then joins every listed group, removes from localGroups any
     * group equal to a listed one and joins what remains. Requires a current user.
     */
    protected synchronized void listenAll() {
        if(isWatchingChanged){
            listenedGroups.clear();
            MainUser mainUser = getCurrentUser();
            for(BaseGroup g : mainUser.getGroups()){
                ListenedGroup listenedGroup = new UserDiscussionGroup(g);
                listenedGroups.add(listenedGroup);
            }

            List<com.obvomex.ObvoMex.dao.UserDiscussionGroup> groupList = AppDelegate.getDataContext()
                    .getUserGroups();

            for(com.obvomex.ObvoMex.dao.UserDiscussionGroup group : groupList){
                ListenedGroup listenedGroup = new UserDiscussionGroup(group);
                if(!listenedGroups.contains(listenedGroup)){
                    listenedGroups.add(listenedGroup);
                }
            }

            isWatchingChanged = false;
        }

        for(ListenedGroup lg : listenedGroups){
            join(lg);
        }

        // Uses ListenedGroup equality, which compares class as well as id.
        localGroups.removeAll(listenedGroups);

        for(ListenedGroup lg : localGroups){
            join(lg);
        }
    }

    /**
     * Reflects the last callback or close, whichever came last.
     */
    public static boolean isSocketConnected(){
        return isConnected;
    }

    /**
     * Each helper sends a start intent; if the service is not running, startService creates it, so
     * onCreate runs before onStartCommand sees the action.
     */
    public static class Launcher{

        /**
         * No action is set, so onStartCommand only returns START_STICKY and no connection is
         * opened.
         */
        public static void start(Context context){
            context.startService(new Intent(context, SocketIOService.class));
        }

        public static void stop(Context context){
            context.stopService(new Intent(context, SocketIOService.class));
        }

        /**
         * The service closes any current connection and opens a new one.
         */
        public static void connect(Context context){
            context.startService(new Intent(context, SocketIOService.class)
                    .setAction(ACTION_CONNECT));
        }

        public static void disconnect(Context context){
            context.startService(new Intent(context, SocketIOService.class)
                    .setAction(ACTION_DISCONNECT));
        }

        public static void startListenUserChat(Context context, String userId, String name){
            context.startService(new Intent(context, SocketIOService.class)
                    .setAction(ACTION_START_USER_CHAT_LISTEN)
                    .putExtra(EXTRA_ID, userId)
                    .putExtra(EXTRA_NAME, name));
        }

        /**
         * The join is posted to the handler, so a connect must already have been requested.
         */
        public static void startListenGroupChat(Context context, String groupId, String name){
            context.startService(new Intent(context, SocketIOService.class)
                    .setAction(ACTION_START_GROUP_CHAT_LISTEN)
                    .putExtra(EXTRA_ID, groupId)
                    .putExtra(EXTRA_NAME, name));
        }

        public static void stoptListenUserChat(Context context, String userId, String name){
            context.startService(new Intent(context, SocketIOService.class)
                    .setAction(ACTION_STOP_USER_CHAT_LISTEN)
                    .putExtra(EXTRA_ID, userId)
                    .putExtra(EXTRA_NAME, name));
        }

        public static void stopListenGroupChat(Context context, String groupId, String name){
            context.startService(new Intent(context, SocketIOService.class)
                    .setAction(ACTION_STOP_GROUP_CHAT_LISTEN)
                    .putExtra(EXTRA_ID, groupId)
                    .putExtra(EXTRA_NAME, name));
        }

    }

    /**
     * Returns the versionCode as a string; if the package cannot be found, a RuntimeException is
     * thrown, and in onCreate that exception propagates.
     */
    private static String getAppVersion() {
        try {
            final Context appContext = AppDelegate.getInstance().getContext();
            final PackageManager packageManager = appContext.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);

            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Supplies the device_id value for the connection query.
     */
    private static String getDeviceUdid() {
        return AppDelegate.getUserManager().getUDID();
    }

    public static class LocalBinder extends Binder {
    }

}
