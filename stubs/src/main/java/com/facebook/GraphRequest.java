// Stand-in for the Facebook SDK's GraphRequest (facebook-core 16), only the "me" request: the stand-in
// account server (standin.idp.IdPAccounts) answers it for the token's account, with the fields asked for
// among id, name and email (with the email permission); an unknown token gets Graph's error 190.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.idp.IdPAccounts;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request off the main thread and calls back on it. */
    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            });
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        IdPAccounts.Account account = accessToken == null ? null : IdPAccounts.byToken("facebook", accessToken.getToken());
        if (account == null) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", account.id);
                        break;
                    case "name":
                        me.put("name", account.name);
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) {
                            me.put("email", account.email());
                        }
                        break;
                    // Unknown fields are skipped here, while Graph answers them with error 100.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(me, null);
    }
}
