/*
 * Holds a product type name and a payment sequence, together with the Base64 form of a compact
 * JSON object that has an integer "type" and a string "seq". A profile is built either by the
 * builder or from an encoded string, and both paths end in the same constructor. That constructor
 * recomputes the encoded string from the fields, and matchesEncoded compares a candidate string
 * against it.
 */
package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile holding a product type and a payment sequence,
 * together with its Base64-encoded JSON form.
 */
public class IapProfile {

    /**
     * Always recomputed from productType and sequence; it is never the string passed to
     * fromEncoded.
     */
    @NonNull
    private final String encodedProfile;

    /**
     * Inverse of productTypeCode for the five names; for example, 2 maps back to AUTO_RENEWABLE,
     * and any other number throws.
     */
    private static String productTypeName(int type) {
        switch (type) {
            case 0: return "CONSUMABLE";
            case 1: return "NON_CONSUMABLE";
            case 2: return "AUTO_RENEWABLE";
            case 3: return "NON_RENEWABLE";
            case 4: return "CONSUMABLE_AUTO_RENEWABLE";
            default: throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    @NonNull
    private final String productType;
    @NonNull
    private final String sequence;

    /**
     * Throws JSONException when the decoded text is not a JSON object with an integer type and a
     * string seq; an unknown type number throws IllegalArgumentException instead.
     */
    public static IapProfile fromEncoded(@NonNull String encodedProfile) throws JSONException {
        return new IapProfile(encodedProfile);
    }

    /**
     * Names must match exactly, in upper case; "consumable" throws IllegalArgumentException, which
     * also stops the constructor that encodes the profile.
     */
    private static int productTypeCode(@NonNull String type) {
        switch (type) {
            case "CONSUMABLE":
                return 0;
            case "NON_CONSUMABLE":
                return 1;
            case "AUTO_RENEWABLE":
                return 2;
            case "NON_RENEWABLE":
                return 3;
            case "CONSUMABLE_AUTO_RENEWABLE":
                return 4;
            default: throw new IllegalArgumentException("Unknown product type.");
        }
    }

    /**
     * Returns a new builder for IapProfile.
     * @return instance of IapProfileBuilder
     */
    public static IapProfileBuilder builder() {
        return new IapProfileBuilder();
    }


    @NonNull
    private JSONObject toJsonObject() throws JSONException {
        // For AUTO_RENEWABLE with sequence S1 this holds type 2 and seq "S1".
        return new JSONObject()
                .putOpt("type", productTypeCode(productType))
                .putOpt("seq", sequence);
    }

    @NonNull
    public String getProductType() {
        return productType;
    }


    public boolean matchesEncoded(@Nullable String encodedProfile) {
        return this.encodedProfile.equals(encodedProfile);
    }

    @NonNull
    public String getSequence() {
        return sequence;
    }

    @NonNull
    public String getEncodedProfile() {
        return encodedProfile;
    }

    @Nullable
    public String toJsonString() {
        try {
            // Indented output meant for display; it differs from the compact JSON that gets
            // Base64-encoded, so it cannot be compared with encoded profiles.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error the result is null, and toString then prints "IapProfile: null".
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapProfile: " + toJsonString();
    }

    private IapProfile(@NonNull String encodedProfile) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedProfile, Base64.NO_WRAP))));
    }

    private IapProfile(@NonNull JSONObject encoded) throws JSONException {
        this(productTypeName(encoded.getInt("type")), encoded.getString("seq"));
    }

    private IapProfile(@NonNull String productType, @NonNull String sequence) throws JSONException {
        this.productType = productType;
        this.sequence = sequence;
        // Encodes the compact JSON without line wraps, matching the NO_WRAP decoding in the string
        // constructor.
        this.encodedProfile = new String(Base64.encode(toJsonObject().toString().getBytes(), Base64.NO_WRAP));
    }

    /**
     * Builder for IapProfile instances.
     */
    public static class IapProfileBuilder {
        @Nullable
        private String productType;
        @Nullable
        private String sequence;

        public IapProfileBuilder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        public IapProfile build() throws JSONException {
            // Both values are checked before construction, and productType must also be one of the
            // five names or productTypeCode throws.
            Preconditions.checkArgument(productType, "Product type cannot be null or empty.");
            Preconditions.checkArgument(sequence, "Payment sequence cannot be null or empty.");
            return new IapProfile(productType, sequence);
        }

        public IapProfileBuilder setSequence(@Nullable String sequence) {
            this.sequence = sequence;
            return this;
        }
    }
}
