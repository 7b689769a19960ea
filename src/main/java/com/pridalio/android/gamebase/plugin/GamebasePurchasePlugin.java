/*
 * Routes purchase requests from a game engine to the Gamebase purchase API and sends the results
 * back. The constructor registers one handler per URI key with the DelegateManager singleton:
 * eight asynchronous and two synchronous. Each asynchronous handler parses the incoming packet
 * into an EngineMessage and reads any arguments from its jsonData. It then calls Gamebase.Purchase
 * with the current activity, and in the callback turns the result into JSON inside a NativeMessage
 * that carries the packet's scheme and handle. The two synchronous handlers return their string
 * straight to the caller.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances hold no purchase state beyond the error domain and log prefix, so the constructor's
 * side effect of registering handlers is what matters. Building more than one instance registers
 * the same keys again with DelegateManager.
 */
public class GamebasePurchasePlugin {

    /**
     * Error domain placed in every NativeMessage that GamebasePluginUtil.makeErrorMessage builds
     * here, derived from the simple class name.
     */
    private String domain;
    /**
     * Log prefix put before each warning that this class writes through Logger.
     */
    private String prefix;

    /**
     * Registers each handler under its GamebasePurchase key, so an incoming packet reaches the
     * matching private method. The engine side must send exactly these key strings.
     */
    public GamebasePurchasePlugin() {
        this.domain = GamebasePluginUtil.makeDomain(GamebasePurchasePlugin.class.getSimpleName());
        this.prefix = GamebasePluginUtil.makePrefix(GamebasePurchasePlugin.class.getSimpleName());

        // Async delegates return nothing directly; the result reaches the engine later through
        // gamebaseListener.onSendMessage, called from the SDK callback or from the error path.
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_PURCHASE_SEQ,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestPurchaseSeq(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_PURCHASE_PRODUCTID,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestPurchaseProductId(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_PURCHASE_PRODUCTID_WITH_PAYLOAD,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestPurchaseProductIdWithPayload(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestItemListOfNotConsumed(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_RETYR_TRANSACTION,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestRetryTransaction(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestItemListPurchasable(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestItemListAtIAPConsole(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ACTIVATED_PURCHASES,
                new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        requestActivatedPurchases(messagePacket, gamebaseListener);
                    }
                });

        // Sync delegates return their String to the caller at once; the store code calls need no
        // SDK callback.
        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_SET_STORE_CODE,
                new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        return setStoreCode(messagePacket, gamebaseListener);
                    }
                });

        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_GET_STORE_CODE,
                new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(String messagePacket, GamebaseListener gamebaseListener) {
                        return getStoreCode(messagePacket, gamebaseListener);
                    }
                });
    }

    /**
     * Receipt shape sent to the engine by the item-sequence, payload, not-consumed and
     * activated-purchase paths. It copies the SDK receipt field by field and turns the string
     * purchaseType into two booleans, so Gson writes flat fields rather than the raw type text.
     */
    public class UnityPurchasableReceipt {
        public long itemSeq;		                   ///< [in] Unique Item Sequence.
        public float price;		                       ///< [in] Price of the item.
        public String currency;		                   ///< [in] Currency of the item price.
        public String paymentSeq;		               ///< [in] Unique Payment Sequence.
        public String purchaseToken;		           ///< [in] Purchase token.
        public String marketItemId;		               ///< [in] Item ID of the market.
        public String productType;		               ///< [in] Product type.
        public String userId;		                   ///< [in] User ID.
        public String paymentId;		               ///< [in] Payment ID.
        public String originalPaymentId;		       ///< [in] The original payment ID.
        public String payload;		                   ///< [in] Payload of the purchase.
        public long purchaseTime;		               ///< [in] Purchase time.
        public long expiryTime;		                   ///< [in] Expiry time.
        /**
         * Copied like the fields above, but carries no inline description.
         */
        public String gamebaseProductId;
        public boolean isTestPurchase;
        public boolean isPromotion;

        public UnityPurchasableReceipt(final PurchasableReceipt purchasableReceipt) {
            itemSeq = purchasableReceipt.itemSeq;
            price = purchasableReceipt.price;
            currency = purchasableReceipt.currency;
            paymentSeq = purchasableReceipt.paymentSeq;
            purchaseToken = purchasableReceipt.purchaseToken;
            marketItemId = purchasableReceipt.marketItemId;
            productType = purchasableReceipt.productType;
            userId = purchasableReceipt.userId;
            paymentId = purchasableReceipt.paymentId;
            originalPaymentId = purchasableReceipt.originalPaymentId;
            payload = purchasableReceipt.payload;
            purchaseTime = purchasableReceipt.purchaseTime;
            expiryTime = purchasableReceipt.expiryTime;
            gamebaseProductId = purchasableReceipt.gamebaseProductId;

            // purchaseType is not copied itself; only the two flags below come from it.
            String purchaseType = purchasableReceipt.purchaseType;
            // A null type gives both flags false, the same result as an unknown type. The early
            // return keeps the switch from getting null, which would throw a NullPointerException
            // on a String switch.
            if (null == purchaseType) {
                isTestPurchase = false;
                isPromotion = false;

                return;
            }

            // The match is exact and case sensitive. For example, "Test" gives isTestPurchase=true
            // and isPromotion=false, "Promo" gives the reverse, and "test" falls to default with
            // both false.
            switch (purchaseType) {
                case "Test":
                    isTestPurchase = true;
                    isPromotion = false;
                    break;
                case "Promo":
                    isTestPurchase = false;
                    isPromotion = true;
                    break;
                default:
                    isTestPurchase = false;
                    isPromotion = false;
                    break;
            }
        }
    }

    /**
     * Buys an item chosen by its numeric sequence, read from jsonData field "itemSeq". A parse
     * failure is reported with code 4 and the purchase is not attempted. An exception thrown while
     * starting the purchase is reported with code 12001.
     */
    private void requestPurchaseSeq(final String messagePacket, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

        // optLong returns 0 when "itemSeq" is absent, so a packet without the field still reaches
        // requestPurchase with itemSeq 0 rather than failing here.
        long itemSeq = 0;
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            itemSeq = jsonObject.optLong("itemSeq");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Code 4 marks input that could not be read. The early return below keeps
            // requestPurchase from running with the default itemSeq.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    4, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
            return;
        }

        try {
            // Only exceptions thrown while starting the request land in the catch below. Failures
            // reported by the SDK arrive as the exception argument of onCallback instead.
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), itemSeq, new GamebaseDataCallback<PurchasableReceipt>() {
                        @Override
                        public void onCallback(PurchasableReceipt data, GamebaseException exception) {
                            // param stays "" when the SDK returns no receipt, so a failed purchase
                            // is sent as an empty string plus the exception rather than as JSON
                            // null.
                            String param = "";
                            if (null != data) {
                                UnityPurchasableReceipt unityPurchasableReceipt = new UnityPurchasableReceipt(data);
                                Gson gson = new Gson();
                                param = gson.toJson(unityPurchasableReceipt);
                            }

                            // The packet is parsed again inside the callback to get the scheme and
                            // handle, which route the reply to the waiting request on the engine
                            // side.
                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            // NativeMessage carries the exception and the JSON receipt together,
                            // so one message can report both outcome and data; the final argument
                            // is null.
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Code 12001 marks an exception raised while calling the SDK, unlike code 4 for
            // unreadable input.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Buys an item chosen by its Gamebase product id from jsonData field "gamebaseProductId". It
     * uses the same error codes as the item-sequence path.
     */
    private void requestPurchaseProductId(final String messagePacket, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

        // Starts empty; the value read below replaces it before the purchase call.
        String gamebaseProductId = "";
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            gamebaseProductId = GamebaseJsonUtil.optString(jsonObject, "gamebaseProductId");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // On a parse failure the reply carries code 4 and the method returns before any
            // purchase call.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    4, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
            return;
        }

        try {
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), gamebaseProductId, new GamebaseDataCallback<PurchasableReceipt>() {
                        @Override
                        public void onCallback(PurchasableReceipt data, GamebaseException exception) {
                            String param = "";
                            if (null != data) {
                                // This path sends the receipt's own toJsonString output, not the
                                // UnityPurchasableReceipt mapping used by the sequence and payload
                                // paths, so its JSON can differ in shape from theirs.
                                param = data.toJsonString();
                            }

                            // The reply uses the scheme and handle parsed again from the original
                            // packet.
                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Exceptions raised while starting the purchase are reported with code 12001.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Same as the product-id purchase, but also reads "payload" from jsonData and passes it with
     * the request. Both values start as "" and keep that value when jsonData lacks them.
     */
    private void requestPurchaseProductIdWithPayload(final String messagePacket, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

        String gamebaseProductId = "";
        String payload = "";
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            gamebaseProductId = GamebaseJsonUtil.optString(jsonObject, "gamebaseProductId");
            payload = GamebaseJsonUtil.optString(jsonObject, "payload");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Code 4 on a parse failure, as in the other purchase paths.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    4, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
            return;
        }

        try {
            // Both values are written at warning level before the request, so they appear in logs
            // even when the purchase itself fails.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "gamebaseProductId : " + gamebaseProductId));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "payload : " + payload));

            // The payload is handed to the SDK alongside the product id; the receipt that comes
            // back is mapped through UnityPurchasableReceipt like the sequence path.
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), gamebaseProductId, payload, new GamebaseDataCallback<PurchasableReceipt>() {
                        @Override
                        public void onCallback(PurchasableReceipt data, GamebaseException exception) {
                            // Empty when the SDK returns no receipt; otherwise the Gson form of
                            // the mapped receipt.
                            String param = "";
                            if (null != data) {
                                UnityPurchasableReceipt unityPurchasableReceipt = new UnityPurchasableReceipt(data);
                                Gson gson = new Gson();
                                param = gson.toJson(unityPurchasableReceipt);
                            }

                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Exceptions raised while starting the purchase become code 12001.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Fetches receipts that have not been consumed. It takes no arguments from jsonData, so the
     * packet is parsed only inside the callback or the catch, to get the scheme and handle.
     */
    private void requestItemListOfNotConsumed(final String messagePacket, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Purchase.requestItemListOfNotConsumed(GamebaseEngine.getCurrentActivity(),
                    new GamebaseDataCallback<List<PurchasableReceipt>>() {
                        @Override
                        public void onCallback(List<PurchasableReceipt> data, GamebaseException exception) {
                            String param = "";
                            // A null list sends "", while an empty list serializes to "[]", so the
                            // engine can tell a missing result from an empty one.
                            if (null != data) {
                                List<UnityPurchasableReceipt> unityPurchasableReceiptList = new ArrayList<>();
                                UnityPurchasableReceipt unityPurchasableReceipt;

                                // Each receipt is mapped in order through UnityPurchasableReceipt,
                                // so every entry carries the isTestPurchase and isPromotion flags
                                // instead of the raw purchase type.
                                for (PurchasableReceipt purchasableReceipt : data) {
                                    unityPurchasableReceipt = new UnityPurchasableReceipt(purchasableReceipt);

                                    unityPurchasableReceiptList.add(unityPurchasableReceipt);
                                }

                                Gson gson = new Gson();
                                param = gson.toJson(unityPurchasableReceiptList);
                            }

                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // No message was parsed before the try, so the error path parses the packet here to
            // address the error reply.
            Gson gson = new Gson();
            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

            // Code 12001 is the only error code this path sends, since there is no input to
            // reject.
            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Asks the SDK to retry pending transactions and forwards its result object as its own
     * toJsonString output, or "" when the result is null.
     */
    private void requestRetryTransaction(final String messagePacket, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Purchase.requestRetryTransaction(GamebaseEngine.getCurrentActivity(),
                    new GamebaseDataCallback<PurchasableRetryTransactionResult>() {
                        @Override
                        public void onCallback(PurchasableRetryTransactionResult data, GamebaseException exception) {
                            String param = "";
                            if (null != data) {
                                param = data.toJsonString();
                            }

                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Parsed here because the success path parses the packet only inside the callback.
            Gson gson = new Gson();
            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Fetches the list of items that can be bought. The SDK's PurchasableItem objects are
     * serialized by Gson as they are, with no mapping class between them.
     */
    private void requestItemListPurchasable(final String messagePacket, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Purchase.requestItemListPurchasable(GamebaseEngine.getCurrentActivity(),
                    new GamebaseDataCallback<List<PurchasableItem>>() {
                        @Override
                        public void onCallback(List<PurchasableItem> data, GamebaseException exception) {
                            String param = "";
                            // Here too a null list gives "" and an empty list gives "[]".
                            if (null != data) {
                                Gson gson = new Gson();
                                param = gson.toJson(data);
                            }

                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // The error reply needs the scheme and handle, so the packet is parsed on this path
            // too.
            Gson gson = new Gson();
            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Same flow as the purchasable-item list, but asks for the items listed at the IAP console;
     * results and errors are sent the same way.
     */
    private void requestItemListAtIAPConsole(final String messagePacket, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Purchase.requestItemListAtIAPConsole(GamebaseEngine.getCurrentActivity(),
                    new GamebaseDataCallback<List<PurchasableItem>>() {
                        @Override
                        public void onCallback(List<PurchasableItem> data, GamebaseException exception) {
                            String param = "";
                            // Gson serializes PurchasableItem directly, so its JSON field names
                            // follow that class's fields.
                            if (null != data) {
                                Gson gson = new Gson();
                                param = gson.toJson(data);
                            }

                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // The packet is parsed only now so that the error reply can be addressed.
            Gson gson = new Gson();
            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Fetches currently active purchases and maps each receipt through UnityPurchasableReceipt, in
     * the same way as the not-consumed list.
     */
    private void requestActivatedPurchases(final String messagePacket, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Purchase.requestActivatedPurchases(GamebaseEngine.getCurrentActivity(), new GamebaseDataCallback<List<PurchasableReceipt>>() {
                        @Override
                        public void onCallback(List<PurchasableReceipt> data, GamebaseException exception) {
                            String param = "";
                            // Null data sends ""; an empty list sends "[]".
                            if (null != data) {
                                List<UnityPurchasableReceipt> unityPurchasableReceiptList = new ArrayList<>();
                                UnityPurchasableReceipt unityPurchasableReceipt;

                                // The list keeps the SDK's order, one mapped entry per receipt.
                                for (PurchasableReceipt purchasableReceipt : data) {
                                    unityPurchasableReceipt = new UnityPurchasableReceipt(purchasableReceipt);

                                    unityPurchasableReceiptList.add(unityPurchasableReceipt);
                                }

                                Gson gson = new Gson();
                                param = gson.toJson(unityPurchasableReceiptList);
                            }

                            Gson gson = new Gson();
                            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);
                            gamebaseListener.onSendMessage(messagePacket,
                                    new NativeMessage(message.scheme, message.handle, exception, param, null));
                        }
                    }
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            // Parsed in the catch because no message was parsed before the SDK call.
            Gson gson = new Gson();
            EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

            NativeMessage errorMessage = GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle,
                    12001, domain, e);
            gamebaseListener.onSendMessage(messagePacket, errorMessage);
        }
    }

    /**
     * Passes the whole jsonData string to the SDK as the store code, without parsing it as JSON.
     * The "" return is what the synchronous caller receives.
     */
    private String setStoreCode(final String messagePacket, final GamebaseListener gamebaseListener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(messagePacket, EngineMessage.class);

        // No try/catch surrounds this call, so an exception from parsing the packet or from
        // setStoreCode reaches the DelegateManager caller instead of becoming an error message.
        Gamebase.Purchase.setStoreCode(message.jsonData);

        return "";
    }

    /**
     * Ignores the packet and listener; the SDK's current store code is the synchronous reply.
     */
    private String getStoreCode(final String messagePacket, final GamebaseListener gamebaseListener) {
        return Gamebase.Purchase.getStoreCode();
    }

    /**
     * URI keys that match the delegate registrations in the constructor; the engine side has to
     * send the same strings for a request to reach a handler.
     */
    private class GamebasePurchase {
        public static final String PURCHASE_API_REQUEST_PURCHASE_PRODUCTID = "gamebase://requestPurchaseProductId";
        public static final String PURCHASE_API_REQUEST_PURCHASE_PRODUCTID_WITH_PAYLOAD = "gamebase://requestPurchaseProductIdWithPayload";
        public static final String PURCHASE_API_REQUEST_PURCHASE_SEQ = "gamebase://requestPurchaseSeq";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED = "gamebase://requestItemListOfNotConsumed";
        public static final String PURCHASE_API_REQUEST_RETYR_TRANSACTION = "gamebase://requestRetryTransaction";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE = "gamebase://requestItemListPurchasable";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE = "gamebase://requestItemListAtIAPConsole";
        public static final String PURCHASE_API_REQUEST_ACTIVATED_PURCHASES = "gamebase://requestActivatedPurchases";
        public static final String PURCHASE_API_SET_STORE_CODE = "gamebase://setStoreCode";
        public static final String PURCHASE_API_GET_STORE_CODE = "gamebase://getStoreCode";
    }
}
