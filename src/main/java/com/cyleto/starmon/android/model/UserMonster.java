/*
 * Holds one monster a user owns and round-trips it through JSON. getInstance reads the text with
 * org.json and falls back to Jackson, and toJson writes the same keys with dates as "yyyy-MM-dd
 * HH:mm:ss" text. The action cost, the wait before powdering, feeding or playing, the sell price
 * and which action is due are all worked out from growthWeight, difficultWeight, level, currentExp
 * and the three last-action dates. The users who acted recently are kept as JSON array text in
 * vActionUsers, which addActionUser and getActionUsers parse through Jackson. Those derived
 * getters carry @JsonIgnore so Jackson does not serialize them.
 */
package com.cyleto.starmon.android.model;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.DateUtil;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.model.common.MonsterStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 유저몬스터 정보
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMonster implements Serializable {

    /**
     * Log tag used with Logger.dt and Logger.wt.
     */
    private static final String TAG = "UserMonster";

    /**
     * 유저 정보
     */
    protected String userId;

    protected long userMonsterId;
    /**
     * 몬스터 정보
     */
    protected String monsterId;
    protected String monsterName;
    protected String monsterMessage;
    /**
     * growthWeight feeds the action cost, the wait times and the sell price. difficultWeight is
     * used as an integer divisor in the cost and wait calculations, so it must be nonzero whenever
     * they divide by it.
     */
    protected int growthWeight;
    protected int difficultWeight;

    protected int level;
    protected long nextLevelExp;
    /**
     * currentExp is added to growthWeight to form the base of getPriceForSell.
     */
    protected long currentExp;
    /**
     * 상태
     */
    protected long rareChance;
    protected int requireVersion;
    /**
     * 기록
     */
    protected int powderingCount;
    protected int feedingCount;
    protected int lovingCount;
    protected int playingCount;

    /**
     * 최근 기록들
     */
    protected Date lastPowderingDate;
    /**
     * getMonsterActionRemainedTime measures from these dates. A null date leaves the elapsed time
     * at 0, so that action reports no wait.
     */
    protected Date lastFeedingDate;
    protected Date lastPlayingDate;
    protected String lastPowderingUserId;
    protected String lastFeedingUserId;
    protected String lastPlayingUserId;

    /**
     * 부가 정보
     */
    protected Date buyingDate;

    protected Date widgetUpdatedDate;

    /**
     * 실제 액션을 받았는지 표시하는 부분
     */
    protected String vActionUsers;
    /**
     * Holds JSON array text of ActionUser entries. null means no entries, because getvActionUsers
     * substitutes "[]".
     */
    protected int slotType;

    public UserMonster() {
    }

    /**
     * Fields not passed here keep Java defaults: counts and weights 0, dates and user ids null.
     */
    public UserMonster(String monsterId, int level, String monsterName, String monsterMessage) {
        this.monsterId = monsterId;
        this.level = level;
        this.monsterName = monsterName;
        this.monsterMessage = monsterMessage;
    }

    /**
     * Builds an instance from a JSON object string. Through the opt getters, missing numbers
     * become 0 and missing strings, except vActionUsers, become empty strings. When org.json
     * rejects the text, Jackson is tried instead. If that also fails, null is returned, so callers
     * must check for it.
     */
    public static UserMonster getInstance(String jsonString) {
        UserMonster userMonster = null;

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            userMonster = new UserMonster();

            userMonster.userMonsterId = jsonObj.optLong("userMonsterId");
            userMonster.userId = jsonObj.optString("userId");
            userMonster.monsterId = jsonObj.optString("monsterId");
            userMonster.monsterName = jsonObj.optString("monsterName");
            userMonster.monsterMessage = jsonObj.optString("monsterMessage");

            userMonster.growthWeight = jsonObj.optInt("growthWeight");
            userMonster.difficultWeight = jsonObj.optInt("difficultWeight");
            userMonster.level = jsonObj.optInt("level");
            userMonster.nextLevelExp = jsonObj.optLong("nextLevelExp");
            userMonster.currentExp = jsonObj.optLong("currentExp");

            userMonster.rareChance = jsonObj.optLong("rareChance");
            userMonster.requireVersion = jsonObj.optInt("requireVersion");

            userMonster.powderingCount = jsonObj.optInt("powderingCount");
            userMonster.feedingCount = jsonObj.optInt("feedingCount");
            userMonster.lovingCount = jsonObj.optInt("lovingCount");
            userMonster.playingCount = jsonObj.optInt("playingCount");

            // A missing key makes optString return "", so the date stays null. Only non-empty text
            // is passed to DateUtil for parsing.
            String lastPowderingDateStr = jsonObj.optString("lastPowderingDate");
            if (lastPowderingDateStr != null && lastPowderingDateStr.length() > 0)
                userMonster.lastPowderingDate = new DateUtil(lastPowderingDateStr).getDate();

            String lastFeedingDateStr = jsonObj.optString("lastFeedingDate");
            if (lastFeedingDateStr != null && lastFeedingDateStr.length() > 0)
                userMonster.lastFeedingDate = new DateUtil(lastFeedingDateStr).getDate();

            String lastPlayingDateStr = jsonObj.optString("lastPlayingDate");
            if (lastPlayingDateStr != null && lastPlayingDateStr.length() > 0)
                userMonster.lastPlayingDate = new DateUtil(lastPlayingDateStr).getDate();

            // A missing user id becomes "" here, not null, unlike a missing vActionUsers.
            userMonster.lastPowderingUserId = jsonObj.optString("lastPowderingUserId");
            userMonster.lastFeedingUserId = jsonObj.optString("lastFeedingUserId");
            userMonster.lastPlayingUserId = jsonObj.optString("lastPlayingUserId");

            String buyingDateStr = jsonObj.optString("buyingDate");
            if (buyingDateStr != null && buyingDateStr.length() > 0)
                userMonster.buyingDate = new DateUtil(buyingDateStr).getDate();

            String widgetUpdatedDateStr = jsonObj.optString("widgetUpdatedDate");
            if (widgetUpdatedDateStr != null && widgetUpdatedDateStr.length() > 0)
                userMonster.widgetUpdatedDate = new DateUtil(widgetUpdatedDateStr).getDate();

            // A missing key stays null, which getvActionUsers reads as an empty list.
            userMonster.vActionUsers = jsonObj.optString("vActionUsers", null);
            userMonster.slotType = jsonObj.optInt("slotType");

            // Logs the parsed object through toString for debugging.
            Logger.dt(TAG, "UserMonster.getInstance()\n" + userMonster.toString());
        } catch (JSONException e) {
            Logger.w(e);

            try {
                // Jackson gets the same original text. Keys it cannot match are skipped because of
                // @JsonIgnoreProperties(ignoreUnknown = true).
                userMonster = new ObjectMapper().readValue(jsonString, UserMonster.class);
            } catch (IOException e1) {
                e1.printStackTrace();
                userMonster = null;
            }
        }

        return userMonster;
    }

    /**
     * Parses the stored list, appends the new entry and writes the list back as JSON text. If
     * parsing or writing throws, the stack trace is printed and vActionUsers is left as it was.
     */
    public void addActionUser(ActionUser actionUser) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            List<ActionUser> actionUserList = objectMapper.readValue(getvActionUsers(), new TypeReference<List<ActionUser>>() {
            });

            actionUserList.add(actionUser);
            // Adding one entry and dropping index 0 keeps the newest five. For example, with five
            // stored entries, a sixth call removes the oldest. Only one entry is dropped per call,
            // so a stored list already above five shrinks by at most one.
            if (actionUserList.size() > 5)
                actionUserList.remove(0);

            setvActionUsers(objectMapper.writeValueAsString(actionUserList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed vActionUsers list, or a new empty list if Jackson fails. A null field
     * reads as "[]" and also yields an empty list.
     */
    public List<ActionUser> getActionUsers() {
        try {
            ObjectMapper objectMapper = new ObjectMapper();

            return objectMapper.readValue(getvActionUsers(), new TypeReference<List<ActionUser>>() {
            });
        } catch (IOException e) {
            Logger.wt(TAG, e);
        }

        return new ArrayList<ActionUser>();
    }

    public Date getBuyingDate() {
        return buyingDate;
    }

    public long getCurrentExp() {
        return currentExp;
    }

    public int getDifficultWeight() {
        return this.difficultWeight;
    }

    /**
     * Uses the no_message_monster resource as a format pattern with one argument: the monster's
     * name when isNamedMonster is true, otherwise the nonamed_monster text.
     */
    public String getEmptyMessage() {
        String text = BaseApplication.getBaseApplicationContext().getString(R.string.no_message_monster);

        return isNamedMonster() ? String.format(text, getMonsterName()) : String.format(text, getEmptyName());
    }

    public String getEmptyName() {
        return BaseApplication.getBaseApplicationContext().getString(R.string.nonamed_monster);
    }

    public int getFeedingCount() {
        return feedingCount;
    }

    public int getGrowthWeight() {
        return this.growthWeight;
    }

    public Date getLastFeedingDate() {
        return lastFeedingDate;
    }

    public String getLastFeedingUserId() {
        return lastFeedingUserId;
    }

    public Date getLastPlayingDate() {
        return lastPlayingDate;
    }

    public String getLastPlayingUserId() {
        return lastPlayingUserId;
    }

    public Date getLastPowderingDate() {
        return lastPowderingDate;
    }

    public String getLastPowderingUserId() {
        return lastPowderingUserId;
    }

    public int getLevel() {
        return level;
    }

    public int getLovingCount() {
        return lovingCount;
    }

    /**
     * 실제 액션의 코스트를 구합니다.
     */
    @JsonIgnore
    public long getMonsterActionCost(MonsterAction monsterAction) {
        long cost = 0;

        // All operands are ints, so each division truncates before rounding. For example, with
        // growthWeight 30 and difficultWeight 4: POWDERING is (30/2)/4 = 3, FEEDING is 3*2 = 6,
        // and PLAYING is (30/4 = 7)/4 = 1, negated to -1. Any other action leaves the cost at 0.
        switch (monsterAction) {
            case POWDERING:
                cost = Math.round((growthWeight / 2) / difficultWeight);
                break;

            case FEEDING:
                cost = Math.round((growthWeight / 2) / difficultWeight) * 2;
                break;

            case PLAYING:
                cost = Math.round((growthWeight / 4) / difficultWeight) * -1;
                break;
        }

        return cost;
    }

    /**
     * Returns the seconds left before the given action is available, with 0 meaning it is
     * available now. getStatus and getStatusOnFriend test for exactly 0.
     */
    @JsonIgnore
    public long getMonsterActionRemainedTime(MonsterAction monsterAction) {
        long remainedTime = 0;

        // The cast truncates before multiplying by 60. For growthWeight 31: 15.5 + 50 becomes 65,
        // so the limit is 3900 seconds. The playing limit is 15 * 60 = 900 seconds.
        final long BASE_LIMIT_TIME = (long) ((growthWeight * 0.5) + 50) * 60;
        final long BASE_PLAYING_LIMIT_TIME = (long) (growthWeight * 0.5) * 60;

        long betweenTime;
        Date today = new Date();

        switch (monsterAction) {
            case POWDERING:
                if (lastPowderingDate != null) {
                    // Elapsed whole seconds since the last powdering. A date in the future gives a
                    // negative value, which the check below treats like no date.
                    betweenTime = (today.getTime() - lastPowderingDate.getTime()) / 1000;
                } else {
                    betweenTime = 0;
                }
                break;

            case FEEDING:
                if (lastFeedingDate != null) {
                    betweenTime = (today.getTime() - lastFeedingDate.getTime()) / 1000;
                } else {
                    betweenTime = 0;
                }
                break;

            case PLAYING:
                if (lastPlayingDate != null) {
                    betweenTime = (today.getTime() - lastPlayingDate.getTime()) / 1000;
                } else {
                    betweenTime = 0;
                }
                break;

            default:
                betweenTime = 0;
                break;
        }

        // A null or future last date leaves remainedTime at 0, so the action reports as due. Only
        // a positive elapsed time divides by difficultWeight.
        if (betweenTime > 0) {
            remainedTime = monsterAction == MonsterAction.PLAYING ? BASE_PLAYING_LIMIT_TIME - betweenTime : BASE_LIMIT_TIME - betweenTime;
            // A larger difficultWeight shortens the wait. For example, with a 3900-second limit,
            // 1000 seconds elapsed and difficultWeight 2, the result is (3900 - 1000)/2 = 1450.
            remainedTime = Math.round(remainedTime / difficultWeight);
        }

        // Clamps overdue results to 0. For example, a 900-second play limit with 1000 seconds
        // elapsed gives -100, then -50 after dividing by 2, and 0 is returned.
        return Math.max(0, remainedTime);
    }

    public String getMonsterId() {
        return monsterId;
    }

    public String getMonsterMessage() {
        return monsterMessage;
    }

    public String getMonsterName() {
        return monsterName;
    }

    public long getNextLevelExp() {
        return this.nextLevelExp;
    }

    public int getPlayingCount() {
        return playingCount;
    }

    public int getPowderingCount() {
        return powderingCount;
    }

    /**
     * Scales growthWeight + currentExp by a factor that depends on level. For example, a base of
     * 100 gives 50 at level 0, 80 at level 3, 120 at level 5, 200 at level 25, and stays 100 at
     * level 30 or above.
     */
    @JsonIgnore
    public long getPriceForSell() {
        double returnPrice = growthWeight + currentExp;

        switch (level) {
            case 0:
                returnPrice *= 0.5;
                break;
            case 1:
                returnPrice *= 0.6;
                break;
            case 2:
                returnPrice *= 0.7;
                break;
            case 3:
                returnPrice *= 0.8;
                break;
            // Levels from 4 to 19, and any negative level, get 1.2. Levels 20 to 29 get 2. Level
            // 30 and above fall through unscaled.
            default:
                if (level < 20) {
                    returnPrice *= 1.2;
                    break;
                }
                if (level < 30) {
                    returnPrice *= 2;
                }
                break;
        }
        return Math.round(returnPrice);
    }

    public long getRareChance() {
        return rareChance;
    }

    public int getRequireVersion() {
        return requireVersion;
    }

    public int getSlotType() {
        return slotType;
    }

    /**
     * For a level-0 monster, powdering is checked first; for other levels, feeding. Playing is
     * checked only if that first action is still waiting. Monsters at level 10 or above always
     * report NONE.
     */
    @JsonIgnore
    public MonsterStatus getStatus() {
        // 레벨 10 미만일 때만 필요한 액션을 확인합니다.
        if (this.level < 10) {
            if (this.level == 0 && getMonsterActionRemainedTime(MonsterAction.POWDERING) == 0)
                return MonsterStatus.NEED_POWDERING;
            else if (this.level != 0 && getMonsterActionRemainedTime(MonsterAction.FEEDING) == 0)
                return MonsterStatus.NEED_FEEDING;
            else if (getMonsterActionRemainedTime(MonsterAction.PLAYING) == 0)
                return MonsterStatus.NEED_PLAYING;
        }

        return MonsterStatus.NONE;
    }

    /**
     * 친구 리스트에서 보여줄때 사용하며, 놀아주기를 먼저 확인합니다.
     */
    @JsonIgnore
    public MonsterStatus getStatusOnFriend() {
        // Differs from getStatus only when both playing and the level's care action are due: here
        // NEED_PLAYING wins.
        if (this.level < 10) {
            if (getMonsterActionRemainedTime(MonsterAction.PLAYING) == 0)
                return MonsterStatus.NEED_PLAYING;
            else if (this.level == 0 && getMonsterActionRemainedTime(MonsterAction.POWDERING) == 0)
                return MonsterStatus.NEED_POWDERING;
            else if (this.level != 0 && getMonsterActionRemainedTime(MonsterAction.FEEDING) == 0)
                return MonsterStatus.NEED_FEEDING;
        }
        return MonsterStatus.NONE;
    }

    public String getUserId() {
        return userId;
    }

    public long getUserMonsterId() {
        return userMonsterId;
    }

    public Date getWidgetUpdatedDate() {
        return widgetUpdatedDate;
    }

    /**
     * Never returns null, so the Jackson reads in addActionUser and getActionUsers always get
     * array text.
     */
    public String getvActionUsers() {
        return vActionUsers == null ? "[]" : vActionUsers;
    }

    /**
     * Treats both null and an empty string as having no message. isNamedMonster applies the same
     * rule to the name.
     */
    public boolean hasMessage() {
        return this.monsterMessage != null && this.monsterMessage.length() > 0;
    }

    public boolean isNamedMonster() {
        return this.monsterName != null && this.monsterName.length() > 0;
    }

    public void setBuyingDate(Date buyingDate) {
        this.buyingDate = buyingDate;
    }

    public void setCurrentExp(long currentExp) {
        this.currentExp = currentExp;
    }

    public void setDifficultWeight(int difficultWeight) {
        this.difficultWeight = difficultWeight;
    }

    public void setFeedingCount(int feedingCount) {
        this.feedingCount = feedingCount;
    }

    public void setGrowthWeight(int growthWeight) {
        this.growthWeight = growthWeight;
    }

    public void setLastFeedingDate(Date lastFeedingDate) {
        this.lastFeedingDate = lastFeedingDate;
    }

    public void setLastFeedingUserId(String lastFeedingUserId) {
        this.lastFeedingUserId = lastFeedingUserId;
    }

    public void setLastPlayingDate(Date lastPlayingDate) {
        this.lastPlayingDate = lastPlayingDate;
    }

    public void setLastPlayingUserId(String lastPlayingUserId) {
        this.lastPlayingUserId = lastPlayingUserId;
    }

    public void setLastPowderingDate(Date lastPowderingDate) {
        this.lastPowderingDate = lastPowderingDate;
    }

    public void setLastPowderingUserId(String lastPowderingUserId) {
        this.lastPowderingUserId = lastPowderingUserId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLovingCount(int lovingCount) {
        this.lovingCount = lovingCount;
    }

    public void setMonsterId(String monsterId) {
        this.monsterId = monsterId;
    }

    public void setMonsterMessage(String monsterMessage) {
        this.monsterMessage = monsterMessage;
    }

    public void setMonsterName(String monsterName) {
        this.monsterName = monsterName;
    }

    public void setNextLevelExp(long nextLevelExp) {
        this.nextLevelExp = nextLevelExp;
    }

    public void setPlayingCount(int playingCount) {
        this.playingCount = playingCount;
    }

    public void setPowderingCount(int powderingCount) {
        this.powderingCount = powderingCount;
    }

    public void setRareChance(long rareChance) {
        this.rareChance = rareChance;
    }

    public void setRequireVersion(int requireVersion) {
        this.requireVersion = requireVersion;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserMonsterId(long userMonsterId) {
        this.userMonsterId = userMonsterId;
    }

    public void setWidgetUpdatedDate(Date widgetUpdatedDate) {
        this.widgetUpdatedDate = widgetUpdatedDate;
    }

    public void setvActionUsers(String vActionUsers) {
        this.vActionUsers = vActionUsers;
    }

    /**
     * Each put has its own try, so a key that fails is logged and the remaining keys are still
     * written. The keys and date format match what getInstance reads back.
     */
    public String toJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("userMonsterId", userMonsterId);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("userId", userId);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("monsterId", monsterId);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("monsterName", monsterName);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("monsterMessage", monsterMessage);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            jsonObj.put("growthWeight", growthWeight);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("difficultWeight", difficultWeight);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("level", level);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("nextLevelExp", nextLevelExp);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("currentExp", currentExp);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            jsonObj.put("rareChance", rareChance);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("requireVersion", requireVersion);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            jsonObj.put("powderingCount", powderingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("feedingCount", feedingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("lovingCount", lovingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("playingCount", playingCount);
        } catch (JSONException e) {
            Logger.w(e);
        }

        // org.json's put with a null value removes the key, so a null date is simply absent from
        // the output. getInstance then sees "" for it and leaves the date null.
        try {
            if (lastPowderingDate != null)
                jsonObj.put("lastPowderingDate", new DateUtil(lastPowderingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            else
                jsonObj.put("lastPowderingDate", null);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            if (lastFeedingDate != null)
                jsonObj.put("lastFeedingDate", new DateUtil(lastFeedingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            else
                jsonObj.put("lastFeedingDate", null);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            if (lastPlayingDate != null)
                jsonObj.put("lastPlayingDate", new DateUtil(lastPlayingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            else
                jsonObj.put("lastPlayingDate", null);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("lastPowderingUserId", lastPowderingUserId);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("lastFeedingUserId", lastFeedingUserId);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("lastPlayingUserId", lastPlayingUserId);
        } catch (JSONException e) {
            Logger.w(e);
        }

        try {
            if (buyingDate != null)
                jsonObj.put("buyingDate", new DateUtil(buyingDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            else
                jsonObj.put("buyingDate", null);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            if (widgetUpdatedDate != null) {
                jsonObj.put("widgetUpdatedDate", new DateUtil(widgetUpdatedDate).toStringByFormat("yyyy-MM-dd HH:mm:ss"));
            } else {
                jsonObj.put("widgetUpdatedDate", null);
            }
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            // Writes the raw field rather than getvActionUsers, so a null list is left out and
            // reads back as null.
            jsonObj.put("vActionUsers", vActionUsers);
        } catch (JSONException e) {
            Logger.w(e);
        }
        try {
            jsonObj.put("slotType", slotType);
        } catch (JSONException e) {
            Logger.w(e);
        }

        Logger.dt(TAG, "UserMonster.toJson()\n" + this.toString());

        return jsonObj.toString();
    }

    /**
     * Used in the debug logs of getInstance and toJson. It leaves out difficultWeight, rareChance,
     * widgetUpdatedDate and slotType.
     */
    @Override
    public String toString() {
        return "UserMonster{" +
                "userMonsterId=" + userMonsterId +
                ", userId='" + userId + '\'' +
                ", monsterId='" + monsterId + '\'' +
                ", monsterName='" + monsterName + '\'' +
                ", monsterMessage='" + monsterMessage + '\'' +
                ", growthWeight=" + growthWeight +
                ", level=" + level +
                ", nextLevelExp=" + nextLevelExp +
                ", currentExp=" + currentExp +
                ", requireVersion=" + requireVersion +
                ", powderingCount=" + powderingCount +
                ", feedingCount=" + feedingCount +
                ", lovingCount=" + lovingCount +
                ", playingCount=" + playingCount +
                ", lastPowderingDate=" + lastPowderingDate +
                ", lastFeedingDate=" + lastFeedingDate +
                ", lastPlayingDate=" + lastPlayingDate +
                ", lastPowderingUserId='" + lastPowderingUserId + '\'' +
                ", lastFeedingUserId='" + lastFeedingUserId + '\'' +
                ", lastPlayingUserId='" + lastPlayingUserId + '\'' +
                ", buyingDate=" + buyingDate +
                ", vActionUsers='" + vActionUsers + '\'' +
                '}';
    }
}
