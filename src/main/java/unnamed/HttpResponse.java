/*
 * Pairs an HttpRequest with the OkHttp Response it produced and offers accessors that tolerate a
 * missing response. With no response, the status is -1 and the header and body getters return
 * null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * http响应
 */
public class HttpResponse {

    private Response response;
    private HttpRequest request;

    public HttpResponse(HttpRequest request, Response response){
        this.request = request;
        this.response = response;
    }

    /** 该请求的请求地址 */
    public String getUrl(){
        return request == null ? "" : request.getUrl();
    }

    public HttpRequest getRequest(){
        return request;
    }

    public Response getResponse(){
        return response;
    }

    public int getStatusCode(){
        return response != null? response.code(): -1;
    }

    public String getHeader(String name){
        return response != null? response.header(name): null;
    }

    public Map<String, List<String>> getHeaders(){
        return response != null? response.headers().toMultimap(): null;
    }

    public String getBodyString(){
        if(response != null){
            try {
                // string() reads the whole body into memory and closes it. The body can be read
                // only once, so use either this or getBodyStream, and only one time.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public InputStream getBodyStream(){
        // The caller owns the returned stream and must close it to release the connection.
        return response != null? response.body().byteStream(): null;
    }
}
