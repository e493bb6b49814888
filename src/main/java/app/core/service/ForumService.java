package app.core.service;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import app.core.data.forum.ModuleInfo;

/**
 * XML-RPC client of one forum endpoint. It keeps the session cookie the server sets and sends
 * it back with every call, so a sign-in lasts until sign-out.
 */
public class ForumService {

    /** The outcome of a call: its data, or the server's message when it refused. */
    public static class ApiResult<T> {
        public boolean success;
        public T data;
        public String message;

        public ApiResult(boolean success, T data, String message) {
            this.success = success;
            this.data = data;
            this.message = message;
        }
    }

    /** The outcome of an action; data is the id of what it made, if any. */
    public static class ActionResult extends ApiResult<String> {
        public ActionResult(boolean success, String data, String message) {
            super(success, data, message);
        }
    }

    public final String url;
    /** True while the server session is signed in. */
    public boolean signedIn;
    private String cookie;
    private final XmlRpcClient client = new XmlRpcClient();

    public ForumService(String url) throws MalformedURLException {
        this.url = url;
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(url));
        config.setConnectionTimeout(10000);
        config.setReplyTimeout(30000);
        client.setConfig(config);
        client.setTransportFactory(new XmlRpcTransportFactory() {
            @Override
            public XmlRpcTransport getTransport() {
                return new CookieTransport();
            }
        });
    }

    /**
     * Calls a method of the server; the answer is a struct with "result" (false: refused, with
     * "result_text").
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(String method, Object... params) throws XmlRpcException {
        return (Map<String, Object>) client.execute(method, params);
    }

    /**
     * The topic's web address: the endpoint's folder plus "/forum/{forumId}/topic/{topicId}", or
     * "/announcement/{topicId}" for an announcement.
     */
    public static String getTopicUrl(ModuleInfo module, String topicId, String title, String forumId, boolean announcement) {
        String base = module.url.substring(0, module.url.lastIndexOf('/'));
        if (announcement) {
            return base + "/announcement/" + topicId;
        }
        return base + "/forum/" + forumId + "/topic/" + topicId;
    }

    /** HTTP transport that sends the session cookie and keeps the one the server sets. */
    private class CookieTransport extends XmlRpcSunHttpTransport {

        CookieTransport() {
            super(client);
        }

        @Override
        protected void initHttpHeaders(XmlRpcRequest request) throws XmlRpcClientException {
            super.initHttpHeaders(request);
            if (cookie != null) {
                setRequestHeader("Cookie", cookie);
            }
        }

        @Override
        protected InputStream getInputStream() throws XmlRpcException {
            InputStream in = super.getInputStream();
            String setCookie = getURLConnection().getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            return in;
        }
    }
}
