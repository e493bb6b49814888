/*
 * The forum server replacement: a plain stand-in for the forum's mobile XML-RPC endpoint, serving
 * an in-memory forum seeded from forum.json beside it, on 127.0.0.1 and a free port. It answers
 * XML-RPC posted to url() (or any path; sessions by cookie) and the topics' web addresses
 * (GET, path ending with the topic id) with plain pages.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * ForumServer.start runs the constructor, which calls load to fill the users, forums, topics and
 * conversations collections from the JSON seed and then binds the HTTP server on 127.0.0.1. For
 * each POST, the handler picks or creates a session map keyed by the fsid cookie and wraps it in a
 * SessionConfig. The Apache XML-RPC stream server then parses the call, and its handler mapping
 * sends every method name to call, which finds the signed-in user from the session's "user" entry
 * and may change the shared in-memory state. call answers with maps built by ok or error, which
 * both carry a "result" flag, and the response is buffered and sent as XML, or as a 500 response
 * when the call raises an XmlRpcException. GET requests go to page instead, which raises the
 * topic's view count.
 */
public class ForumServer {

    static class User {
        String id, name, display, password, avatar;
        boolean mod;
        Set<String> subscribedTopics, subscribedForums, read;
    }

    static class Forum {
        String id, parent, name, description;
    }

    static class Post {
        String author, body;
        Date time;
    }

    static class Topic {
        String id, forum, title;
        boolean sticky, ann, closed, deleted;
        int views, likes;
        Post first;
        List<Post> replies = new ArrayList<Post>();

        Date lastTime() {
            return replies.isEmpty() ? first.time : replies.get(replies.size() - 1).time;
        }
    }

    static class Conversation {
        String id, title;
        List<String> participants = new ArrayList<String>();
        List<Post> messages = new ArrayList<Post>();
    }

    /** The request's session travels in its config to the method. */
    static class SessionConfig extends XmlRpcHttpRequestConfigImpl {
        final Map<String, String> session;

        SessionConfig(Map<String, String> session) {
            this.session = session;
        }
    }

    private final HttpServer http;
    private JSONObject seed;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Forum> forums = new LinkedHashMap<String, Forum>();
    private final List<Topic> topics = new ArrayList<Topic>();
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    /** Session id to the session: "user" holds the signed-in user's id, absent for a guest. */
    private final Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();

    public static ForumServer start() throws Exception {
        return start(0);
    }

    public static ForumServer start(int port) throws Exception {
        ForumServer server = new ForumServer(port);
        server.http.start();
        return server;
    }

