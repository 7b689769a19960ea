// Stand-in for the Gamebase gateway's image notice API (launching/getImageNotices on the /lh WebSocket),
// as the SDK's ImageNoticeModule reads its "imageNoticeWeb", and for the image server the notices'
// pages lie on (GET /imagenotice/{imageNoticeId}.png).
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The notices of server.json "imageNotices" (footerHeight; pages of imageNoticeId, width, height and
 * clickScheme), less those the console has hidden. Each page's image is a PNG of its width and height.
 */
final class GatewayImageNotices {
    private final JsonObject notices;
    private final Set<Long> hidden = new CopyOnWriteArraySet<>();

    GatewayImageNotices(JsonObject notices) {
        this.notices = notices;
    }

    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/imagenotice/(?<id>\\d+)\\.png", this::image);
    }

    /** The reply to launching/getImageNotices: the shown notices, their images on this server. */
    JsonObject answer(String baseUrl) {
        JsonArray pages = new JsonArray();
        for (JsonElement element : notices.getAsJsonArray("pages")) {
            JsonObject notice = element.getAsJsonObject();
            if (hidden.contains(notice.get("imageNoticeId").getAsLong())) {
                continue;
            }
            JsonObject page = new JsonObject();
            page.add("imageNoticeId", notice.get("imageNoticeId"));
            page.addProperty("path", notice.get("imageNoticeId").getAsString() + ".png");
            page.add("clickScheme", notice.get("clickScheme"));
            pages.add(page);
        }
        JsonObject web = new JsonObject();
        web.addProperty("domain", baseUrl + "/imagenotice/");
        web.add("footerHeight", notices.get("footerHeight"));
        web.add("pageList", pages);
        JsonObject reply = new JsonObject();
        reply.add("imageNoticeWeb", web);
        return reply;
    }

    /** The console stops showing the notice (true) or shows it again (false). */
    void hide(long imageNoticeId, boolean hide) {
        if (hide) {
            hidden.add(imageNoticeId);
        } else {
            hidden.remove(imageNoticeId);
        }
    }

    private MockResponse image(RecordedRequest request, Matcher path) {
        for (JsonElement element : notices.getAsJsonArray("pages")) {
            JsonObject notice = element.getAsJsonObject();
            if (notice.get("imageNoticeId").getAsString().equals(path.group("id"))) {
                // The page image is a blank PNG of the configured width and height, all black
                // because a new TYPE_INT_RGB image starts with zeroed pixels, not the picture
                // uploaded for the notice.
                BufferedImage image = new BufferedImage(notice.get("width").getAsInt(), notice.get("height").getAsInt(),
                        BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", png);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
