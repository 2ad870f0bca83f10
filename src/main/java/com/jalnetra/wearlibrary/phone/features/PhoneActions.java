/*
 * Runs action requests that arrive from a remote node and reports their progress back to that
 * node. onMessageReceived reads a request id and a serialized action, picks the executor
 * registered for the action's exact class, and posts the work to that class's execution queue. It
 * also starts a resend loop of "started" messages. When the work runs, the id goes into executed,
 * which ends the "started" resends, and a success or failure message is then resent until the node
 * confirms the id. init must run before any message arrives, because context and handler are only
 * set there.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Handler;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageDataProvider;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.Protocol;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.jalnetra.wearlibrary.phone.connection.Connection.sendTo;

@ClassMetadata(clazz = -737804174354127220L, container = -737804174354127220L, user = true)
public class PhoneActions implements Protocol {

    @ClassMetadata(clazz = 547369190351698497L, container = 547369190351698497L, user = true)
    public static class PhoneActionException extends Exception {

        @FieldMetadata(field = 1664648410355092536L)
        private String msg;

        @FieldMetadata(field = -1852309362847537464L)
        private int msgRes;

        /**
         * Returns the localized resource string when msgRes is nonzero, and otherwise the plain
         * msg, so a zero msgRes means that no resource is set.
         */
        @MethodMetadata(method = 1343981656174039500L)
        public String getMessage(Context context) {
            if (msgRes != 0)
                return context.getString(msgRes);
            else
                return msg;
        }
    }

    /**
     * Implementations run on the execution queue for their action class. A PhoneActionException
     * sends its message back to the node, and any other exception sends an empty message.
     */
    @ClassMetadata(clazz = 17748751943671647L, container = 17748751943671647L, user = true)
    public static interface PhoneActionExecutor<T extends Serializable> {

        @MethodMetadata(method = 216460156769385228L)
        public void execute(String node, T action) throws Exception, PhoneActionException;
    }

    @FieldMetadata(field = -1970863271005763232L)
    private Context context;

    @FieldMetadata(field = -1080261642032529879L)
    private Handler handler;

    /**
     * Keyed by the exact runtime class of an action, so an action whose class is a subclass of a
     * registered class finds no executor.
     */
    @FieldMetadata(field = 1606317519781214559L)
    private Map<Class, PhoneActionExecutor> executors;

    /**
     * Needs an entry for every class in executors, because the execute path posts to
     * queues.get(actionClass) without checking for one.
     */
    @FieldMetadata(field = 310874495614719807L)
    private Map<Class, ExecutionQueue> queues;

    /**
     * Ids of accepted requests, so a request that arrives again with the same id is dropped.
     */
    @FieldMetadata(field = -1188914372294899200L)
    private Set<Long> posted;

    /**
     * Ids whose work has begun; sendStart stops resending once an id is here.
     */
    @FieldMetadata(field = -2283847172305139744L)
    private Set<Long> executed;

    /**
     * Ids that the node has acknowledged; sendSuccess and sendFail stop resending once an id is
     * here.
     */
    @FieldMetadata(field = 2149131594882394728L)
    private Set<Long> confirmed;

    @MethodMetadata(method = 433191359428888560L)
    public PhoneActions() {

        queues = new HashMap<Class, ExecutionQueue>();
        executors = new HashMap<Class, PhoneActionExecutor>();

        posted = new HashSet<Long>();
        executed = new HashSet<Long>();
        confirmed = new HashSet<Long>();
    }

    @MethodMetadata(method = 1196668026616223731L)
    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
        // The no-argument Handler binds to the looper of the thread that calls init, and all
        // delayed resends run on it.
        this.handler = new Handler();
    }

    @MethodMetadata(method = 3263543933686594304L)
    @Override
    public void onConnected() {
    }

    @MethodMetadata(method = -2235623538407003920L)
    @Override
    public void onMessageReceived(final String node, String type, final MessageInputStream messageStream) throws Exception {

        switch (type) {
            case "/phoneaction_execute":

                final long id = messageStream.readLong();
                // second long field is read and ignored
                messageStream.readLong();
                // The action is read after both longs, matching the order in which the request was
                // written.
                final Serializable action = (Serializable) messageStream.readObject();

                // Check if we have an executor for this action class
                Class actionClass = action.getClass();

                // Requests for an unregistered class, and repeated ids, get no reply at all.
                if (executors.containsKey(actionClass) && !posted.contains(id)) {

                    posted.add(id);
                    // A count of 5 gives the first send plus up to five resends, one second apart.
                    sendStart(node, id, 5);

                    // Execute task
                    final PhoneActionExecutor executor = executors.get(actionClass);

                    queues.get(actionClass).post(new Runnable() {
                        @MethodMetadata(method = -2257180581794674140L)
                        @Override
                        public void run() {
                            try {

                                // The id is added before the executor runs, so any pending
                                // "started" resend sees it and stops.
                                executed.add(id);
                                executor.execute(node, action);

                                sendSuccess(node, id, 5);

                            } catch (PhoneActionException e) {

                                e.printStackTrace();
                                // Sends the exception's context-resolved message, as opposed to
                                // the empty string used for other failures.
                                sendFail(node, id, e.getMessage(context), 5);

                            } catch (Exception e) {

                                e.printStackTrace();
                                sendFail(node, id, "", 5);
                            }
                        }
                    });
                }

                break;

            case "/phoneaction_execute_confirmed":

                long confirmedId = messageStream.readLong();
                // The id is not removed from posted, so a later repeat of the same request is
                // still ignored.
                confirmed.add(confirmedId);

            default:
                break;
        }
    }

    @MethodMetadata(method = 3248838061725001760L)
    private void sendStart(final String node, final long id, final int i) {

        // Checked again on every repeat, so the loop ends as soon as execution begins.
        if (!executed.contains(id)) {

            sendTo(context, node, "/phoneaction_execute_started", new MessageDataProvider() {
                @MethodMetadata(method = -1526886050359912808L)
                @Override
                public void fillData(MessageOutputStream messageOutputStream) throws IOException {
                    messageOutputStream.writeLong(id);
                }
            });

            // With i = 5, sends occur at about 0, 1, 2, 3, 4 and 5 seconds, with counts 5 down to
            // 0, giving at most six messages.
            if (i > 0) {
                handler.postDelayed(new Runnable() {
                    @MethodMetadata(method = -1490222845973103871L)
                    @Override
                    public void run() {
                        sendStart(node, id, i - 1);
                    }
                }, 1000);
            }
        }
    }

    @MethodMetadata(method = 4300116589748219765L)
    private void sendSuccess(final String node, final long id, final int i) {

        // Checked again on every repeat, so a confirmation from the node ends the resends.
        if (!confirmed.contains(id)) {

            sendTo(context, node, "/phoneaction_execute_success", new MessageDataProvider() {
                @MethodMetadata(method = -1630219787731298405L)
                @Override
                public void fillData(MessageOutputStream messageOutputStream) throws IOException {
                    messageOutputStream.writeLong(id);
                }
            });

            if (i > 0)
                handler.postDelayed(new Runnable() {
                    @MethodMetadata(method = -6468596133498239L)
                    @Override
                    public void run() {
                        sendSuccess(node, id, i - 1);
                    }
                }, 1000);
        }
    }

    @MethodMetadata(method = -2032040674964158144L)
    private void sendFail(final String node, final long id, final String msg, final int i) {

        // Uses the same confirmed set as sendSuccess, because one confirmation covers either
        // outcome for an id.
        if (!confirmed.contains(id)) {

            sendTo(context, node, "/phoneaction_execute_failed", new MessageDataProvider() {
                @MethodMetadata(method = -577828902571499888L)
                @Override
                public void fillData(MessageOutputStream messageOutputStream) throws IOException {
                    messageOutputStream.writeLong(id);
                    // The message follows the id on the stream, so the receiver reads a long and
                    // then a UTF string.
                    messageOutputStream.writeUTF(msg);
                }
            });

            if (i > 0)
                handler.postDelayed(new Runnable() {
                    @MethodMetadata(method = 2345097425596430784L)
                    @Override
                    public void run() {
                        sendFail(node, id, msg, i - 1);
                    }
                }, 1000);
        }
    }

    /**
     * Action requests come only as messages, so opened channels are ignored here.
     */
    @MethodMetadata(method = -723741290610566077L)
    @Override
    public void onChannelOpened(String nodeId, String path, ChannelInputStream channelInputStream, ChannelOutputStream channelOutputStream) throws Exception {

    }
}
