/*
 * Runs one HTTP request on a worker thread and reports its progress to a Handler. The queue
 * methods store the method code, URL and body, then hand the task to the shared RequestQueue,
 * which calls run. Codes 0 to 3 are GET, POST, PUT and DELETE, and their responses are read as
 * text. Code 4 is a GET whose body is decoded into a Bitmap. The handler gets what 0 when run
 * starts, what 2 with the String or Bitmap, or what 1 with the exception.
 */
package com.misadex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestTask implements Runnable {
    private int method;
    private String url;
    private Handler handler;
    private UrlEncodedFormEntity formEntity;
    private ByteArrayEntity byteEntity;
    private ArrayList cookies;

    /**
     * new Handler() binds to the looper of the calling thread, so this constructor must be called
     * on a thread that has a Looper.
     */
    public HttpRequestTask() {
        this(new Handler());
    }

    public HttpRequestTask(Handler h) {
        handler = h;
    }

    /**
     * Joins each name and value pair as name=value followed by a semicolon. For example, (a,1) and
     * (b,2) give "a=1;b=2;". An empty list gives an empty string.
     */
    private String buildCookieHeader() {
        String cookiesString = "";
        for (int i = 0; i < cookies.size(); i++) {
            BasicNameValuePair currentCookie = (BasicNameValuePair) cookies
                    .get(i);
            cookiesString += currentCookie.getName() + "=" + currentCookie.getValue() + ";";
        }

        return cookiesString;
    }

    /**
     * Decodes the body as UTF-8 and copies it in 1024-char chunks until read returns -1. The whole
     * text is then sent to the handler as a what 2 message.
     */
    private void readResponse(HttpResponse response) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity()
                .getContent(), "UTF-8"));
        char buffer[] = new char[1024];
        StringWriter writer = new StringWriter();
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1)
            writer.write(buffer, 0, bytesRead);
        in.close();
        String result = writer.toString();
        Message msg = Message.obtain(handler, 2,
                result);
        handler.sendMessage(msg);
    }

    /**
     * Buffers the entity first so the whole body is in memory before BitmapFactory reads it. The
     * decoded Bitmap, which may be null if decoding fails, is sent as what 2.
     */
    private void decodeBitmap(HttpEntity entity) throws IOException {
        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
        InputStream instream = bufferedEntity.getContent();
        Bitmap bitmap = BitmapFactory.decodeStream(instream);
        Message msg = Message.obtain(handler, 2,
                bitmap);
        handler.sendMessage(msg);
    }

    /**
     * Sets the fields that run reads later and then queues the task. It may start at once on
     * another thread, so the fields must be set before enqueue.
     */
    public void queueForm(int method, String url,
            UrlEncodedFormEntity formEntity) {
        this.method = method;
        this.url = url;
        this.formEntity = formEntity;
        RequestQueue.getInstance().enqueue(this);
    }

    public void queueBytes(int method, String url, ByteArrayEntity byteEntity,
            ArrayList cookies) {
        this.method = method;
        this.url = url;
        this.byteEntity = byteEntity;
        this.cookies = cookies;
        RequestQueue.getInstance().enqueue(this);
    }

    /**
     * Method code 1 selects the POST branch in run.
     */
    public void postForm(String uri, UrlEncodedFormEntity entity) {
        queueForm(1, uri, entity);
    }

    public void postBytes(String uri, ByteArrayEntity byteEntity,
            ArrayList cookies) {
        queueBytes(1, uri, byteEntity, cookies);
    }

    /**
     * Runs on the thread started by RequestQueue. Interceptors built from this task are added to a
     * client that is new for each run. The socket read timeout is 5000 ms.
     */
    public void run() {
        Message msg = Message.obtain(handler, 0);
        handler.sendMessage(msg);
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.addRequestInterceptor(new TaskRequestInterceptor(this));
        client.addResponseInterceptor(new TaskResponseInterceptor(this));
        HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
        try {
            HttpResponse response = null;
            switch (method) {
            default:
                break;

            case 4:
                response = client.execute(new HttpGet(url));
                decodeBitmap(response.getEntity());
                break;

            case 0:
                response = client.execute(new HttpGet(url));
                break;

            case 1:
                HttpPost post = new HttpPost(url);
                // A byte body takes precedence over a form body, and only the byte path sends
                // cookies.
                if (byteEntity != null) {
                    post.setEntity(byteEntity);
                    post.setHeader("Content-type", "application/octet-stream");
                    post.setHeader("Cookie", buildCookieHeader());
                    post.setHeader("Content-type", "application/octet-stream");
                } else {
                    post.setEntity(formEntity);
                }
                response = client.execute(post);
                break;

            case 2:
                HttpPut put = new HttpPut(url);
                put.setEntity(byteEntity != null ? byteEntity : formEntity);
                response = client.execute(put);
                break;

            case 3:
                response = client.execute(new HttpDelete(url));
                break;
            }
            // Code 4 is excluded because decodeBitmap has already read the entity and reported the
            // result.
            if (method < 4)
                readResponse(response);
        } catch (Exception e) {
            // Any failure, including a network error or a timeout, is sent to the handler as what
            // 1 with the exception as obj.
            msg = Message.obtain(handler, 1, e);
            handler.sendMessage(msg);
        }
        client.getConnectionManager().shutdown();
        // Frees this task's running slot so the queue can start the next pending request. It runs
        // after both success and a caught exception.
        RequestQueue.getInstance().finish(this);
    }
}
