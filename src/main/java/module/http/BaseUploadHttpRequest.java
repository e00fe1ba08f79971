/*
 * A Volley Request that builds a multipart entity once from the file map. The entity provides both
 * the content type, with its boundary, and the body bytes. The answer is decoded with the charset
 * given in its headers and parsed by a Gson set up with the given deserializer for responseClass.
 * The result then goes to the listener on delivery.
 */
package module.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST that sends each file under its map key and parses the JSON answer
 * with Gson and the given deserializer.
 */
public class BaseUploadHttpRequest<T> extends Request<T> {
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final Gson gson;
    private final HttpEntity entity;

    public BaseUploadHttpRequest(String url, Class<T> responseClass, Map<String, String> headers,
                                 HashMap<String, File> files, Response.Listener<T> listener,
                                 Response.ErrorListener errorListener, JsonDeserializer<T> deserializer) {
        super(Method.POST, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
        // Ties the deserializer to responseClass, so the fromJson call in parseNetworkResponse
        // runs it.
        this.gson = new GsonBuilder().registerTypeAdapter(responseClass, deserializer).create();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, File> file : files.entrySet()) {
            // The map key becomes the form field name and the file's own name becomes the part's
            // filename. The content is sent as application/octet-stream.
            builder.addBinaryBody(file.getKey(), file.getValue(), ContentType.DEFAULT_BINARY, file.getValue().getName());
        }
        // Built once, so the boundary in getBodyContentType matches the boundary written into the
        // body.
        entity = builder.build();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returned exactly as passed to the constructor.
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Gives multipart/form-data with the entity's boundary parameter.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole body, file bytes included, is assembled in memory before Volley sends it.
            entity.writeTo(bos);
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so the IOException is wrapped in that type.
            throw new AuthFailureError("Could not write the multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // A malformed charset or JSON text becomes a ParseError, which Volley passes to the
            // error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread with the parsed object.
        listener.onResponse(response);
    }
}
