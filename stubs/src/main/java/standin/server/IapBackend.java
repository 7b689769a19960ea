// Stand-in for the Gamebase gateway's iap-backend APIs (the products of the Gamebase IAP console), as
// read by the SDK's toastiap/GamebaseToastIap: getGamebaseProducts, getProductWithGamebaseProductId and
// getProductsWithMarketItemId. Its products are the billing server's (server.json "iap") of the app whose
// key launching hands out for "iap"; the console knows those that carry a "gamebaseProductId".
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Request parameters: storeCode (required), gamebaseProductId or marketItemId. Replies carry the products
 * at the top level ("product", or "products" and "invalidProducts"), each {marketItemId, gamebaseProductId,
 * gamebaseProductName, isActive}. A product is valid while the billing server sells it (usingStatus USE);
 * it is active while valid and not switched off in the console ("gamebaseActive": false).
 */
final class IapBackend {
    static final int MISSING_PARAMETER = -4000002;
    static final int INACTIVE_PRODUCT = -4001001;
    static final int NO_SUCH_PRODUCT = -4041001;

    private final JsonArray products = new JsonArray();

    /** @param iap the configuration's "iap" object; @param appKey the IAP app key launching hands out */
    IapBackend(JsonObject iap, String appKey) {
        JsonObject app = iap.getAsJsonObject("apps").getAsJsonObject(appKey);
        if (app == null) {
            throw new IllegalStateException("server.json iap.apps has no app \"" + appKey + "\" (launching's iap key)");
        }
        for (JsonElement product : app.getAsJsonArray("products")) {
            if (product.getAsJsonObject().has("gamebaseProductId")) {
                products.add(product);
            }
        }
    }

    /** The reply to the iap-backend API, or null when there is no such API. */
    JsonObject answer(String apiId, JsonObject parameters) {
        if (!parameters.has("storeCode")) {
            return Gateway.error(MISSING_PARAMETER, "storeCode is required.");
        }
        JsonObject reply = new JsonObject();
        switch (apiId) {
            case "getGamebaseProducts":
                JsonArray valid = new JsonArray();
                JsonArray invalid = new JsonArray();
                for (JsonElement product : products) {
                    JsonObject gamebaseProduct = gamebaseProduct(product.getAsJsonObject());
                    (isValid(product.getAsJsonObject()) ? valid : invalid).add(gamebaseProduct);
                }
                reply.add("products", valid);
                reply.add("invalidProducts", invalid);
                return reply;
            case "getProductWithGamebaseProductId":
                String id = parameters.has("gamebaseProductId") ? parameters.get("gamebaseProductId").getAsString() : null;
                for (JsonElement product : products) {
                    JsonObject gamebaseProduct = gamebaseProduct(product.getAsJsonObject());
                    if (gamebaseProduct.get("gamebaseProductId").getAsString().equals(id)) {
                        if (!gamebaseProduct.get("isActive").getAsBoolean()) {
                            return Gateway.error(INACTIVE_PRODUCT, "Inactive product: " + id);
                        }
                        reply.add("product", gamebaseProduct);
                        return reply;
                    }
                }
                return Gateway.error(NO_SUCH_PRODUCT, "No such product: " + id);
            case "getProductsWithMarketItemId":
                JsonArray found = new JsonArray();
                for (JsonElement product : products) {
                    JsonObject gamebaseProduct = gamebaseProduct(product.getAsJsonObject());
                    if (gamebaseProduct.get("marketItemId").equals(parameters.get("marketItemId"))) {
                        found.add(gamebaseProduct);
                    }
                }
                reply.add("products", found);
                return reply;
            default:
                return null;
        }
    }

    private static boolean isValid(JsonObject product) {
        return "USE".equals(product.get("usingStatus").getAsString());
    }

    private static JsonObject gamebaseProduct(JsonObject product) {
        JsonObject gamebaseProduct = new JsonObject();
        gamebaseProduct.add("marketItemId", product.get("productId"));
        gamebaseProduct.add("gamebaseProductId", product.get("gamebaseProductId"));
        gamebaseProduct.add("gamebaseProductName", product.get("productName"));
        gamebaseProduct.addProperty("isActive", isValid(product)
                && !(product.has("gamebaseActive") && !product.get("gamebaseActive").getAsBoolean()));
        return gamebaseProduct;
    }
}
