/*
 * Builds what one API call sends: ApiNVPairParam keeps name/value pairs in insertion order, each
 * marked for the URL query or the body, and getParam turns them into an HttpParam for
 * BaseHttpsManager. For GET every pair goes into the query; for POST the URL pairs go into the
 * query and the others into a form body encoded when it is read. The shared join and appendQuery
 * helpers build both query and body, and toUrlWithParam reuses them.
 */
package cn.briletia.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The request of one {@link ServerApi} call. {@link #getParam()} is what {@link BaseHttpsManager} sends; its
 * {@code getUrl()} is also the cache key of the reply, so it holds only the parameters put in the URL.
 */
public abstract class ApiRequestParam {
    /**
     * getParam treats any value other than HTTP_GET as POST.
     */
    public static final int HTTP_POST = 0;
    public static final int HTTP_GET = 1;

    private final ServerApi mServerApi;

    protected ApiRequestParam(ServerApi serverApi) {
        mServerApi = serverApi;
    }

    public ServerApi getServerApi() {
        return mServerApi;
    }

    public abstract HttpParam getParam();

    /**
     * @param withBodyParams also append the body parameters (as a GET would send them)
     * @param encode         URL-encode the values
     */
    public abstract String toUrlWithParam(boolean withBodyParams, boolean encode);

    /** What is sent: method, URL (with its query) and the form body pairs. */
    public static class HttpParam {
        public final int method;
        public final String url;
        /**
         * Held unencoded; getBody encodes them anew on each call.
         */
        public final List<String[]> bodyPairs;

        public HttpParam(int method, String url, List<String[]> bodyPairs) {
            this.method = method;
            this.url = url;
            this.bodyPairs = bodyPairs;
        }

        public String getUrl() {
            return url;
        }

        public int getMethod() {
            return method;
        }

        public String getBody() {
            return join(bodyPairs, true);
        }
    }

    /**
     * Name/value parameters. Pairs added with {@code inUrl == true} go in the URL query; the others go in the
     * POST form body (or in the query too for a GET). Adding a name again replaces its value.
     */
    public static class ApiNVPairParam extends ApiRequestParam {
        private int mHttpMethod = HTTP_POST;
        /**
         * Parallel lists: mInUrl.get(i) says where mPairs.get(i) goes, and both are changed
         * together so their indexes stay aligned.
         */
        private final List<String[]> mPairs = new ArrayList<String[]>();
        private final List<Boolean> mInUrl = new ArrayList<Boolean>();

        public ApiNVPairParam(ServerApi serverApi) {
            super(serverApi);
        }

        public void setHttpMethod(int method) {
            mHttpMethod = method;
        }

        public int getHttpMethod() {
            return mHttpMethod;
        }

        public void addNameValuePair(String name, Object value) {
            addNameValuePair(name, value, false);
        }

        public void addNameValuePair(String name, Object value, boolean inUrl) {
            // null becomes an empty value, any other object its String.valueOf, e.g. 3 becomes
            // "3".
            String v = value == null ? "" : String.valueOf(value);
            for (int i = 0; i < mPairs.size(); i++) {
                // A repeated name keeps its first position but takes the new value and inUrl flag;
                // e.g. adding a, b, then a again sends a before b.
                if (mPairs.get(i)[0].equals(name)) {
                    mPairs.set(i, new String[] { name, v });
                    mInUrl.set(i, inUrl);
                    return;
                }
            }
            mPairs.add(new String[] { name, v });
            mInUrl.add(inUrl);
        }

        /**
         * Returns the value whatever its inUrl flag; since a name is replaced, there is at most
         * one match.
         */
        public String getValue(String name) {
            for (String[] p : mPairs) {
                if (p[0].equals(name)) {
                    return p[1];
                }
            }
            return null;
        }

        private List<String[]> pairs(boolean inUrl) {
            List<String[]> result = new ArrayList<String[]>();
            for (int i = 0; i < mPairs.size(); i++) {
                if (mInUrl.get(i) == inUrl) {
                    result.add(mPairs.get(i));
                }
            }
            return result;
        }

        @Override
        public HttpParam getParam() {
            // A null ServerApi gives an empty base, so the URL is only the query, e.g. "?a=1".
            String base = getServerApi() == null ? "" : getServerApi().getUrl();
            if (mHttpMethod == HTTP_GET) {
                // GET: all pairs go in the encoded query in insertion order, and the body list is
                // empty.
                return new HttpParam(HTTP_GET, appendQuery(base, join(mPairs, true)), new ArrayList<String[]>());
            }
            // POST: e.g. pair u marked inUrl and pair q unmarked give base?u=… and a body of q=….
            return new HttpParam(HTTP_POST, appendQuery(base, join(pairs(true), true)), pairs(false));
        }

        @Override
        public String toUrlWithParam(boolean withBodyParams, boolean encode) {
            String base = getServerApi() == null ? "" : getServerApi().getUrl();
            // withBodyParams false gives only the URL pairs, the same query a POST uses.
            return appendQuery(base, join(withBodyParams ? mPairs : pairs(true), encode));
        }
    }

    static String appendQuery(String url, String query) {
        // An empty query leaves the URL unchanged, without a trailing "?".
        if (query.length() == 0) {
            return url;
        }
        // Uses "&" when the base already has a query; e.g. "p?x=1" plus "a=2" gives "p?x=1&a=2".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    static String join(List<String[]> pairs, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Name and value are encoded separately, so "=" or "&" inside them cannot split a
            // pair; URLEncoder turns a space into "+".
            sb.append(encode ? encode(p[0]) : p[0]).append('=').append(encode ? encode(p[1]) : p[1]);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not reached;
            // it would leave the text raw.
            return s;
        }
    }
}
