package im.crisp.client.internal.bus;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import im.crisp.client.Crisp;
import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.error.RetryableException;
import im.crisp.client.internal.error.ServerError;
import im.crisp.client.internal.event.AcknowledgeEvent;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.ComposeEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.FileMessage;
import im.crisp.client.internal.event.MessageReference;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.event.TextMessage;
import im.crisp.client.internal.event.WebsiteUsersEvent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.protocol.Event;
import im.crisp.client.internal.protocol.Request;
import im.crisp.client.internal.request.ChatRequest;
import im.crisp.client.internal.request.ComposeRequest;
import im.crisp.client.internal.request.ComposeTextRequest;
import im.crisp.client.internal.request.MessageAcknowledgeRequest;
import im.crisp.client.internal.request.MessageAddRequest;
import im.crisp.client.internal.request.MessageEntity;
import im.crisp.client.internal.request.MessageReceivedRequest;
import im.crisp.client.internal.request.SessionEventsRequest;
import im.crisp.client.internal.request.SessionTokenRequest;
import im.crisp.client.internal.request.TypingRequest;
import im.crisp.client.internal.request.WebsiteUrlRequest;
import im.crisp.client.internal.request.UserInfoRequest;
import im.crisp.client.internal.request.NicknameRequest;
import im.crisp.client.internal.request.PhoneRequest;
import im.crisp.client.internal.request.EmailRequest;
import im.crisp.client.internal.request.SegmentsRequest;
import im.crisp.client.internal.request.SessionUpdateRequest;
import im.crisp.client.internal.request.MessageUpdateRequest;
import im.crisp.client.internal.request.CompanyRequest;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.WeakListener;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Applies events received from {@link Connection} to {@link ChatSession} and forwards them
 * to the registered {@link Listener} instances.
 */
public final class CrispBus implements Connection.ConnectionListener {

    /**
     * Interface to listen to bus events.
     */
    public interface Listener {

        /**
         * Called when the connection reports a start.
         */
        void onStarted();

        /**
         * Called when the connection reports a pause.
         */
        void onPaused();

        /**
         * Called from {@link #closeGallery()}.
         */
        void onGalleryClosed();

        /**
         * Called from {@link #stop()}.
         */
        void onStopped();

        /**
         * Called after a message has been added to the store.
         */
        void onMessageAdded(@NonNull Message message);

        /**
         * Called after a stored message has been updated.
         */
        void onMessageUpdated(@NonNull Message message);

        /**
         * Called after a message has been removed from the store.
         */
        void onMessageRemoved(@NonNull Message message);

        /**
         * Called after an outgoing message has been stored or sent.
         */
        void onMessageSent(@NonNull Message message);

        /**
         * Called after a pending message has been confirmed.
         */
        void onMessageConfirmed(@NonNull Message message);

        /**
         * Called after a pending message has stayed unconfirmed for too long.
         */
        void onMessageFailed(@NonNull Message message);

        /**
         * Called when identification needs to be asked to end user.
         *
         * @param field Type of field to identify end user with.
         */
        void onIdentityField(MessageActions.IdentityFieldType field);

        void onAnimation(AnimationContent animation);

        void onGalleryOpened(@NonNull ErrorEvent file);

        void onUploadUrlGenerated(@NonNull ActionEvent action);

        void onArticlesSearched(@NonNull ChannelEvent channel);

        void onArticlesSuggested(@NonNull DataEvent data);

        void onAnimationsListed(@NonNull EventItem eventItem);

        void onSessionState(@NonNull LoadEvent event);

        void onSettings(@NonNull ReadyEvent settings);

        void onSmiley(Smiley smiley);

        /**
         * Called with identifiers of messages marked as read.
         */
        void onMessagesRead(@NonNull List<Long> ids);

        void onMediaSelectionToggled(boolean visible);

        /**
         * Called with errors reported by the connection.
         */
        void onFailure(@NonNull Throwable throwable);
    }

    private static final String TAG = "CrispBus";

    private static final int CHECK_PERIOD_MS = 5000;

    private static final int STALE_AFTER_MS = 30000;

    private static CrispBus instance;

    @NonNull
    public static CrispBus getInstance() {
        // Lazily creates the single bus without synchronization, so the first call should come
        // from one thread.
        if (instance == null) {
            instance = new CrispBus();
        }
        return instance;
    }

    /**
     * Copied on each change: the main, connection and stale check threads all dispatch, add and
     * remove, and each loop goes over the list as it was when it began.
     */
    private final CopyOnWriteArrayList<WeakListener<Listener>> listeners = new CopyOnWriteArrayList<>();

    private final ChatSession store = ChatSession.getInstance();

    private final Timer timer = new Timer();

    private TimerTask checkTask;

