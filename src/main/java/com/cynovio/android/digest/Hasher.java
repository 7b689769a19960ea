package com.cynovio.android.digest;

import androidx.annotation.NonNull;

import com.cynovio.android.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The algorithm name is checked only when hash runs, not at construction.
 */
public class Hasher {
    private final @NonNull String algorithm;

    /**
     * 다이제스트 생성기를 초기화합니다.
     *
     * @param algorithm 해시 알고리즘
     */
    public Hasher(@NonNull String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * MD5 다이제스트 생성기를 생성합니다.
     *
     * @return 다이제스트 생성기를 반환합니다.
     */
    public static Hasher createMd5() {
        return new Hasher("MD5");
    }

    /**
     * 문자열에 대한 다이제스트를 생성합니다.
     *
     * @param str 해싱하려는 문자열입니다.
     * @return 다이제스트입니다.
     * @throws NoSuchAlgorithmException 지정한 해시 알고리즘을 찾을 수 없습니다.
     */
    public @NonNull Digest hash(@NonNull String str) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, so the digest depends on it.
        return hash(str.getBytes());
    }

    /**
     * 배열에 대한 다이제스트를 생성합니다.
     *
     * @param bytes 다이제스트를 생성하려는 배열입니다.
     * @return 다이제스트입니다.
     * @throws NoSuchAlgorithmException 지정한 해시 알고리즘을 찾을 수 없습니다.
     */
    public @NonNull Digest hash(@NonNull byte[] bytes) throws NoSuchAlgorithmException {
        // A new MessageDigest is made per call, so no digest state is shared between calls.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(bytes);
        return new Digest(digest.digest());
    }

    public static class Digest {
        private final @NonNull byte[] bytes;

        private Digest(@NonNull byte[] bytes) {
            this.bytes = bytes;
        }

        @NonNull
        @Override
        public String toString() {
            // Lowercase or uppercase depends on HexUtils. An MD5 digest is 16 bytes, giving 32 hex
            // characters.
            return HexUtils.toHexString(bytes);
        }
    }
}
