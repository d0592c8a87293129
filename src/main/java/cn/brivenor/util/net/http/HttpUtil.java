/*
 * Sends form POST requests with a new HTTP client for each call and returns the response body as
 * text.
 */
package cn.brivenor.util.net.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求
 */
public class HttpUtil {

    /**
     * 表单 POST
     *
     * @return 响应内容
     * @throws IOException 请求失败或响应状态不是 2xx
     */
    public static String doPost(String url, List<NameValuePair> params, String charset) throws IOException {
        HttpPost post = new HttpPost(url);
        // The same charset encodes the form fields and decodes the response.
        post.setEntity(new UrlEncodedFormEntity(params, charset));
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            // The body is read before the status check so the exception can carry the server's
            // message.
            String body = EntityUtils.toString(response.getEntity(), charset);
            int status = response.getStatusLine().getStatusCode();
            // Integer division keeps the hundreds digit: 204 passes, while 302 and 404 throw.
            if (status / 100 != 2) {
                throw new IOException(response.getStatusLine() + " " + body);
            }
            return body;
        }
    }
}
