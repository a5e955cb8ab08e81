/*
 * Pairs an endpoint address with the JSONBean subclass its reply is parsed into. Both values are
 * fixed at construction and are only read afterwards.
 */
package cn.briletia.common.net;

import cn.briletia.common.json.JSONBean;

/**
 * An API end point: its address and the bean its reply is parsed into.
 */
public class ServerApi {
    private final String mUrl;
    private final Class<? extends JSONBean> mResponse;

    public ServerApi(String url, Class<? extends JSONBean> response) {
        mUrl = url;
        mResponse = response;
    }

    public String getUrl() {
        return mUrl;
    }

    public Class<? extends JSONBean> getResponse() {
        return mResponse;
    }
}
