/*
 * Builds request URLs for the app's backend, its newer API host and the Steam news endpoint by
 * joining a host constant with a path and query string. Only createAccount and loginAccount run
 * their arguments through Uri.encode; every other method inserts its arguments as given, so
 * callers must pass values already fit for a URL.
 */
package co.fentavan.helpers;

import android.net.Uri;

public class URLs {

    /**
     * Most account, subscription and linking requests go to this host.
     */
    public static final String httpsaddr = "https://secure-api.example/";
    /**
     * Used only by the username-based getBackpack.
     */
    public static final String addr = "http://legacy-api.example:1337/";
    public static final String icHttpsAddress = "https://api-v2.example/";
    public static final String httpsaddrnew = "https://api-v2.example/";

    public static String createAccount(String user, String password) {
        return httpsaddr + "createuser?user=" + Uri.encode(user) + "&pass=" + Uri.encode(password);
    }

    public static String loginAccount(String user, String password) {
        return httpsaddr + "login?user=" + Uri.encode(user) + "&pass=" + Uri.encode(password);
    }

    public static String addUser(String user, String code, int gameid, boolean isProfileID) {
        // With isProfileID the method calls itself with false and appends the flag: addUser("x",
        // "c", 440, true) gives httpsaddr + "subscribev2?to=x&code=c&gameid=440&profileID=true".
        if (!isProfileID) {
            return httpsaddr + "subscribev2?to=" + user + "&code=" + code + "&gameid=" + gameid;
        } else {
            return addUser(user, code, gameid, false) + "&profileID=true";
        }
    }

    /**
     * Same construction as addUser, using the unsubscribe path and a "from" parameter.
     */
    public static String removeUser(String user, String code, int gameid, boolean isProfileID) {
        if (!isProfileID) {
            return httpsaddr + "unsubscribev2?from=" + user + "&code=" + code + "&gameid=" + gameid;
        } else {
            return removeUser(user, code, gameid, false) + "&profileID=true";
        }
    }

    public static String getUsers(String code) {
        return httpsaddr + "subscriptions?code=" + code;
    }

    public static String getBackpacks(String code) {
        return httpsaddr + "backpacks?code=" + code + "&compress=false";
    }

    public static String getBackpack(String steamuser) {
        return addr + "backpack?user=" + steamuser + "&gzip=1";
    }

    public static String getBackpack(int gameid, String steamid) {
        return httpsaddrnew + "backpack/" + gameid + "/" + steamid;
    }

    /**
     * The URL is built from gameid and langCode only.
     */
    public static String getSchema(String hash, int gameid, String langCode) {

        return httpsaddrnew + "schema/" + gameid + "/" + langCode;
    }

    /**
     * steamids is placed in the path unchanged, so any list formatting is up to the caller.
     */
    public static String getSummaries(String steamids) {
        return httpsaddr + "summary/" + steamids;
    }

    public static String getItemPrices() {
        // The game id 440 is fixed in the path rather than passed in.
        return httpsaddrnew + "prices/440";
    }

    public static String link(String code, String key, String token) {
        return httpsaddr + "link?code=" + code + "&key=" + key + "&token=" + token;
    }

    public static String getLink(String key, String token) {
        return httpsaddr + "getlinkcode?key=" + key + "&token=" + token;
    }

    public static String getFriendListURL(String steamid) {
        return httpsaddr + "friends/" + steamid;
    }

    public static String getSteamID(String user) {
        return httpsaddr + "getSteamID?user=" + user;
    }

    public static String getNews(int gameid) {
        // Requests up to fifty news entries for the given app id.
        return "http://api.steampowered.com/ISteamNews/GetNewsForApp/v0002?appid=" + gameid + "&count=50";
    }
}
