/*
 * Body for registering a device for push notifications. It sends os "android" and environment
 * "production". The token it sends is a SHA-1 hash, not the raw token given.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.utils.HashSHA1;

public class Push {
    private String os = "android";
    private String environment;
    private String push_token;

    public Push(String token) {
        // The time is taken in whole seconds since the epoch, so two bodies built from the same
        // token in different seconds get different hashes.
        Long tsLong = System.currentTimeMillis() / 1000;
        try {
            String p1 = MyApp.getApp().getAndroidId();
            String p2 = tsLong.toString();
            // The hash input is the Android id, then the seconds, then the token, joined with no
            // separator.
            push_token = HashSHA1.SHA1(p1 + p2 + token);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            this.push_token = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.push_token = "";
        }

        environment = "production";
    }
}