    /** The XML-RPC endpoint. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/forum/api";
    }

    public void stop() {
        http.stop(0);
    }

    private ForumServer(int port) throws Exception {
        load();
        final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
        };
        rpc.setHandlerMapping(new XmlRpcHandlerMapping() {
            @Override
            public XmlRpcHandler getHandler(final String method) {
                return new XmlRpcHandler() {
                    @Override
                    public Object execute(XmlRpcRequest request) {
                        Object[] params = new Object[request.getParameterCount()];
                        for (int i = 0; i < params.length; i++) {
                            params[i] = request.getParameter(i);
                        }
                        return call(method, ((SessionConfig) request.getConfig()).session, params);
                    }
                };
            }
        });
        // no executor: one request at a time, so the forum needs no locks
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // POST: an XML-RPC call (at any path); GET: the page of the topic the path ends with
        http.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("GET")) {
                page(exchange);
                return;
            }
            String sessionId = null;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null && cookie.startsWith("fsid=")) {
                sessionId = cookie.substring(5);
            }
            if (sessionId == null || !sessions.containsKey(sessionId)) {
                sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, new HashMap<String, String>());
                exchange.getResponseHeaders().add("Set-Cookie", "fsid=" + sessionId + "; Path=/");
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                rpc.execute(new SessionConfig(sessions.get(sessionId)), new ServerStreamConnection() {
                    public InputStream newInputStream() {
                        return exchange.getRequestBody();
                    }

                    public OutputStream newOutputStream() {
                        return out;
                    }

                    public void close() {
                    }
                });
            } catch (XmlRpcException ex) {
                reply(exchange, 500, "text/plain", ex.getMessage());
                return;
            }
            reply(exchange, 200, "text/xml", out.toString("UTF-8"));
        });
    }

    private void page(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Topic topic = parts.length == 0 ? null : topic(parts[parts.length - 1]);
        if (topic == null) {
            reply(exchange, 404, "text/plain", "No such topic");
            return;
        }
        topic.views++;
        StringBuilder page = new StringBuilder("<html><body><h1>" + topic.title + "</h1>");
        for (Post post : posts(topic)) {
            page.append("<p><b>").append(users.get(post.author).display).append("</b>: ").append(post.body).append("</p>");
        }
        reply(exchange, 200, "text/html", page.append("</body></html>").toString());
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Reads forum.json into the in-memory forum. */
    private void load() throws Exception {
        InputStream in = ForumServer.class.getResourceAsStream("forum.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        seed = new JSONObject(bytes.toString("UTF-8"));
        JSONArray array = seed.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            User user = new User();
            user.id = json.getString("id");
            user.name = json.getString("name");
            user.display = json.getString("display");
            user.password = json.getString("password");
            user.avatar = json.optString("avatar", "");
            user.mod = json.optBoolean("mod");
            user.subscribedTopics = strings(json.getJSONArray("subscribed_topics"));
            user.subscribedForums = strings(json.getJSONArray("subscribed_forums"));
            user.read = strings(json.getJSONArray("read"));
            users.put(user.id, user);
        }
        array = seed.getJSONArray("forums");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Forum forum = new Forum();
            forum.id = json.getString("id");
            forum.parent = json.getString("parent");
            forum.name = json.getString("name");
            forum.description = json.getString("description");
            forums.put(forum.id, forum);
        }
        array = seed.getJSONArray("topics");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Topic topic = new Topic();
            topic.id = json.getString("id");
            topic.forum = json.getString("forum");
            topic.title = json.getString("title");
            topic.sticky = json.optBoolean("sticky");
            topic.ann = json.optBoolean("ann");
            topic.closed = json.optBoolean("closed");
            topic.deleted = json.optBoolean("deleted");
            topic.views = json.getInt("views");
            topic.likes = json.getInt("likes");
            topic.first = post(json);
            topic.replies = posts(json.optJSONArray("replies"));
            topics.add(topic);
        }
        array = seed.getJSONArray("conversations");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Conversation conversation = new Conversation();
            conversation.id = json.getString("id");
            conversation.title = json.getString("title");
            conversation.participants.addAll(strings(json.getJSONArray("participants")));
            conversation.messages = posts(json.getJSONArray("messages"));
            conversations.add(conversation);
        }
    }

    private static Set<String> strings(JSONArray array) throws Exception {
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    private static List<Post> posts(JSONArray array) throws Exception {
        List<Post> posts = new ArrayList<Post>();
        for (int i = 0; array != null && i < array.length(); i++) {
            posts.add(post(array.getJSONObject(i)));
        }
        return posts;
    }

    private static Post post(JSONObject json) throws Exception {
        Post post = new Post();
        post.author = json.getString("author");
        post.body = json.getString("body");
        post.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(json.getString("time"));
        return post;
    }

    /** Runs one XML-RPC method for the session's user. */
    private Map<String, Object> call(String method, Map<String, String> session, Object[] p) {
        User me = users.get(session.get("user"));
        if (method.equals("login")) {
            for (User user : users.values()) {
                if (user.name.equalsIgnoreCase((String) p[0]) && user.password.equals(p[1])) {
                    session.put("user", user.id);
                    return ok("user_id", user.id, "username", user.name, "icon_url", user.avatar);
                }
            }
            return error("Wrong user name or password.");
        } else if (method.equals("logout_user")) {
            session.remove("user");
            return ok();
        } else if (method.equals("get_config")) {
            Map<String, Object> result = ok("board", map(seed.optJSONObject("board")));
            result.putAll(map(seed.optJSONObject("config")));
            return result;
        } else if (method.equals("get_forum")) {
            return ok("forums", forumList(forums.values(), me));
        } else if (method.equals("get_topic")) {
            List<Topic> list = new ArrayList<Topic>();
            for (Topic topic : latest()) {
                boolean inMode = p[3].equals("TOP") ? topic.sticky : p[3].equals("ANN") ? topic.ann : !topic.sticky && !topic.ann;
                if (topic.forum.equals(p[0]) && inMode) {
                    list.add(topic);
                }
            }
            return topicPage(list, p[1], p[2], me);
        } else if (method.equals("get_latest_topic")) {
            return topicPage(visible(latest()), p[0], p[1], me);
        } else if (method.equals("search_topic")) {
            if (me == null && !seed.optJSONObject("config").optBoolean("guest_search")) {
                return error("Please sign in to search.");
            }
            List<Topic> list = new ArrayList<Topic>();
            for (Topic topic : visible(latest())) {
                if (topic.title.toLowerCase(Locale.US).contains(((String) p[0]).toLowerCase(Locale.US))) {
                    list.add(topic);
                }
            }
            return topicPage(list, p[1], p[2], me);
        } else if (method.equals("get_participated_topic")) {
            User user = p[0].equals("") && p[3].equals("") ? me : user((String) p[0], (String) p[3]);
            if (user == null) {
                return error("Please sign in first.");
            }
            List<Topic> list = new ArrayList<Topic>();
            for (Topic topic : visible(latest())) {
                for (Post post : posts(topic)) {
                    if (post.author.equals(user.id)) {
                        list.add(topic);
                        break;
                    }
                }
            }
            return topicPage(list, p[1], p[2], me);
        } else if (method.equals("get_user_topic") || method.equals("get_user_reply_post")) {
            User user = user((String) p[0], (String) p[1]);
            if (user == null) {
                return error("No such user.");
            }
            List<Object> list = new ArrayList<Object>();
            for (Topic topic : visible(latest())) {
                for (Post post : method.equals("get_user_topic") ? posts(topic).subList(0, 1) : topic.replies) {
                    if (post.author.equals(user.id)) {
                        list.add(topicStruct(topic, post, me));
                    }
                }
            }
            return ok("topics", list.toArray());
        } else if (me == null) {
            // everything below is for signed-in users only, statistics aside
            return method.equals("get_board_stat") ? statistics() : error("Please sign in first.");
        } else if (method.equals("get_unread_topic")) {
            List<Topic> list = new ArrayList<Topic>();
            for (Topic topic : visible(latest())) {
                if (!me.read.contains(topic.id)) {
                    list.add(topic);
                }
            }
            return topicPage(list, p[0], p[1], me);
        } else if (method.equals("get_subscribed_topic")) {
            List<Topic> list = new ArrayList<Topic>();
            for (Topic topic : visible(latest())) {
                if (me.subscribedTopics.contains(topic.id)) {
                    list.add(topic);
                }
            }
            return topicPage(list, p[0], p[1], me);
        } else if (method.equals("get_subscribed_forum")) {
            List<Forum> list = new ArrayList<Forum>();
            for (Forum forum : forums.values()) {
                if (me.subscribedForums.contains(forum.id)) {
                    list.add(forum);
                }
            }
            return ok("forums", forumList(list, me));
        } else if (method.equals("subscribe_topic") || method.equals("unsubscribe_topic")) {
            if (topic((String) p[0]) == null) {
                return error("No such topic.");
            }
            if (method.equals("subscribe_topic")) {
                me.subscribedTopics.add((String) p[0]);
            } else {
                me.subscribedTopics.remove(p[0]);
            }
            return ok();
        } else if (method.equals("new_topic")) {
            Forum forum = forums.get(p[0]);
            if (forum == null || holdsForums(forum)) {
                return error("Topics cannot be posted here.");
            }
            if (((String) p[1]).trim().isEmpty()) {
                return error("The title is empty.");
            }
            Topic topic = new Topic();
            topic.id = String.valueOf(topics.size() + 1000);
            topic.forum = forum.id;
            topic.title = (String) p[1];
            topic.first = post(me, (String) p[2]);
            topics.add(topic);
            me.read.add(topic.id);
            return ok("id", topic.id);
        } else if (method.equals("get_conversations")) {
            List<Conversation> list = new ArrayList<Conversation>();
            for (Conversation conversation : conversations) {
                if (conversation.participants.contains(me.id)) {
                    list.add(conversation);
                }
            }
            list.sort((a, b) -> last(b).time.compareTo(last(a).time));
            List<Object> page = new ArrayList<Object>();
            for (Conversation conversation : page(list, p[0], p[1])) {
                Map<String, Object> participants = new HashMap<String, Object>();
                for (String id : conversation.participants) {
                    participants.put(id, map("username", users.get(id).name.getBytes(StandardCharsets.UTF_8), "icon_url", users.get(id).avatar));
                }
                page.add(map("conv_id", conversation.id, "conv_title", conversation.title, "last_user_id", last(conversation).author,
                        "last_conv_time", last(conversation).time, "participants", participants));
            }
            return ok("list", page.toArray());
        } else if (method.equals("new_conversation")) {
            Conversation conversation = new Conversation();
            conversation.participants.add(me.id);
            for (Object name : (Object[]) p[0]) {
                User user = user((String) name, "");
                if (user == null) {
                    return error("No user named " + name + ".");
                }
                conversation.participants.add(user.id);
            }
            if (((String) p[1]).trim().isEmpty()) {
                return error("The title is empty.");
            }
            conversation.id = String.valueOf(conversations.size() + 1000);
            conversation.title = (String) p[1];
            conversation.messages.add(post(me, (String) p[2]));
            conversations.add(conversation);
            return ok("id", conversation.id);
        } else if (method.equals("get_board_stat")) {
            return statistics();
        }
        return error("Unknown method " + method + ".");
    }

    /** The board's counts, from the forum and the live sessions. */
    private Map<String, Object> statistics() {
        int posts = 0;
        Set<String> active = new HashSet<String>();
        for (Topic topic : visible(topics)) {
            for (Post post : posts(topic)) {
                posts++;
                active.add(post.author);
            }
        }
        int guests = 0;
        for (Map<String, String> session : sessions.values()) {
            if (!session.containsKey("user")) {
                guests++;
            }
        }
        return ok("total_threads", visible(topics).size(), "total_posts", posts, "total_members", users.size(),
                "active_members", active.size(), "total_online", sessions.size(), "guest_online", guests);
    }

    private User user(String name, String id) {
        for (User user : users.values()) {
            if (user.id.equals(id) || user.name.equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    private Topic topic(String id) {
        for (Topic topic : topics) {
            if (topic.id.equals(id)) {
                return topic;
            }
        }
        return null;
    }

    /** All topics, latest activity first. */
    private List<Topic> latest() {
        List<Topic> list = new ArrayList<Topic>(topics);
        list.sort((a, b) -> b.lastTime().compareTo(a.lastTime()));
        return list;
    }

    private static List<Topic> visible(List<Topic> list) {
        List<Topic> visible = new ArrayList<Topic>();
        for (Topic topic : list) {
            if (!topic.deleted) {
                visible.add(topic);
            }
        }
        return visible;
    }

    private static List<Post> posts(Topic topic) {
        List<Post> posts = new ArrayList<Post>();
        posts.add(topic.first);
        posts.addAll(topic.replies);
        return posts;
    }

    private static Post last(Conversation conversation) {
        return conversation.messages.get(conversation.messages.size() - 1);
    }

    private static Post post(User author, String body) {
        Post post = new Post();
        post.author = author.id;
        post.body = body;
        post.time = new Date();
        return post;
    }

    private boolean holdsForums(Forum forum) {
        for (Forum other : forums.values()) {
            if (other.parent.equals(forum.id)) {
                return true;
            }
        }
        return false;
    }

    private Object[] forumList(Iterable<Forum> list, User me) {
        List<Object> result = new ArrayList<Object>();
        for (Forum forum : list) {
            boolean newPost = false;
            for (Topic topic : visible(topics)) {
                newPost |= me != null && topic.forum.equals(forum.id) && !me.read.contains(topic.id);
            }
            result.add(map("forum_id", forum.id, "parent_id", forum.parent, "forum_name", forum.name, "description", forum.description,
                    "logo_url", "", "new_post", newPost, "sub_only", holdsForums(forum)));
        }
        return result.toArray();
    }

    /** Rows start..last (inclusive) of the list, as topic structs. */
    private Map<String, Object> topicPage(List<Topic> list, Object start, Object last, User me) {
        List<Object> page = new ArrayList<Object>();
        for (Topic topic : page(list, start, last)) {
            page.add(topicStruct(topic, topic.first, me));
        }
        return ok("topics", page.toArray());
    }

    private static <T> List<T> page(List<T> list, Object start, Object last) {
        int from = Math.min((Integer) start, list.size());
        return list.subList(from, Math.max(from, Math.min((Integer) last + 1, list.size())));
    }

    /** A topic row; post gives its content and time (a reply for the user's replies). */
    private Map<String, Object> topicStruct(Topic topic, Post post, User me) {
        User author = users.get(post.author);
        boolean mod = me != null && me.mod;
        String body = post.body.length() > 100 ? post.body.substring(0, 100) : post.body;
        return map("forum_id", topic.forum, "topic_id", topic.id, "topic_title", topic.title, "short_content", body,
                "topic_author_name", author.display, "topic_author_display_name", author.display, "topic_author_login", author.name,
                "icon_url", author.avatar, "post_time", post.time, "last_reply_time", topic.lastTime(),
                "reply_number", topic.replies.size(), "view_number", topic.views, "like_count", topic.likes,
                "is_sticky", topic.sticky, "is_announcement", topic.ann, "is_closed", topic.closed, "is_deleted", topic.deleted,
                "new_post", me != null && !me.read.contains(topic.id), "is_subscribed", me != null && me.subscribedTopics.contains(topic.id),
                "is_approved", true, "can_subscribe", me != null, "can_close", mod, "can_delete", mod, "can_stick", mod,
                "can_move", mod, "can_approve", mod, "can_rename", mod);
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> result = map(pairs);
        result.put("result", true);
        return result;
    }

    private static Map<String, Object> error(String text) {
        return map("result", false, "result_text", text);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> map(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
