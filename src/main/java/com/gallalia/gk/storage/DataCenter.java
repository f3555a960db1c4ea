/*
 * Keeps the signed-in user's account data, progress and game-launch settings in one private
 * SharedPreferences file, and turns server JSON responses into updates of that store. One lazily
 * created instance is reached through getDataCenter. Each setter writes its key with an immediate
 * commit, and most profile setters then post a NotificationItem through NotificationCenter so
 * listeners can refresh. prePars is the entry point for a response: it runs the section parsers in
 * a fixed order, and each parser checks for its own key and catches its own JSONException. Getters
 * read values back with a default for each key when nothing is stored.
 */
package com.gallalia.gk.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.app.bulletin.NewBulletinWindow;
import com.gallalia.gk.model.bulletin.ChatMessage;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {
    /**
     * These three public constants are both the JSON field names that saveThirdPartLoginInfo reads
     * and the preference keys it writes, so the server field name and the stored key must stay
     * identical.
     */
    public static final String USER_ACCESS_TOKEN = "access_token";
    public static final String USER_LOGIN_TYPE = "login_type";
    public static final String USER_RK_UID = "rk_uid";
    /**
     * Backing store for every getter and setter; it is assigned once in the constructor and never
     * replaced.
     */
    private SharedPreferences sharePreferences;
    /**
     * Shared instance, created on the first getDataCenter call and returned by every later call.
     */
    private static DataCenter dataCenter;
    /**
     * Name of the preferences file; changing it points every getter at a different, initially
     * empty file.
     */
    private static final String DADA_CENTER = "data_center";
    private static final String NICKNAME_TAG = "nickname";
    private static final String AVATAR_TAG = "avatar";
    private static final String INGOT_TAG = "gold";
    private static final String BCOIN_TAG = "bCoin";
    private static final String USER_LEVEL_TITLE_TAG = "user_level_title_exp";
    private static final String USER_EXP_TAG = "user_exp";
    private static final String USER_CEIL_LEVEL_EXP_TAG = "user_ceil_level_exp";
    private static final String CURR_GAME_LEVEL_TITLE_TAG = "curr_game_level_title";
    private static final String CURR_GAME_EXP_TAG = "curr_game_exp";
    private static final String CURR_GAME_CEIL_LEVEL_TAG = "curr_game_ceil_level_exp";
    private static final String MASTER_SOURCE_TAG = "master_score";
    private static final String GAME_IQ_TAG = "game_iq";
    private static final String SPEAKER_NUM_TAG = "speaker_num";
    private static final String FEEDBACK_TAG = "feedback";
    private static final String DIVISION_VERSION_TAG = "division_version";
    private static final String DIVISIONS_TAG = "divisions";
    private static final String EXCHANGE_TASK = "exchange_task";

    /**
     * Requires the GKClient instance to exist already, because the application context comes from
     * it; MODE_PRIVATE limits the file to this app.
     */
    private DataCenter() {
        sharePreferences = GKClient.getInstance().getApplicationContext()
                .getSharedPreferences(DADA_CENTER,
                        Context.MODE_PRIVATE);
    }

    public static DataCenter getDataCenter() {
        // The first call builds the instance and later calls reuse it, so every caller reads and
        // writes the same preferences.
        if (dataCenter == null) {
            dataCenter = new DataCenter();
        }
        return dataCenter;
    }

    /**
     * Saves only the fields that are present and non-null, and a null json does nothing. If
     * login_type is not an int, the JSONException reaches the caller, possibly after the token and
     * uid were already committed.
     */
    public void saveThirdPartLoginInfo(JSONObject json) throws JSONException {
        if (json != null) {
            if (!json.isNull(USER_ACCESS_TOKEN)) {
                String access_token = json.getString(USER_ACCESS_TOKEN);
                this.saveString2XML(USER_ACCESS_TOKEN, access_token);
            }
            if (!json.isNull(USER_RK_UID)) {
                String rk_uid = json.getString(USER_RK_UID);
                this.saveString2XML(USER_RK_UID, rk_uid);
            }
            if (!json.isNull(USER_LOGIN_TYPE)) {
                int login_type = json.getInt(USER_LOGIN_TYPE);
                this.saveInt2XML(USER_LOGIN_TYPE, login_type);
                // Posted after the token and uid commits, so a listener that reads getAccessToken
                // or getRKUid sees the new values; a response without login_type posts nothing
                // even if the token changed.
                NotificationCenter.defaultCenter().postNotification(
                        new NotificationItem(NotificationItem.TYPE_THRED_PART_ACCOUT_LOGIN, Integer
                                .valueOf(login_type)));
            }
        }
    }

    /**
     * The open-status check runs first, so a closed-app answer exits the process before any toast,
     * bulletin or stored value from the same response is handled. json must be non-null, because
     * every parser calls has or isNull on it directly.
     */
    public void prePars(JSONObject json) {
        preParseOpenStatus(json);
        preParseUpdateData(json);
        preParseAlms(json);
        preParseBulletin(json);
        preParseTrumpet(json);
        preParseTips(json);
        preParseExchange(json);
    }

    /**
     * Stores the whole bcoin_exchange_gold object as JSON text, and getExchangeTask returns that
     * same text. If the field exists but is not an object, the exception is printed and the old
     * task text stays.
     */
    private void preParseExchange(JSONObject json) {
        try {
            if (json.has("bcoin_exchange_gold")) {
                JSONObject obj = json.getJSONObject("bcoin_exchange_gold");
                saveExchangeTask(obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void preParseMedal(JSONObject json) {
        try {
            if (json.has("achieves_get")) {
                JSONArray arr = json.getJSONArray("achieves_get");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (!obj.isNull("achieve_id") && !obj.isNull("icon")) {
                        String achieve_id = obj.getString("achieve_id");
                        String icon = obj.getString("icon");
                        String name = obj.getString("name");
                        String desc = obj.getString("desc");
                        String award = obj.getJSONArray("awards").toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each prompt as a long toast; a non-empty prompts array returns early, so tips is
     * skipped. For example, prompts ["a","b"] with tips "c" shows two toasts and never "c", while
     * prompts [] with tips "c" shows only "c".
     */
    private void preParseTips(JSONObject json) {
        try {
            if (json.has("prompts")) {
                JSONArray res = json.getJSONArray("prompts");
                for (int i = 0; i < res.length(); i++) {
                    ToastUtils.showToast(res.getString(i),
                            GKClient.getInstance().getApplicationContext(), Toast.LENGTH_LONG);
                }
                if (res.length() > 0) {
                    return;
                }
            }
            if (json.has("tips")) {
                String tips = json.getString("tips");
                ToastUtils.showToast(tips,
                        GKClient.getInstance().getApplicationContext(), Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app closes only on an explicit false; a missing open_status key leaves it running.
     * getBoolean throws for a value it cannot read as a boolean, and that throw is caught below,
     * so the app keeps running.
     */
    private void preParseOpenStatus(JSONObject json) {
        try {
            if (json.has("open_status")) {
                boolean open_status = json.getBoolean("open_status");
                if (open_status == false) {
                    Intent intent = new Intent("com.gallalia.close.app");
                    Uri uri = Uri.parse("package:" + "abc");
                    intent.setData(uri);
                    // The broadcast is sent before System.exit so it leaves while the process is
                    // still alive. This step needs FatherFragmentActivity.mCurrentActivity to be
                    // set at this point.
                    FatherFragmentActivity.mCurrentActivity.sendBroadcast(intent);
                    System.exit(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void preParseBulletin(JSONObject json) {
        // isNull skips both a missing key and an explicit JSON null; the strings are added to the
        // bulletin window in array order.
        if (json.isNull("new_notice") == false) {
            try {
                JSONArray array = json.getJSONArray("new_notice");
                for (int i = 0; i < array.length(); i++) {

                    NewBulletinWindow.getInstance().addBulletin(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every entry must carry nickname and msg. If one lacks them, the exception ends the loop:
     * entries already added stay in the window, later ones are dropped, and the log line is
     * skipped.
     */
    private void preParseTrumpet(JSONObject json) {
        if (json.isNull("trumpet_message") == false) {
            try {
                JSONArray array = json.getJSONArray("trumpet_message");
                for (int i = 0; i < array.length(); i++) {
                    // Each array entry is wrapped in its own ChatMessage before it is handed to
                    // NewBulletinWindow.
                    JSONObject obj = array.getJSONObject(i);
                    ChatMessage msg = new ChatMessage();
                    msg.setNikeName(obj.getString("nickname"));
                    msg.setChatContent(obj.getString("msg"));
                    NewBulletinWindow.getInstance().addChatMessage(msg);
                }
                // Logs only after every message was added, so this line shows that the whole array
                // went through.
                XLog.i("msg", "//////////trumpet_message///////////:  " + array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The alms text uses ToastUtils' two-argument overload, whereas the prompts and tips in
     * preParseTips ask for Toast.LENGTH_LONG.
     */
    private void preParseAlms(JSONObject json) {
        if (json.isNull("alms") == false) {
            try {
                ToastUtils.showToast(json.getString("alms"),
                        GKClient.getInstance().getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When user_update is missing or null, this return leaves the whole method, so the second try
     * block below does not run either.
     */
    private void preParseUpdateData(JSONObject json) {
        try {
            if (json.isNull("user_update")) {
                return;
            }
            JSONObject data = json.getJSONObject("user_update");
            // Every setter call here commits its value and then posts its own notification, so one
            // response can produce several notifications.
            if (data.isNull("bcoin") == false) {
                int bcoin = data.getInt("bcoin");
                setBcoin(bcoin);
            }

            if (!data.isNull("gold")) {
                int ingot = data.getInt("gold");
                setIngot(ingot);
            }
            if (data.isNull("bcoin") == false) {
                int bcoin = data.getInt("bcoin");
                setBcoin(bcoin);
            }
            // Both exp and ceil_level_exp must be present; if only one arrives, neither is stored,
            // because setUserExp always writes the pair.
            if (data.isNull("exp") == false && data.isNull("ceil_level_exp") == false) {
                int exp = data.getInt("exp");
                int ceil_level_exp = data.getInt("ceil_level_exp");
                setUserExp(exp, ceil_level_exp);
            }
            if (data.isNull("level_title") == false) {
                String level_title = data.getString("level_title");
                setUserLevelTitle(level_title);
            }
            if (data.isNull("game_level_title") == false) {
                String game_level_title = data.getString("game_level_title");
                setCurrGameLevelTitle(game_level_title);
            }
            // setGameExp runs before setGameCeilLevelExp, so the first notification pairs the new
            // exp with the stored ceiling. With a stored ceiling of 100 and an update of game_exp
            // 50 and game_ceil_level_exp 200, listeners get {50,100} and then {50,200}.
            if (data.isNull("game_exp") == false) {
                int game_exp = data.getInt("game_exp");
                setGameExp(game_exp);
            }
            if (data.isNull("game_ceil_level_exp") == false) {
                int game_ceil_level_exp = data.getInt("game_ceil_level_exp");
                setGameCeilLevelExp(game_ceil_level_exp);
            }

            if (data.isNull("game_level_title") == false) {
                String game_level_title = data.getString("game_level_title");
                setCurrGameLevelTitle(game_level_title);
            }
            if (data.isNull("game_master_score") == false) {
                int game_master_score = data.getInt("game_master_score");
                setMasterScore(game_master_score);
            }
            if (data.isNull("game_iq") == false) {
                int game_iq = data.getInt("game_iq");
                setGameIQ(game_iq);
            }
            if (data.isNull("nickname") == false) {
                String nickname = data.getString("nickname");
                setNickname(nickname);
            }
            if (data.isNull("avatar") == false) {
                String avatar = data.getString("avatar");
                setAvatar(avatar);
            }
            // The upgrade notification is posted only when the value is exactly 1; 0 or any other
            // int posts nothing. A value that is not an int throws, and that exception is caught
            // below.
            if (data.isNull("compulsory_upgrade") == false
                    && data.getInt("compulsory_upgrade") == 1) {
                NotificationCenter.defaultCenter().postNotification(
                        new NotificationItem(NotificationItem.TYPE_APPLICAITON_UPGREAD, Integer.valueOf(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This block is reached after the first block finishes, or after it stops on a
        // JSONException. Fields after the failing one are read again here. If user_update is not
        // an object, this getJSONObject throws as well and is caught.
        try {
                JSONObject data = json.getJSONObject("user_update");
                if (data.isNull("bcoin") == false) {
                    int bcoin = data.getInt("bcoin");
                    setBcoin(bcoin);
                }

                if (data.isNull("exp") == false && data.isNull("ceil_level_exp") == false) {
                    int exp = data.getInt("exp");
                    int ceil_level_exp = data.getInt("ceil_level_exp");
                    setUserExp(exp, ceil_level_exp);
                }
                if (data.isNull("level_title") == false) {
                    String level_title = data.getString("level_title");
                    setUserLevelTitle(level_title);
                }
                if (data.isNull("game_level_title") == false) {
                    String game_level_title = data.getString("game_level_title");
                    setCurrGameLevelTitle(game_level_title);
                }
                if (data.isNull("game_exp") == false) {
                    int game_exp = data.getInt("game_exp");
                    setGameExp(game_exp);
                }
                if (data.isNull("game_ceil_level_exp") == false) {
                    int game_ceil_level_exp = data.getInt("game_ceil_level_exp");
                    setGameCeilLevelExp(game_ceil_level_exp);
                }

                if (data.isNull("game_level_title") == false) {
                    String game_level_title = data.getString("game_level_title");
                    setCurrGameLevelTitle(game_level_title);
                }
                if (data.isNull("game_master_score") == false) {
                    int game_master_score = data.getInt("game_master_score");
                    setMasterScore(game_master_score);
                }
                if (data.isNull("game_iq") == false) {
                    int game_iq = data.getInt("game_iq");
                    setGameIQ(game_iq);
                }
                if (data.isNull("nickname") == false) {
                    String nickname = data.getString("nickname");
                    setNickname(nickname);
                }
                if (data.isNull("avatar") == false) {
                    String avatar = data.getString("avatar");
                    setAvatar(avatar);
                }
                // The trumpet field is read only in this second block, where it sets the speaker
                // count.
                if (data.isNull("trumpet") == false) {
                    int trumpet = data.getInt("trumpet");
                    setSpeakerNum(trumpet);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call opens its own editor and commits it, so a setter that writes two keys, such as
     * setUserExp, does two separate commits.
     */
    private void saveString2XML(String tag, String value) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    /**
     * Same pattern as saveString2XML, used for the integer keys.
     */
    private void saveInt2XML(String tag, int value) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    public void saveExchangeTask(String taskInfo) {
        saveString2XML(EXCHANGE_TASK, taskInfo);
    }

    /**
     * Returns an empty string when no exchange task was ever saved.
     */
    public String getExchangeTask() {
        return sharePreferences.getString(EXCHANGE_TASK, "");
    }
    
    public String getAccessToken() {
        return sharePreferences.getString(USER_ACCESS_TOKEN, "");
    }

    /**
     * Returns 2 when no login type has been stored.
     */
    public int getLoginType() {
        return sharePreferences.getInt(USER_LOGIN_TYPE, 2);
    }

    public String getRKUid() {
        return sharePreferences.getString(USER_RK_UID, "");
    }

    public void clearUserLoginInfo(){
        this.saveString2XML(USER_ACCESS_TOKEN, null);
        this.saveString2XML(USER_LOGIN_TYPE, null);
        this.saveString2XML(USER_RK_UID, null);
    }

    public String getNickname() {
        return sharePreferences.getString(NICKNAME_TAG, "");
    }

    /**
     * Commits first and notifies second, so a listener that calls getNickname gets the new name.
     */
    public void setNickname(String nickname) {
        this.saveString2XML(NICKNAME_TAG, nickname);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_NICKNAME, nickname));
    }

    public String getAvatar() {
        return sharePreferences.getString(AVATAR_TAG, "");
    }

    public void setAvatar(String avatar) {
        this.saveString2XML(AVATAR_TAG, avatar);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_AVATAR, avatar));
    }

    public int getbCoin() {
        return sharePreferences.getInt(BCOIN_TAG, 0);
    }

    /**
     * The notification carries the value boxed as an Integer; setIngot, setMasterScore, setGameIQ,
     * setSpeakerNum and setFeedback work the same way.
     */
    public void setBcoin(int bCoin) {
        this.saveInt2XML(BCOIN_TAG, bCoin);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_BCOIN, Integer.valueOf(bCoin)));
    }

    public int getIngot() {
        return sharePreferences.getInt(INGOT_TAG, 0);
    }

    public void setIngot(int ingot) {
        this.saveInt2XML(INGOT_TAG, ingot);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_INGOT, Integer.valueOf(ingot)));
    }

    public String getUserLevelTilte() {
        return sharePreferences.getString(USER_LEVEL_TITLE_TAG, "");
    }

    public void setUserLevelTitle(String userLevelTitle) {
        this.saveString2XML(USER_LEVEL_TITLE_TAG, userLevelTitle);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_USER_LEVEL_TITLE, userLevelTitle));
    }

    public int getUserExp() {
        return sharePreferences.getInt(USER_EXP_TAG, 0);
    }

    /**
     * Stores the experience value and its level ceiling under two keys, and posts both together as
     * int[]{userExp, userCeilLevelExp}.
     */
    public void setUserExp(int userExp, int userCeilLevelExp) {
        this.saveInt2XML(USER_EXP_TAG, userExp);
        this.saveInt2XML(USER_CEIL_LEVEL_EXP_TAG, userCeilLevelExp);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_USER_EXP, new int[] { userExp,
                        userCeilLevelExp }));
    }

    public String getCurrGameLevelTitle() {
        return sharePreferences.getString(CURR_GAME_LEVEL_TITLE_TAG, "");
    }

    public void setCurrGameLevelTitle(String currGameLevelTitle) {
        this.saveString2XML(CURR_GAME_LEVEL_TITLE_TAG, currGameLevelTitle);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_CURR_GAME_LEVLE_TITLE,
                        currGameLevelTitle));
    }

    public int getCurrGameExp() {
        return sharePreferences.getInt(CURR_GAME_EXP_TAG, 0);
    }

    /**
     * Pairs the new exp with whatever ceiling is currently stored, so listeners always receive
     * both numbers.
     */
    public void setGameExp(int currGameExp) {
        this.saveInt2XML(CURR_GAME_EXP_TAG, currGameExp);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_CURR_GAME_EXP, new int[] { currGameExp,
                        this.getCurrGameCeilLevelExp() }));
    }

    /**
     * Mirror of setGameExp: pairs the stored exp with the new ceiling.
     */
    public void setGameCeilLevelExp(int currGameCeilLevelExp) {
        this.saveInt2XML(CURR_GAME_CEIL_LEVEL_TAG, currGameCeilLevelExp);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_CURR_GAME_EXP, new int[] { this.getCurrGameExp(),
                        currGameCeilLevelExp }));
    }

    /**
     * Writes both keys before a single notification, so listeners never see a half-updated pair.
     * Calling it with (50, 200) posts only {50,200}.
     */
    public void setCurrExpAndCeilExp(int exp, int levelExp){
        this.saveInt2XML(CURR_GAME_EXP_TAG, exp);
        this.saveInt2XML(CURR_GAME_CEIL_LEVEL_TAG, levelExp);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_CURR_GAME_EXP, new int[] { exp,
                        levelExp }));
    }

    public int getCurrGameCeilLevelExp() {
        return sharePreferences.getInt(CURR_GAME_CEIL_LEVEL_TAG, 0);
    }

    public int getMasterScore() {
        return sharePreferences.getInt(MASTER_SOURCE_TAG, 0);
    }

    public void setMasterScore(int masterScore) {
        this.saveInt2XML(MASTER_SOURCE_TAG, masterScore);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_CURR_GAME_MASTER_SCORE, Integer
                        .valueOf(masterScore)));
    }

    /**
     * Returns -99999 when no IQ has been stored, which differs from a stored 0.
     */
    public int getGameIQ() {
        return sharePreferences.getInt(GAME_IQ_TAG, -99999);
    }

    public void setGameIQ(int iq) {
        this.saveInt2XML(GAME_IQ_TAG, iq);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_GAME_IQ, Integer.valueOf(iq)));
    }

    public int getSpeakerNum() {
        return sharePreferences.getInt(SPEAKER_NUM_TAG, 0);
    }

    public void setSpeakerNum(int speakerNum) {
        this.saveInt2XML(SPEAKER_NUM_TAG, speakerNum);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_SPEAKER_NUM, Integer
                        .valueOf(speakerNum)));
    }

    public int getFeedback() {
        return sharePreferences.getInt(FEEDBACK_TAG, 0);
    }

    /**
     * Stores the feedback count and posts it as a TYPE_FEEDBACK notification.
     */
    public void setFeedback(int feedback) {
        this.saveInt2XML(FEEDBACK_TAG, feedback);
        NotificationCenter.defaultCenter().postNotification(
                new NotificationItem(NotificationItem.TYPE_FEEDBACK, Integer.valueOf(feedback)));
    }

    public String getDivisionVersion() {
        return sharePreferences.getString(DIVISION_VERSION_TAG, "");
    }

    /**
     * Division data is stored without any notification, unlike the profile setters.
     */
    public void setDivisionVersion(String divisionVersion) {
        this.saveString2XML(DIVISION_VERSION_TAG, divisionVersion);
    }

    public String getDivisions() {
        return sharePreferences.getString(DIVISIONS_TAG, "");
    }

    public void setDivisions(String divisions) {
        this.saveString2XML(DIVISIONS_TAG, divisions);
    }

    /**
     * The division id itself is the preference key, so it shares the file's key space with every
     * fixed key in this class.
     */
    public void setMatchList(String divisionId,String jsonMatch){
        this.saveString2XML(divisionId, jsonMatch);
    }
    public String getMatchList(String divisionId){
        return sharePreferences.getString(divisionId, "");
    }
    /**
     * The flag is stored as a string under the literal key "loginflag".
     */
    public void setLoginFlag(String bool){
        this.saveString2XML("loginflag", bool);
    }
    public String getLoginFlag(){
        // Returns "guest" when no flag has been stored.
        return sharePreferences.getString("loginflag", "guest");
    }
    /**
     * Removes only the entry for this id and leaves the other stored match lists.
     */
    public void deleteMatchListById(String divisionId){
        SharedPreferences.Editor editor = sharePreferences.edit(); 
        editor.remove(divisionId);
        editor.commit();
    }
    
    /**
     * The game-launch setters that follow each write a literal key and post no notification.
     */
    public void setGamePackage(String game){
        this.saveString2XML("gamePackage",game);
    }
    public void setGameActivity(String gameActivity){
        this.saveString2XML("gameActivity",gameActivity);
    }
    public void setGameAppID(String appID){
        this.saveString2XML("appID",appID);
    }
    public void setGameChannel(String gameChannel){
        this.saveString2XML("gameChannel",gameChannel);
    }
    public void setGameOrientation(String gameOrientation){
        this.saveString2XML("gameOrientation",gameOrientation);
    }
    public void setGameBattleVersion(int gameBattleVersion){
        this.saveInt2XML("gameBattleVersion",gameBattleVersion);
    }
    public void setFilePath(String filePath){
        this.saveString2XML("filePath",filePath);
    }
    public void setApkUrl(String apkUrl){
        this.saveString2XML("apkUrl",apkUrl);
    }
    /**
     * The two flag setters store real booleans through putBoolean instead of going through the
     * string or int helpers.
     */
    public void setEngineerGameOrientation(boolean bool){
        SharedPreferences.Editor editor = sharePreferences.edit(); 
        editor.putBoolean("engineerGameOrientation", bool);
        editor.commit();
    }
    public void setUseInvitationCodeFlag(boolean bool){
        SharedPreferences.Editor editor = sharePreferences.edit(); 
        editor.putBoolean("useInvitationCodeFlag", bool);
        editor.commit();
    }
    public String getGameAppID(){
        return sharePreferences.getString("appID", "");
    }
    public String getGamePackage(){
        return sharePreferences.getString("gamePackage", "");
    }
    public String getGameActivity(){
        return sharePreferences.getString("gameActivity", "");
    }
    public String getGameChannel(){
        return sharePreferences.getString("gameChannel", "");
    }
    public String getGameOrientation(){
        return sharePreferences.getString("gameOrientation", "");
    }
    /**
     * The primitive from getBoolean is auto-boxed into Boolean; it is false when nothing is
     * stored.
     */
    public Boolean getEngineerGameOrientation(){
        return sharePreferences.getBoolean("engineerGameOrientation", false);
    }
    public Boolean getUseInvitationCodeFlag(){
        return sharePreferences.getBoolean("useInvitationCodeFlag", false);
    }
    /**
     * Returns -1 when no battle version has been saved.
     */
    public int getGameBattleVersion(){
        return sharePreferences.getInt("gameBattleVersion",-1);
    }
    public String getFilePath(){
        return sharePreferences.getString("filePath", "");
    }
    public String getApkUrl(){
        return sharePreferences.getString("apkUrl","");
    }
    /**
     * Removes every key in the file, including the access token, the login flag and every match
     * list, so all getters fall back to their defaults afterwards.
     */
    public void clearDataCenter(){
        SharedPreferences.Editor editor = sharePreferences.edit(); 
        editor.clear();
        editor.commit();
    }

}