    /**
     * Every dispatch method prunes first and then calls each remaining listener in registration
     * order.
     */
    private void dispatchMessageRemoved(Message message) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessageRemoved(message);
        }
    }

    private void dispatchIdentityField(MessageActions.IdentityFieldType field) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onIdentityField(field);
        }
    }

    private void dispatchAnimation(AnimationContent animation) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onAnimation(animation);
        }
    }

    private void dispatchGalleryOpened(@NonNull ErrorEvent file) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onGalleryOpened(file);
        }
    }

    private void dispatchUploadUrlGenerated(ActionEvent event) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onUploadUrlGenerated(event);
        }
    }

    private void dispatchArticlesSearched(ChannelEvent channel) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onArticlesSearched(channel);
        }
    }

    private void dispatchArticlesSuggested(DataEvent event) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onArticlesSuggested(event);
        }
    }

    private void dispatchAnimationsListed(EventItem event) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onAnimationsListed(event);
        }
    }

    private void dispatchSessionState(LoadEvent event) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onSessionState(event);
        }
    }

    private void dispatchSettings(ReadyEvent settings) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onSettings(settings);
        }
    }

    private void dispatchSmiley(Smiley smiley) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onSmiley(smiley);
        }
    }

    private void dispatchMessagesRead(List<Long> ids) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessagesRead(ids);
        }
    }

    private void dispatchMediaSelectionToggled(boolean visible) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMediaSelectionToggled(visible);
        }
    }

    private void dispatchFailure(Throwable throwable) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onFailure(throwable);
        }
    }

    private void dispatchMessageAdded(Message message) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessageAdded(message);
        }
    }

    /**
     * Registers this bus on the connection; on failure the error is reported with a RetryableException
     * whose action runs this method again.
     */
    private void subscribe() {
        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.addListener(CrispBus.this);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // Report the failure with an action that subscribes again
                CrispBus.this.onError(new RetryableException(() -> CrispBus.this.subscribe()));
            }
        });
    }

    private void dispatchMessageUpdated(Message message) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessageUpdated(message);
        }
    }

    /**
     * Cancels the periodic stale check; a later scheduleStaleCheck creates a new task because the
     * field is reset to null.
     */
    private void cancelCheck() {
        if (checkTask != null) {
            checkTask.cancel();
            checkTask = null;
        }
    }

    private void dispatchMessageSent(Message message) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessageSent(message);
        }
    }

    /**
     * Drops entries whose listener has been garbage collected, so the dispatch loops that follow
     * can call get() on every remaining entry.
     */
    private void pruneListeners() {
        for (WeakListener<Listener> weakListener : listeners) {
            if (weakListener.get() == null) {
                listeners.remove(weakListener);
            }
        }
    }

    private void dispatchMessageConfirmed(Message message) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessageConfirmed(message);
        }
    }

    private void dispatchMessageFailed(Message message) {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onMessageFailed(message);
        }
    }

    /**
     * Starts the periodic check that completes pending messages older than STALE_AFTER_MS and
     * reports them through onMessageFailed.
     */
    private void scheduleStaleCheck() {
        // Only one check task runs at a time; repeated calls while one is scheduled do nothing.
        if (checkTask == null) {
            checkTask = new TimerTask() {
                @Override
                public void run() {
                    Date now = new Date();

                    // Iterates over a copy because completePending changes the pending set while
                    // the loop runs.
                    ArrayList<Message> pending = new ArrayList<>(store.getPendingMessages());
                    for (Message message : pending) {
                        // Age of a pending message in milliseconds; with STALE_AFTER_MS at 30000 a
                        // message pending since 12:00:00.000 is completed as unconfirmed on the
                        // first check after 12:00:30.000, so up to about 35 seconds given the 5
                        // second period.
                        long duration = now.getTime() - message.getPendingSince().getTime();

                        if (duration > STALE_AFTER_MS) {
                            // Consider stale for chatbox
                            Message failed = store.completePending(message, false);

                            // Null when the relay's confirmation completed it meanwhile
                            if (failed != null) {
                                dispatchMessageFailed(failed);
                            }
                        }
                    }
                }
            };
            // First run is one period after scheduling, then every CHECK_PERIOD_MS on the Timer
            // thread, not the caller's thread.
            timer.schedule(checkTask, CHECK_PERIOD_MS, CHECK_PERIOD_MS);
        }
    }

    private void notifyGalleryClosed() {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onGalleryClosed();
        }
    }

    private void notifyStarted() {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onStarted();
        }
    }

    private void notifyPaused() {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onPaused();
        }
    }

    private void notifyStopped() {
        pruneListeners();

        for (WeakReference<Listener> weakListener : listeners) {
            weakListener.get().onStopped();
        }
    }

    @Override
    public void onStart() {
        this.notifyStarted();
    }

    /**
     * Update the {@link SessionData.State.Identity} of end user.
     *
     * @param identity Identification field for a chat session.
     */
    public final void setIdentity(@NonNull SessionData.State.Identity identity) {
        // Without a loaded session the identity is not applied or sent.
        LoadEvent loadEvent = ChatSession.getInstance().getSessionEvent();
        if (loadEvent == null) {
            return;
        }

        SessionData session = loadEvent.getSession();
        // The identity is changed on the stored session object before the update request is built
        // from it.
        session.setIdentity(identity);

        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.send(SessionUpdateRequest.fromSession(session));
            }

            @Override
            public void onError(@NonNull Throwable throwable) {}
        });
    }

    /**
     * Add listener for events in future {@link #dispatchEvent(Event, boolean)} calls.
     *
     * @param listener {@link Listener} implementation for event occurrences.
     */
    public final void addListener(@NonNull Listener listener) {
        // Whether an equal entry already exists depends on how WeakListener defines equality; only
        // a new entry is added.
        WeakListener<Listener> weakListener = new WeakListener<>(listener);

        if (!listeners.contains(weakListener)) {
            listeners.add(weakListener);
            int listenerCount = listeners.size();
            Log.d(TAG, "Adding listener. Number of listeners is " + listenerCount + ".");

            // Only the first listener subscribes, so adding more listeners never registers the bus
            // twice.
            if (listenerCount == 1) {
                // Start listening to the connection with the first listener
                subscribe();
            }
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        dispatchEvent(event, false);
    }

    /**
     * Dispatch event to listeners.
     *
     * @param event     {@link Event} instance to be consumed.
     * @param fromCache Whether the event is replayed from stored session data, in which case
     *                  nothing is sent back to the connection.
     */
    public void dispatchEvent(@NonNull Event event, boolean fromCache) {
        // Events replayed with fromCache true update the store and listeners but send nothing to
        // the connection.
        ChatSession chatSession = ChatSession.getInstance();

        LoadEvent loadEvent;
        Message message;
        long messageId;

        switch (event.getName()) {
            case "bucket:url:upload:generated":
                dispatchUploadUrlGenerated((ActionEvent) event);
                break;
            case "message:updated":
                // A reference to an already stored message: either the confirmation of a pending
                // message or new content for it.
                MessageReference ref = (MessageReference) event;

                messageId = ref.getMessageId();
                message = chatSession.getMessage(messageId);
                // Updates for messages not in the store are dropped.
                if (message == null) {
                    break;
                }

                // A pending message is confirmed here and its content is not replaced.
                if (chatSession.isPending(messageId)) {
                    message = chatSession.completePending(message, true);
                    if (message != null) {
                        if (!fromCache) {
                            final Message update = message;

                            Connection.execute(new Connection.Callback() {
                                @Override
                                public void onSuccess(@NonNull Connection connection) {
                                    connection.send(new MessageAddRequest(update));
                                    connection.send(SessionUpdateRequest.fromMessage(update));
                                }

                                @Override
                                public void onError(@NonNull Throwable throwable) {}
                            });
                        }

                        dispatchMessageConfirmed(message);
                    }

                    // The stale check only needs to run while some message is still pending.
                    if (store.getPendingMessages().isEmpty()) {
                        // No message is waiting for confirmation anymore
                        cancelCheck();
                    }

                    break;
                }

                MessageContent content = ref.getContent();

                // Content whose class maps to a different message type than the stored one is
                // ignored.
                if (Message.MessageType.CLASS_TO_TYPE.get(content.getClass()) != message.getType()) {
                    // Ignore content of another type
                    break;
                }

                message.setContent(content);
                // Listeners and the server only hear about the change if the store reports it was
                // updated.
                if (chatSession.updateMessage(message, false, false)) {
                    if (!fromCache) {
                        final Message update = message;

                        Connection.execute(new Connection.Callback() {
                            @Override
                            public void onSuccess(@NonNull Connection connection) {
                                connection.send(new MessageAddRequest(update));
                                connection.send(SessionUpdateRequest.fromMessage(update));
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {}
                        });
                    }

                    dispatchMessageUpdated(message);
                }
                break;
            case "message:sent":
                message = ((FileMessage) event).getMessage();

                // On replay the message is first added to the store so it shows up before it is
                // confirmed.
                if (fromCache) {
                    if (chatSession.addMessage(message)) {
                        message = chatSession.getMessage(message.getId());
                        dispatchMessageSent(message);
                    }
                }

                // completePending returns null when the message was not pending, in which case
                // nothing is dispatched or sent.
                message = chatSession.completePending(message, true);

                if (message != null) {
                    dispatchMessageConfirmed(message);

                    if (!fromCache) {
                        final Message update = message;

                        Connection.execute(new Connection.Callback() {
                            @Override
                            public void onSuccess(@NonNull Connection connection) {
                                connection.send(SessionUpdateRequest.fromMessage(update));
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {}
                        });
                    }
                }

                if (store.getPendingMessages().isEmpty()) {
                    // No message is waiting for confirmation anymore
                    cancelCheck();
                }

                break;

            case "message:received":
                message = ((TextMessage) event).getMessage();

                // Receipts are only sent for messages not written by this user and only for live
                // events.
                final boolean isSelfMessage = DensityUtils.isOwnMessage(message);
                final Message received = message;

                if (!isSelfMessage && !fromCache) {
                    Connection.execute(new Connection.Callback() {
                        @Override
                        public void onSuccess(@NonNull Connection connection) {
                            connection.send(new MessageReceivedRequest(received));
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {}
                    });
                }

                // A duplicate that the store refuses is not dispatched or sent again.
                if (chatSession.addMessage(message)) {
                    dispatchMessageAdded(message);

                    if (!isSelfMessage && !fromCache) {
                        Connection.execute(new Connection.Callback() {
                            @Override
                            public void onSuccess(@NonNull Connection connection) {
                                connection.send(new MessageAddRequest(received));
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {}
                        });
                    }

                    if (!fromCache) {
                        Connection.execute(new Connection.Callback() {
                            @Override
                            public void onSuccess(@NonNull Connection connection) {
                                connection.send(SessionUpdateRequest.fromMessage(received));
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {}
                        });
                    }
                }
                break;

            case "message:compose:received":
                ComposeEvent composeEvent = (ComposeEvent) event;

                switch (composeEvent.getState()) {
                    case START:
                        // The typing indicator uses the fixed id -10003, so at most one exists in
                        // the store.
                        if (!store.hasMessage(Message.TYPING_ID)) {
                            // Add the typing indicator message
                            message = Message.createTyping();

                            if (store.addMessage(message)) {
                                dispatchMessageAdded(message);
                            }
                        }
                        break;
                    case STOP:
                        // Stopping removes the indicator only if it is present; a STOP without a
                        // START does nothing.
                        message = store.getMessage(Message.TYPING_ID);

                        if (message != null) {
                            if (store.removeMessage(Message.TYPING_ID)) {
                                dispatchMessageRemoved(message);
                            }
                        }
                        break;
                }
                break;

            case "helpdesk:article:suggested":
                dispatchArticlesSuggested((DataEvent) event);
                break;
            case "helpdesk:article:searched":
                dispatchArticlesSearched((ChannelEvent) event);
                break;
            case "website:users:available":
                WebsiteUsersEvent usersEvent = (WebsiteUsersEvent) event;

                // Availability is only recorded when a session is loaded; otherwise the event is
                // dropped.
                loadEvent = chatSession.getSessionEvent();
                if (loadEvent != null) {
                    loadEvent.setUsersAvailability(usersEvent.getAvailability());
                    loadEvent.setRefreshedAt(new Date());

                    if (chatSession.saveSession(loadEvent)) {
                        dispatchSessionState(loadEvent);
                    }
                }
                break;
            case "message:acknowledge:read:send":
                List<Long> ids = ((AcknowledgeEvent) event).getMessageIds();

                // Listeners and the server are only told when markRead reports a change.
                if (chatSession.markRead(ids)) {
                    dispatchMessagesRead(ids);

                    final List<Message> readMessages = chatSession.findMessages(ids);

                    if (!readMessages.isEmpty()) {
                        // Send an update for the messages marked as read
                        Connection.execute(new Connection.Callback() {
                            @Override
                            public void onSuccess(@NonNull Connection connection) {
                                connection.send(SessionUpdateRequest.fromMessages(readMessages));
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {}
                        });
                    }
                }
                break;

            case "settings":
                dispatchSettings((ReadyEvent) event);
                break;
            case "media:animation:listed":
                dispatchAnimationsListed((EventItem) event);
                break;
            case "session:joined":
                // A welcome message with id -10001 is updated if it exists and added otherwise.
                Crisp.notifySessionLoaded();

                if (!chatSession.getMessages().isEmpty()) {
                    if (chatSession.hasMessage(Message.WELCOME_ID)) {
                        message = Message.createWelcome(DensityUtils.defaultWelcome);

                        if (chatSession.updateMessage(message, false, false)) {
                            dispatchMessageUpdated(message);
                        }
                    } else {
                        message = Message.createWelcome(DensityUtils.defaultWelcome);

                        if (chatSession.addMessage(message)) {
                            dispatchMessageAdded(message);
                        }
                    }
                } else {
                    message = Message.createWelcome(DensityUtils.defaultWelcome);

                    if (chatSession.addMessage(message)) {
                        dispatchMessageAdded(message);
                    }
                }

                loadEvent = (LoadEvent) event;

                // Stored history is replayed with fromCache true, so each message updates the
                // store without sending requests.
                List<Message> messages = loadEvent.getMessages();

                List<Long> messageIds = new ArrayList<>(messages.size());
                for (Message item : messages) {
                    // Known ids are replayed as updates; unknown ones as sent or received messages
                    // by direction.
                    Event messageEvent = chatSession.hasMessage(item.getId()) ? MessageReference.fromMessage(item) :
                            (item.isOutgoing() ? FileMessage.fromMessage(item) : TextMessage.fromMessage(item));

                    dispatchEvent(messageEvent, true);

                    if (item.isRead()) {
                        messageIds.add(item.getId());
                    }
                }

                // Messages already read on the server are marked read locally in one batch after
                // the replay.
                if (chatSession.markRead(messageIds)) {
                    dispatchMessagesRead(messageIds);
                }

                List<Message> queued = loadEvent.getQueuedMessages();

                // Queued messages are handled like live events
                for (Message item : queued) {
                    // Queued messages go through onEvent, so they send receipts and updates like
                    // live traffic.
                    Event messageEvent = chatSession.hasMessage(item.getId()) ? MessageReference.fromMessage(item) :
                            TextMessage.fromMessage(item);

                    onEvent(messageEvent);
                }

                // The identity prompt with id -10002 is updated, added, or removed when
                // createIdentityPrompt returns null.
                if (chatSession.isConversationStarted()) {
                    message = Message.createIdentityPrompt(new Date());

                    if (message != null) {
                        boolean hasPrompt = chatSession.hasMessage(Message.IDENTITY_PROMPT_ID);

                        if (hasPrompt && chatSession.updateMessage(message, false, false)) {
                            dispatchMessageUpdated(message);
                        } else if (!hasPrompt && chatSession.addMessage(message)) {
                            dispatchMessageAdded(message);
                        }
                    } else if ((message = chatSession.getMessage(Message.IDENTITY_PROMPT_ID)) != null) {
                        if (chatSession.removeMessage(Message.IDENTITY_PROMPT_ID)) {
                            dispatchMessageRemoved(message);
                        }
                    }
                }

                // Listeners get the session state last, after all messages have been applied.
                dispatchSessionState(loadEvent);

                break;
        }
    }

    /**
     * Send the session token to the chat server.
     *
     * @param token {@link String} token used on chat server.
     */
    public final void setSessionToken(@NonNull String token) {
        // Pending image tasks are cancelled before the token changes.
        ImageCache.getDefaultInstance().cancelTasks();

        Request request = new SessionTokenRequest(token);

        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.send(request);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {}
        });
    }

    /**
     * Send a typing start or stop request.
     */
    public final void setTyping(String chatbox, boolean composeLock) {
        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.send(new TypingRequest(chatbox,
                        composeLock ? TypingRequest.Action.START : TypingRequest.Action.STOP));
            }

            @Override
            public void onError(@NonNull Throwable throwable) {}
        });
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        // An invalid email from the server clears the stored email and resends the session instead
        // of reporting a failure.
        if (throwable instanceof ServerError &&
                "email:invalid_format".equals(throwable.getMessage())) {
            ChatSession chatSession = ChatSession.getInstance();
            LoadEvent loadEvent = chatSession.getSessionEvent();
            if (loadEvent == null) {
                return;
            }

            loadEvent.clearEmail();

            if (chatSession.saveSession(loadEvent)) {
                dispatchSessionState(loadEvent);

                Connection.execute(new Connection.Callback() {
                    @Override
                    public void onSuccess(@NonNull Connection connection) {
                        connection.send(SessionUpdateRequest.fromSession(loadEvent.getSession()));
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {}
                });
            }
        } else {
            dispatchFailure(throwable);
        }
    }

    /**
     * Update content in message and send the update.
     *
     * @param id      {@link Message} identifier.
     * @param content Replaced {@link MessageContent} for {@link Message} to update with.
     * @return Returns flag indicating if message was updated.
     */
    public final boolean updateContent(long id, MessageContent content) {
        return this.updateContent(id, content, true);
    }

    /**
     * Update content in message, either locally or with online request.
     *
     * @param id      {@link Message} identifier.
     * @param content Replaced {@link MessageContent} for {@link Message} to update with.
     * @param update  Flag indicating if the update is marked pending and sent.
     * @return Returns flag indicating if message was updated.
     */
    public final boolean updateContent(long id, MessageContent content, boolean update) {
        ChatSession chatSession = ChatSession.getInstance();
        Message message = chatSession.getMessage(id);
        if (message == null) {
            return false;
        }

        // Only replace content of the same type
        if (message.getContent().getClass().equals(content.getClass())) {
            message.setContent(content);

            // With update set the message becomes pending and is checked for staleness after the
            // change is sent.
            if (update) {
                message.setPending(true);
                message.setPendingSince(new Date());
            }

            if (chatSession.updateMessage(message, false, update)) {
                if (update) {
                    scheduleStaleCheck();

                    Connection.execute(new Connection.Callback() {
                        @Override
                        public void onSuccess(@NonNull Connection connection) {
                            connection.send(new MessageUpdateRequest(id, content));
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {}
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Update company information of active session.
     *
     * @param company {@link Company} data to send.
     * @return Returns whether the session was saved.
     */
    public final boolean setCompany(@NonNull Company company) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        if (loadEvent == null) {
            return false;
        }

        loadEvent.setCompany(company);
        if (chatSession.saveSession(loadEvent)) {

            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new CompanyRequest(company));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Send {@link ChatRequest} instance directly from other usages.
     *
     * @param request Request to send.
     * @return Returns whether operation was successful.
     */
    public final boolean sendRequest(@NonNull ChatRequest request) {
        if (ChatSession.getInstance().registerRequest(request)) {
            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(request);
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Update a single {@link Integer} field through {@link #updateData(HashMap, HashMap, HashMap)}.
     *
     * @param field Field to update property of.
     * @param value Property to update field with.
     * @return Returns whether operation was successful.
     */
    public final boolean updateInt(@NonNull String field, int value) {
        HashMap<String, Integer> fields = new HashMap<>(1);
        fields.put(field, value);

        return this.updateData(null, fields, null);
    }

    /**
     * Update a single {@link String} field through {@link #updateData(HashMap, HashMap, HashMap)}.
     *
     * @param field Field to set or update property of.
     * @param value Property to set or update with.
     * @return Returns whether operation was successful.
     */
    public final boolean updateString(@NonNull String field, String value) {
        HashMap<String, String> fields = new HashMap<>(1);
        fields.put(field, value);

        return this.updateData(null, null, fields);
    }

    /**
     * Update website URL of active session.
     *
     * @param url {@link URL} to send.
     * @return Returns whether the session was saved.
     */
    public final boolean setWebsiteUrl(@NonNull URL url) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        if (loadEvent == null) {
            return false;
        }

        loadEvent.setWebsiteUrl(url);
        if (chatSession.saveSession(loadEvent)) {

            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new WebsiteUrlRequest(url));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Update a single {@link Boolean} field through {@link #updateData(HashMap, HashMap, HashMap)}.
     *
     * @param field Field to update property of.
     * @param value Property to update field with.
     * @return Returns whether operation was successful.
     */
    public final boolean updateBoolean(@NonNull String field, boolean value) {
        HashMap<String, Boolean> fields = new HashMap<>(1);
        fields.put(field, value);

        return this.updateData(fields, null, null);
    }

    /**
     * Update user data fields.
     *
     * @param booleans Boolean fields to set.
     * @param integers Integer fields to set.
     * @param strings  String fields to set.
     * @return Returns whether operation was successful.
     */
    public final boolean updateData(HashMap<String, Boolean> booleans, HashMap<String, Integer> integers, HashMap<String, String> strings) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        if (loadEvent == null) {
            return false;
        }

        // The data object is built before the save and only sent if saveSession succeeds, so a
        // failed save leaves the in-memory LoadEvent changed but nothing sent.
        JsonObject data = loadEvent.updateData(booleans, integers, strings);

        if (chatSession.saveSession(loadEvent)) {

            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new UserInfoRequest(data));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Update nickname in user properties.
     *
     * @param nickname {@link String} value to replace for nickname in session data.
     * @return Returns whether operation was successful.
     */
    public final boolean setNickname(@NonNull String nickname) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        // The identity prompt is read before the save so it can be removed and reported once the
        // nickname is stored.
        Message message = chatSession.getMessage(Message.IDENTITY_PROMPT_ID);
        if (loadEvent == null) {
            return false;
        }

        loadEvent.setNickname(nickname);
        // Both the save and, if present, the prompt removal must succeed before anything is
        // dispatched or sent.
        if (chatSession.saveSession(loadEvent) && (message == null || chatSession.removeMessage(Message.IDENTITY_PROMPT_ID))) {
            dispatchSessionState(loadEvent);
            if (message != null) {
                dispatchMessageRemoved(message);
            }

            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new NicknameRequest(nickname));
                    connection.send(SessionUpdateRequest.fromSession(loadEvent.getSession()));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Update phone number in user properties.
     *
     * @param phone {@link String} value to replace for phone number in session data.
     * @return Returns whether operation was successful.
     */
    public final boolean setPhone(@NonNull String phone) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        // The identity prompt is read first so it can be removed once the phone is stored.
        Message message = chatSession.getMessage(Message.IDENTITY_PROMPT_ID);
        if (loadEvent == null) {
            return false;
        }

        loadEvent.setPhone(phone);

        if (chatSession.saveSession(loadEvent) && (message == null || chatSession.removeMessage(Message.IDENTITY_PROMPT_ID))) {
            dispatchSessionState(loadEvent);
            if (message != null) {
                dispatchMessageRemoved(message);
            }
            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new PhoneRequest(phone));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Update segments in user properties.
     *
     * @param segments Segments to replace in session data.
     * @return Returns whether operation was successful.
     */
    public final boolean setSegments(@NonNull List<String> segments) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        if (loadEvent == null) {
            return false;
        }

        loadEvent.setSegments(segments);

        if (chatSession.saveSession(loadEvent)) {
            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new SegmentsRequest(segments));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Update email in user properties.
     *
     * @param email {@link String} value to replace for email in session data.
     * @return Returns whether operation was successful.
     */
    public final boolean setEmail(@NonNull String email) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        // The identity prompt is read first so it can be removed once the email is stored.
        Message message = chatSession.getMessage(Message.IDENTITY_PROMPT_ID);
        if (loadEvent == null) {
            return false;
        }

        loadEvent.setEmail(email);
        if (chatSession.saveSession(loadEvent) && (message == null || chatSession.removeMessage(Message.IDENTITY_PROMPT_ID))) {
            dispatchSessionState(loadEvent);
            if (message != null) {
                dispatchMessageRemoved(message);
            }
            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.send(new EmailRequest(email));
                    connection.send(SessionUpdateRequest.fromSession(loadEvent.getSession()));
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
            return true;
        }
        return false;
    }

    /**
     * Send compose request for current session.
     *
     * @param content Typed content on the draft.
     */
    public final void sendCompose(@NonNull String content) {
        Request request = new ComposeRequest(content);

        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.send(request);

                // Text requests are sent only for drafts longer than one character; the compose
                // request is always sent.
                if (content.length() > 1) {
                    connection.send(new ComposeTextRequest(content));
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {}
        });
    }

    @Override
    public void onPause() {
        this.notifyPaused();
    }

    /**
     * Notify identification field to ask end user for.
     *
     * @param type Type of field to identify end user with.
     */
    public final void notifyIdentityField(MessageActions.IdentityFieldType type) {
        dispatchIdentityField(type);
    }

    /**
     * Notify listeners that an image file is to be shown in the gallery.
     *
     * @param file Image file to show.
     */
    public final void openGallery(@NonNull ErrorEvent file) {
        dispatchGalleryOpened(file);
    }

    /**
     * Remove listener from being called for future {@link #dispatchEvent(Event, boolean)} calls.
     *
     * @param listener {@link Listener} implementation for event occurrences.
     */
    public final void removeListener(@NonNull Listener listener) {
        // Removal relies on the same WeakListener equality used by addListener.
        WeakListener<Listener> weakListener = new WeakListener<>(listener);

        listeners.remove(weakListener);
        Log.d(TAG, "Removing listener. Number of listeners is " + listeners.size() + ".");

        // Once the list is empty the bus detaches from the connection; the next addListener
        // subscribes again.
        if (listeners.isEmpty()) {
            // Stop listening to the connection once no listener is left
            Connection.execute(new Connection.Callback() {
                @Override
                public void onSuccess(@NonNull Connection connection) {
                    connection.removeListener(CrispBus.this);
                }

                @Override
                public void onError(@NonNull Throwable throwable) {}
            });
        }
    }

    public final void notifySmiley(Smiley smiley) {
        this.dispatchSmiley(smiley);
    }

    /**
     * Send request of {@link SessionEvent} logs.
     *
     * @param sessionEvents {@link SessionEvent} instances to send.
     */
    public final void sendSessionEvents(List<SessionEvent> sessionEvents) {
        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.send(new SessionEventsRequest(sessionEvents));
            }

            @Override
            public void onError(@NonNull Throwable throwable) {}
        });
    }

    public final void toggleMediaSelection(boolean visible) {
        this.dispatchMediaSelectionToggled(visible);
    }

    /**
     * Notify animation to listeners and post it as a message.
     *
     * @param animation {@link AnimationContent} to post.
     * @return Returns whether operation was successful.
     */
    public final boolean showAnimation(@NonNull AnimationContent animation) {
        this.dispatchAnimation(animation);

        return this.postMessage(Message.fromAnimation(animation));
    }

    public final void closeGallery() {
        this.notifyGalleryClosed();
    }

    /**
     * Mark a {@link Message} as read and send the acknowledgement.
     *
     * @param message {@link Message} instance to acknowledge.
     * @return Returns whether the message is marked as read.
     */
    public final boolean acknowledgeMessage(@NonNull Message message) {
        // Already read messages return true without sending anything.
        if (message.isRead()) {
            // Message is already acknowledged
            return true;
        }

        ChatSession chatSession = ChatSession.getInstance();
        List<Long> ids = Collections.singletonList(message.getId());

        if (chatSession.markRead(ids)) {
            // Own messages are marked read locally but no acknowledgement is sent.
            if (!DensityUtils.isOwnMessage(message)) {
                Connection.execute(new Connection.Callback() {
                    @Override
                    public void onSuccess(@NonNull Connection connection) {
                        connection.send(new MessageAcknowledgeRequest(message));
                        connection.send(SessionUpdateRequest.fromMessage(message));
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {}
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Mark {@link Message} as pending, store and send it.
     *
     * @param message Message to be sent.
     * @return Returns whether operation was successful.
     */
    public final boolean sendMessage(@NonNull Message message) {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();

        // Pending is set before storing, so the message is marked pending even when false is
        // returned.
        message.setPending(true);
        message.setPendingSince(new Date());

        if (loadEvent == null || !chatSession.storeMessage(message, false)) {
            return false;
        }

        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                // The stale check starts just before the message is sent, or when no connection
                // can be had.
                CrispBus.this.scheduleStaleCheck();

                connection.send(MessageEntity.create(message, loadEvent.getSessionId()));

                CrispBus.this.dispatchMessageSent(message);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // Unsent, the message shows as failed once stale, and a tap sends it again
                CrispBus.this.scheduleStaleCheck();
            }
        });
        return true;
    }

    /**
     * Store and send a {@link Message}.
     *
     * @param message Message to be posted.
     * @return Returns whether operation was successful.
     */
    public final boolean postMessage(@NonNull Message message) {
        ChatSession chatSession = ChatSession.getInstance();
        // Read before the message is added, since adding it may start the conversation.
        final boolean firstMessage = !chatSession.isConversationStarted();
        LoadEvent loadEvent = chatSession.getSessionEvent();

        if (loadEvent == null || !chatSession.addMessage(message)) {
            return false;
        }

        final Message update = chatSession.getMessage(message.getId());

        CrispBus.this.scheduleStaleCheck();

        Connection.execute(new Connection.Callback() {
            @Override
            public void onSuccess(@NonNull Connection connection) {
                connection.send(MessageEntity.create(update, loadEvent.getSessionId()));

                CrispBus.this.dispatchMessageSent(update);

                // For the first message of a conversation with a pending session update, the
                // session is sent and the identity prompt added.
                if (firstMessage && loadEvent.isUpdatePending()) {
                    CrispBus.this.dispatchSessionState(loadEvent);
                    connection.send(SessionUpdateRequest.fromSession(loadEvent.getSession()));

                    Message prompt = Message.createIdentityPrompt(new Date());
                    if (prompt != null && chatSession.addMessage(prompt)) {
                        CrispBus.this.dispatchMessageAdded(prompt);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {}
        });
        return true;
    }

    /**
     * Notify listeners of an updated {@link Message}.
     *
     * @param message Updated message.
     */
    public final boolean notifyMessageUpdated(@NonNull Message message) {
        dispatchMessageUpdated(message);

        return true;
    }

    /**
     * Add the identity prompt message, or ask for an identity field if it already exists.
     */
    public final void promptIdentity() {
        ChatSession chatSession = ChatSession.getInstance();
        LoadEvent loadEvent = chatSession.getSessionEvent();

        if (loadEvent == null) {
            // Session is required
            return;
        }

        // If the prompt already exists, the required identity field is asked for instead, with
        // email taking priority over phone.
        if (chatSession.hasMessage(Message.IDENTITY_PROMPT_ID)) {
            ReadyEvent readyEvent = chatSession.getReadyEvent();
            if (readyEvent == null) {
                return;
            }

            AbstractCollection<?> fields = readyEvent.identity.getRequiredFields();
            // Email takes priority over phone
            MessageActions.IdentityFieldType type;
            if (fields.contains(MessageActions.IdentityFieldType.EMAIL)) {
                type = MessageActions.IdentityFieldType.EMAIL;
            } else if (fields.contains(MessageActions.IdentityFieldType.PHONE)) {
                type = MessageActions.IdentityFieldType.PHONE;
            } else {
                return;
            }

            this.dispatchIdentityField(type);
            return;
        }

        // Adds the prompt when absent; nothing happens if createIdentityPromptAt returns null or
        // the add is refused.
        Message prompt = Message.createIdentityPromptAt(new Date(), true);
        if (prompt != null) {
            if (chatSession.addMessage(prompt)) {
                dispatchMessageAdded(prompt);

                Connection.execute(new Connection.Callback() {
                    @Override
                    public void onSuccess(@NonNull Connection connection) {
                        connection.send(SessionUpdateRequest.fromSession(loadEvent.getSession()));
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {}
                });
            }
        }
    }

    public final void stop() {
        notifyStopped();
    }
}
