/*
 * Holds the text and content type of a request body; HttpRequest.Call.execute writes bytes() for a
 * POST and uses contentType only as a fallback header.
 */
package app.network;

import java.nio.charset.StandardCharsets;

/**
 * A request body: text sent as UTF-8 bytes, and the Content-Type to send with it when the
 * request's headers name none.
 */
public class RequestBody {

    public final String content;
    public final String contentType;

    public RequestBody(String content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    /** The content as UTF-8; a null content gives no bytes. */
    public byte[] bytes() {
        return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
    }
}
