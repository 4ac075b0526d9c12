/*
 * Holds a URL, parameters and headers for a request: the setters copy the given maps into the
 * existing ones, and the getters return those same live maps, so changes made through them alter
 * this config.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RequestConfig extends com.amap.api.mapcore.util.gy {

    /**
     * url
     */
    public String url;

    /**
     *	参数
     */
    public Map<String, String> params = new HashMap<>();

    /**
     *	请求头
     */
    public Map<String,String> headers = new HashMap<>();


    public Map<String, String> getParams() {
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Clearing before putAll keeps the same map instance; a null argument throws after the clear
     * and so leaves params empty.
     */
    public void setParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        this.headers.putAll(headers);
    }

    public String getUrl() {
        return url;
    }
}
