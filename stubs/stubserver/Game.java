/*
 * Stand-in for the app's game server (the REST backend at Config.API_HOST + "/v1/..."): no real
 * server can be had here. This class holds the in-memory state and the game rules; GameServer
 * carries the HTTP. Shapes follow the app's model classes (Jackson bean names): enums by name,
 * dates as epoch ms, v... fields as JSON inside a string, localised names as {"KR","EN","JP","CN"}
 * JSON strings.
 */
package stubserver;

import com.cyleto.starmon.android.app.shop.play.util.IabHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Game {

    /** A status the app handles, with the text it shows (body {"message": ...}). */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Levels 1..9 grow by exp; reaching 10 turns the monster into one of FINAL_FORMS. */
    static final int START_LEVEL = 0;
    static final int FINAL_LEVEL = 10;
    static final int[] FINAL_FORMS = {10, 11, 12, 20, 21, 22};
    /** The app's versionCode is 1. */
    static final int REQUIRE_VERSION = 1;
    static final int DIFFICULT_WEIGHT = 1;
    static final int BOARD_PAGE = 10;
    static final int ACTION_USERS_KEPT = 5;

    private static final class ShopMonster {
        String monsterId, name;
        int pricePowder, priceCandy, growthWeight;
        long registered;
    }

    private static final class ShopItem {
        String itemId, name, message, effectType;
        long effectAmount, pricePowder, priceCandy, registered;
    }

    private static final class User {
        long userSeq;
        String userId, authType, name, message, email, profileImgUrl, udid, accessToken, registrationId, country;
        long starPowder = 5000, starCandy = 0;
        int slotAmount = 3;
        long loggedDate, updatedDate, joinedDate;
        final List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
        final Set<String> events = new HashSet<String>();
    }

    private static final class Monster {
        long userMonsterId;
        String userId, monsterId, monsterName = "", monsterMessage = "";
        int growthWeight, difficultWeight = DIFFICULT_WEIGHT, level = START_LEVEL, requireVersion = REQUIRE_VERSION;
        long nextLevelExp = expFor(START_LEVEL), currentExp, rareChance;
        int powderingCount, feedingCount, lovingCount, playingCount;
        Long lastPowderingDate, lastFeedingDate, lastPlayingDate, buyingDate, widgetUpdatedDate;
        String lastPowderingUserId, lastFeedingUserId, lastPlayingUserId;
        final List<Map<String, Object>> actionUsers = new ArrayList<Map<String, Object>>();
    }

    private static final class UserItem {
        long userItemId, buyingDate;
        String userId, itemId;
        int amount;
    }

    private static final class Collection {
        String userId, monsterId;
        long buying, complete;
        final long[] forms = new long[FINAL_FORMS.length];

        int collectCount() {
            int n = 0;
            for (long f : forms) if (f > 0) n++;
            return n;
        }
    }

    private static final class Board {
        long boardSeq, userSeq, written;
        int country, category;
        String name, profileImgUrl, subject, content, registrationIds, monsterId, monsterName, monsterMessage;
        Integer monsterLevel;
        final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    }

    private static final class Payment {
        String userId, productId, orderId;
        boolean completed;
    }

    private final ObjectMapper mapper;
    private final Map<String, ShopMonster> shopMonsters = new LinkedHashMap<String, ShopMonster>();
    private final Map<String, ShopItem> shopItems = new LinkedHashMap<String, ShopItem>();
    /** Candy SKU -> candy granted; powder SKU -> {candy price, powder granted} (app/shop/play/PaymentItem). */
    private final Map<String, Long> candySkus = new HashMap<String, Long>();
    private final Map<String, long[]> powderSkus = new HashMap<String, long[]>();
    /** eventCode -> EventType type (0 slot, 1 roulette, 2 propagate). */
    private final Map<String, Integer> events = new HashMap<String, Integer>();

    private final List<User> users = new ArrayList<User>();
    private final Map<Long, Monster> monsters = new LinkedHashMap<Long, Monster>();
    private final Map<String, UserItem> userItems = new LinkedHashMap<String, UserItem>();
    private final Map<String, Collection> collections = new LinkedHashMap<String, Collection>();
    private final List<Board> boards = new ArrayList<Board>();
    private final Map<String, Payment> payments = new HashMap<String, Payment>();
    private final Map<String, Long> tickets = new HashMap<String, Long>();
    private long nextUserSeq = 1, nextMonsterId = 1, nextUserItemId = 1, nextBoardSeq = 1;
    private List<String> args;

    Game(ObjectMapper mapper) {
        this.mapper = mapper;
        long t = System.currentTimeMillis();
        shopMonster("mon_001", loc("별토끼", "Star Bunny", "ほしうさぎ", "星星兔"), 1000, 10, 20, t);
        shopMonster("mon_002", loc("달강아지", "Moon Puppy", "つきいぬ", "月亮狗"), 3000, 30, 40, t);
        shopItem("1", loc("성장 사탕", "Growth Candy", "せいちょうキャンディ", "成长糖"),
                loc("경험치 +50", "Adds 50 exp.", "経験値 +50", "经验 +50"), "GROWTH_ADD", 50, 500, 5, t);
        shopItem("2", loc("점프 별", "Jump Star", "ジャンプスター", "跳跃星"),
                loc("한 단계 성장", "Grows one level at once.", "1レベル成長", "直接升一级"), "GROWTH_JUMP", 1, 2000, 20, t);
        shopItem("3", loc("행운 클로버", "Lucky Clover", "ラッキークローバー", "幸运草"),
                loc("희귀 확률 +10%", "Adds 10% rare chance.", "レア確率 +10%", "稀有几率 +10%"), "RARE_CHANCE_ADD", 10, 1500, 15, t);
        candySkus.put("starmon.item.starcandy.100", 12L);
        candySkus.put("starmon.item.starcandy.500", 62L);
        candySkus.put("starmon.item.starcandy.1000", 130L);
        candySkus.put("starmon.item.starcandy.3000", 410L);
        powderSkus.put("starmon.item.starpowder.6000", new long[]{10, 6000});
        powderSkus.put("starmon.item.starpowder.36000", new long[]{60, 39600});
        powderSkus.put("starmon.item.starpowder.72000", new long[]{120, 86400});
        powderSkus.put("starmon.item.starpowder.150000", new long[]{250, 195000});
        String[] slotEvents = {"event_share_facebook", "event_share_kakaotalk", "event_share_kakaostory",
                "event_first_visit_community", "event_first_add_favorite_friend", "event_first_send_message"};
        for (String e : slotEvents) events.put(e, 0);
        events.put("event_roulette_day", 1);
        events.put("event_roulette_week", 1);
        events.put("event_propagate_facebook", 2);
        events.put("event_propagate_kakaostory", 2);
    }

    /** Answers one /v1 call; seg is the path split on '/', e.g. [v1, user, register]. */
    synchronized Map<String, Object> handle(String method, List<String> seg, Map<String, Object> b) {
        if (is(method, seg, "POST", "v1/user/register")) return register(b);
        if (is(method, seg, "POST", "v1/user/update")) return updateUser(b);
        if (is(method, seg, "GET", "v1/shop/monsters/buy")) return shopMonsterList();
        if (is(method, seg, "POST", "v1/shop/monsters/buy")) return buyMonster(b);
        if (is(method, seg, "POST", "v1/shop/monsters/sell")) return sellMonster(b);
        if (is(method, seg, "GET", "v1/shop/items/buy")) return shopItemList();
        if (is(method, seg, "POST", "v1/shop/items/buy")) return buyItem(b);
        if (is(method, seg, "POST", "v1/monster/update")) return updateMonster(b);
        if (is(method, seg, "POST", "v1/monster/action")) return action(b);
        if (is(method, seg, "GET", "v1/monster/*")) return monsterList(args.get(0));
        if (is(method, seg, "GET", "v1/monster/*/extra")) return monsterList(args.get(0));
        if (is(method, seg, "GET", "v1/collection/*")) return collectionList(args.get(0));
        if (is(method, seg, "GET", "v1/item/*")) return itemList(args.get(0));
        if (is(method, seg, "POST", "v1/item/apply")) return applyItem(b);
        if (is(method, seg, "POST", "v1/widget/register")) return widgetRegister(b);
        if (is(method, seg, "POST", "v1/widget/update")) return widgetUpdate(b);
        if (is(method, seg, "POST", "v1/friend/add")) return addFriend(b);
        if (is(method, seg, "POST", "v1/friend/remove")) return removeFriend(b);
        if (is(method, seg, "POST", "v1/friend/search/*")) return searchFriend(args.get(0));
        if (is(method, seg, "GET", "v1/friend/*/recommend")) return recommend(args.get(0));
        if (is(method, seg, "POST", "v1/payment/create")) return paymentCreate(b);
        if (is(method, seg, "POST", "v1/payment/verify")) return paymentVerify(b);
        if (is(method, seg, "POST", "v1/payment/complete")) return paymentComplete(b);
        if (is(method, seg, "POST", "v1/payment/exchange")) return paymentExchange(b);
        if (is(method, seg, "POST", "v1/event/fulfill")) return fulfill(b);
        if (is(method, seg, "GET", "v1/board/list/*/*")) return boardList(args.get(0), args.get(1), null);
        if (is(method, seg, "GET", "v1/board/list/*/*/*")) return boardList(args.get(0), args.get(1), args.get(2));
        if (is(method, seg, "POST", "v1/board/add")) return boardAdd(b);
        if (is(method, seg, "POST", "v1/board/add/comment")) return boardComment(b);
        if (is(method, seg, "GET", "v1/board/get/*")) return one("board", boardJson(board(parse(args.get(0)))));
        throw new ApiError(404, "No such API: " + method + " /" + join(seg));
    }

    // ---- users and friends ------------------------------------------------------------------

    private Map<String, Object> register(Map<String, Object> b) {
        String userId = str(b, "userId");
        if (userId == null || userId.length() == 0) throw bad("userId is required.");
        String authType = str(b, "authType") == null ? "FACEBOOK" : str(b, "authType");
        User u = null;
        for (User x : users) if (x.userId.equals(userId) && x.authType.equals(authType)) u = x;
        long now = System.currentTimeMillis();
        if (u == null) {
            u = new User();
            u.userSeq = nextUserSeq++;
            u.userId = userId;
            u.authType = authType;
            u.joinedDate = u.updatedDate = now;
            users.add(u);
        }
        // The server keeps what the user changed later (settings); the sign-in data fills blanks.
        u.name = u.name != null ? u.name : str(b, "name");
        u.email = u.email != null ? u.email : str(b, "email");
        u.profileImgUrl = u.profileImgUrl != null ? u.profileImgUrl : str(b, "profileImgUrl");
        u.country = str(b, "country") != null ? str(b, "country") : u.country;
        u.registrationId = str(b, "registrationId") != null ? str(b, "registrationId") : u.registrationId;
        u.accessToken = str(b, "accessToken");
        u.udid = str(b, "udid");
        u.loggedDate = now;
        return one("user", userJson(u, true));
    }

    private Map<String, Object> updateUser(Map<String, Object> b) {
        User u = caller(b);
        if (str(b, "name") != null) u.name = str(b, "name");
        if (str(b, "profileImgUrl") != null) u.profileImgUrl = str(b, "profileImgUrl");
        if (str(b, "message") != null) u.message = str(b, "message");
        u.updatedDate = System.currentTimeMillis();
        return one("user", userJson(u, true));
    }

    private Map<String, Object> addFriend(Map<String, Object> b) {
        User u = caller(b);
        Map<String, Object> friend = friendOf(str(b, "friendId"), str(b, "name"), str(b, "profileImgUrl"), 0);
        if (indexOfFriend(u, (String) friend.get("userId")) < 0) u.friends.add(friend);
        Map<String, Object> r = one("vFriends", json(u.friends));
        r.put("addedFriend", friend);
        return r;
    }

    private Map<String, Object> removeFriend(Map<String, Object> b) {
        User u = caller(b);
        Map<String, Object> friend = friendOf(str(b, "friendId"), str(b, "name"), str(b, "profileImgUrl"), 0);
        int i = indexOfFriend(u, (String) friend.get("userId"));
        if (i >= 0) u.friends.remove(i);
        Map<String, Object> r = one("vFriends", json(u.friends));
        r.put("removedFriend", friend);
        return r;
    }

    private Map<String, Object> searchFriend(String userSeq) {
        long seq = parse(userSeq);
        for (User u : users) if (u.userSeq == seq) return one("user", userJson(u, false));
        throw bad("No user has the code " + userSeq + ".");
    }

    /** Other users who are not yet favourites, most recently signed in first, at most 10. */
    private Map<String, Object> recommend(String userId) {
        User me = user(userId);
        List<User> others = new ArrayList<User>();
        for (User u : users) if (u != me && indexOfFriend(me, u.userId) < 0) others.add(u);
        Collections.sort(others, new Comparator<User>() {
            public int compare(User a, User c) {
                return Long.compare(c.loggedDate, a.loggedDate);
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (User u : others.subList(0, Math.min(10, others.size()))) list.add(friendOf(u.userId, u.name, u.profileImgUrl, 2));
        return one("friends", list);
    }

    // ---- shop -------------------------------------------------------------------------------

    private Map<String, Object> shopMonsterList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ShopMonster s : shopMonsters.values()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("monsterId", s.monsterId);
            m.put("monsterName", s.name);
            m.put("priceStarPowder", s.pricePowder);
            m.put("priceStarCandy", s.priceCandy);
            m.put("growthWeight", s.growthWeight);
            m.put("requireVersion", REQUIRE_VERSION);
            m.put("registrationDate", s.registered);
            list.add(m);
        }
        return one("monsters", list);
    }

    private Map<String, Object> buyMonster(Map<String, Object> b) {
        User u = caller(b);
        ShopMonster s = shopMonsters.get(str(b, "monsterId"));
        if (s == null) throw bad("No such monster in the shop.");
        if (monsterCount(u) >= u.slotAmount) throw new ApiError(507, "No free monster slot.");
        pay(u, str(b, "payingMethod"), s.pricePowder, s.priceCandy);
        Monster m = new Monster();
        m.userMonsterId = nextMonsterId++;
        m.userId = u.userId;
        m.monsterId = s.monsterId;
        m.growthWeight = s.growthWeight;
        m.buyingDate = System.currentTimeMillis();
        monsters.put(m.userMonsterId, m);
        collection(u.userId, s.monsterId).buying++;
        Map<String, Object> r = one("user", userJson(u, true));
        r.put("boughtMonster", monsterJson(m));
        return r;
    }

    /** Pays the sell price the app shows (UserMonster.getPriceForSell) in star powder. */
    private Map<String, Object> sellMonster(Map<String, Object> b) {
        User u = caller(b);
        Monster m = ownMonster(u, num(b, "userMonsterId"));
        double price = m.growthWeight + m.currentExp;
        switch (m.level) {
            case 0: price *= 0.5; break;
            case 1: price *= 0.6; break;
            case 2: price *= 0.7; break;
            case 3: price *= 0.8; break;
            default: price *= m.level < 20 ? 1.2 : m.level < 30 ? 2 : 1;
        }
        u.starPowder += Math.round(price);
        monsters.remove(m.userMonsterId);
        Map<String, Object> r = one("user", userJson(u, true));
        r.put("deletedMonster", monsterJson(m));
        return r;
    }

    private Map<String, Object> shopItemList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ShopItem s : shopItems.values()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("itemId", s.itemId);
            m.put("itemName", s.name);
            m.put("itemMessage", s.message);
            m.put("effectType", s.effectType);
            m.put("effectAmount", s.effectAmount);
            m.put("priceStarPowder", s.pricePowder);
            m.put("priceStarCandy", s.priceCandy);
            m.put("registrationDate", s.registered);
            m.put("requireVersion", REQUIRE_VERSION);
            list.add(m);
        }
        return one("items", list);
    }

    private Map<String, Object> buyItem(Map<String, Object> b) {
        User u = caller(b);
        ShopItem s = shopItems.get(str(b, "itemId"));
        if (s == null) throw bad("No such item in the shop.");
        long amount = b.get("amount") == null ? 1 : num(b, "amount");
        if (amount < 1) throw bad("amount must be at least 1.");
        pay(u, str(b, "payingMethod"), s.pricePowder * amount, s.priceCandy * amount);
        UserItem ui = userItems.get(u.userId + "\n" + s.itemId);
        if (ui == null) {
            ui = new UserItem();
            ui.userItemId = nextUserItemId++;
            ui.userId = u.userId;
            ui.itemId = s.itemId;
            userItems.put(u.userId + "\n" + s.itemId, ui);
        }
        ui.amount += amount;
        ui.buyingDate = System.currentTimeMillis();
        Map<String, Object> r = one("user", userJson(u, true));
        r.put("boughtItem", userItemJson(ui));
        return r;
    }

    private void pay(User u, String payingMethod, long powder, long candy) {
        if ("STAR_POWDER".equals(payingMethod)) {
            if (u.starPowder < powder) throw new ApiError(413, "Not enough star powder.");
            u.starPowder -= powder;
        } else if ("STAR_CANDY".equals(payingMethod)) {
            if (u.starCandy < candy) throw new ApiError(413, "Not enough star candy.");
            u.starCandy -= candy;
        } else {
            throw bad("payingMethod must be STAR_POWDER or STAR_CANDY.");
        }
        u.updatedDate = System.currentTimeMillis();
    }

    // ---- monsters and items -----------------------------------------------------------------

    private Map<String, Object> monsterList(String userId) {
        User u = user(userId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Monster m : monsters.values()) if (m.userId.equals(u.userId)) list.add(monsterJson(m));
        Map<String, Object> r = one("user", userJson(u, false));
        r.put("userMonsters", list);
        return r;
    }

    private Map<String, Object> updateMonster(Map<String, Object> b) {
        User u = caller(b);
        Monster m = ownMonster(u, num(b, "userMonsterId"));
        if (str(b, "monsterName") != null) m.monsterName = str(b, "monsterName");
        if (str(b, "monsterMessage") != null) m.monsterMessage = str(b, "monsterMessage");
        return one("userMonster", monsterJson(m));
    }

    /**
     * Cost and cooldown follow UserMonster.getMonsterActionCost/RemainedTime; the cost is star
     * powder (+ spent, - gained). Exp: powdering growthWeight, feeding 2x, playing 1/2.
     */
    private Map<String, Object> action(Map<String, Object> b) {
        User u = caller(b);
        Monster m = monsters.get(num(b, "userMonsterId"));
        if (m == null) throw bad("No such monster.");
        if (m.level >= FINAL_LEVEL) throw bad("This monster is fully grown.");
        String action = str(b, "monsterAction");
        int gw = m.growthWeight, dw = m.difficultWeight;
        long cost, exp, limit;
        Long last;
        String lastUserId;
        if ("POWDERING".equals(action)) {
            cost = (gw / 2) / dw;
            exp = gw;
            last = m.lastPowderingDate;
            lastUserId = m.lastPowderingUserId;
            limit = (long) ((gw * 0.5) + 50) * 60;
        } else if ("FEEDING".equals(action)) {
            cost = (gw / 2) / dw * 2;
            exp = gw * 2;
            last = m.lastFeedingDate;
            lastUserId = m.lastFeedingUserId;
            limit = (long) ((gw * 0.5) + 50) * 60;
        } else if ("PLAYING".equals(action)) {
            cost = (gw / 4) / dw * -1;
            exp = gw / 2;
            last = m.lastPlayingDate;
            lastUserId = m.lastPlayingUserId;
            limit = (long) (gw * 0.5) * 60;
        } else {
            throw bad("monsterAction must be POWDERING, FEEDING or PLAYING.");
        }
        long now = System.currentTimeMillis();
        long remained = last == null ? 0 : Math.max(0, (limit - (now - last) / 1000) / dw);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (remained > 0) {
            User lastUser = find(lastUserId);
            r.put("status", false);
            r.put("remainedTime", remained);
            r.put("userMonster", monsterJson(m));
            r.put("lastPerformedUser", userJson(lastUser == null ? u : lastUser, lastUser == null || lastUser == u));
            r.put("actionCost", 0);
            return r;
        }
        if (cost > 0 && u.starPowder < cost) throw new ApiError(413, "Not enough star powder.");
        u.starPowder -= cost;
        u.updatedDate = now;
        if ("POWDERING".equals(action)) {
            m.lastPowderingDate = now;
            m.lastPowderingUserId = u.userId;
            m.powderingCount++;
        } else if ("FEEDING".equals(action)) {
            m.lastFeedingDate = now;
            m.lastFeedingUserId = u.userId;
            m.feedingCount++;
        } else {
            m.lastPlayingDate = now;
            m.lastPlayingUserId = u.userId;
            m.playingCount++;
        }
        Map<String, Object> actionUser = new LinkedHashMap<String, Object>();
        actionUser.put("userId", u.userId);
        actionUser.put("name", u.name);
        actionUser.put("profileImgUrl", u.profileImgUrl);
        actionUser.put("message", str(b, "message"));
        actionUser.put("registrationId", u.registrationId);
        actionUser.put("action", action);
        actionUser.put("date", now);
        m.actionUsers.add(actionUser);
        if (m.actionUsers.size() > ACTION_USERS_KEPT) m.actionUsers.remove(0);
        m.currentExp += exp;
        grow(m);
        r.put("status", true);
        r.put("remainedTime", 0);
        r.put("userMonster", monsterJson(m));
        r.put("lastPerformedUser", userJson(u, true));
        r.put("actionCost", cost);
        return r;
    }

    private static long expFor(int level) {
        return 50L * level;
    }

    private void grow(Monster m) {
        while (m.level < FINAL_LEVEL && m.currentExp >= m.nextLevelExp) {
            m.currentExp -= m.nextLevelExp;
            levelUp(m);
        }
    }

    private void levelUp(Monster m) {
        m.level++;
        if (m.level < FINAL_LEVEL) {
            m.nextLevelExp = expFor(m.level);
            return;
        }
        // Final form: rare (20..22) when rareChance beats a per-monster number in 0..99, the
        // variant by userMonsterId; both fixed per monster, so runs repeat.
        boolean rare = m.rareChance > (m.userMonsterId * 37) % 100;
        m.level = (rare ? 20 : 10) + (int) (m.userMonsterId % 3);
        m.currentExp = m.nextLevelExp;
        Collection c = collection(m.userId, m.monsterId);
        c.complete++;
        for (int i = 0; i < FINAL_FORMS.length; i++) if (FINAL_FORMS[i] == m.level) c.forms[i]++;
    }

    private Map<String, Object> itemList(String userId) {
        User u = user(userId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (UserItem ui : userItems.values()) if (ui.userId.equals(u.userId) && ui.amount > 0) list.add(userItemJson(ui));
        return one("items", list);
    }

    private Map<String, Object> applyItem(Map<String, Object> b) {
        User u = caller(b);
        Monster m = ownMonster(u, num(b, "userMonsterId"));
        UserItem ui = userItems.get(u.userId + "\n" + str(b, "itemId"));
        if (ui == null || ui.amount < 1) throw bad("You have no such item.");
        if (m.level >= FINAL_LEVEL) throw bad("This monster is fully grown.");
        ShopItem s = shopItems.get(ui.itemId);
        if ("GROWTH_ADD".equals(s.effectType)) {
            m.currentExp += s.effectAmount;
            grow(m);
        } else if ("GROWTH_JUMP".equals(s.effectType)) {
            for (long i = 0; i < s.effectAmount && m.level < FINAL_LEVEL; i++) levelUp(m);
            if (m.level < FINAL_LEVEL) m.currentExp = 0;
        } else if ("GROWTH_COMPLETE".equals(s.effectType)) {
            m.level = FINAL_LEVEL - 1;
            levelUp(m);
        } else if ("RARE_CHANCE_ADD".equals(s.effectType)) {
            m.rareChance = Math.min(100, m.rareChance + s.effectAmount);
        }
        ui.amount--;
        return one("userMonster", monsterJson(m));
    }

    // ---- collection -------------------------------------------------------------------------

    private Collection collection(String userId, String monsterId) {
        Collection c = collections.get(userId + "\n" + monsterId);
        if (c == null) {
            c = new Collection();
            c.userId = userId;
            c.monsterId = monsterId;
            collections.put(userId + "\n" + monsterId, c);
        }
        return c;
    }

    /** One entry per shop monster; vCollectedRank lists the owners of that monster, best first. */
    private Map<String, Object> collectionList(String userId) {
        User u = user(userId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ShopMonster s : shopMonsters.values()) {
            Collection c = collection(u.userId, s.monsterId);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("userId", u.userId);
            m.put("monsterId", s.monsterId);
            m.put("monsterName", s.name);
            m.put("buyingCount", c.buying);
            m.put("growthCompleteCount", c.complete);
            for (int i = 0; i < FINAL_FORMS.length; i++) m.put("level" + FINAL_FORMS[i] + "GrowthCount", c.forms[i]);
            m.put("requireVersion", REQUIRE_VERSION);
            m.put("vCollectedRank", json(rank(s.monsterId)));
            list.add(m);
        }
        return one("collections", list);
    }

    private List<Map<String, Object>> rank(String monsterId) {
        List<Collection> owners = new ArrayList<Collection>();
        for (Collection c : collections.values()) if (c.monsterId.equals(monsterId) && c.buying > 0) owners.add(c);
        Collections.sort(owners, new Comparator<Collection>() {
            public int compare(Collection a, Collection c) {
                if (a.collectCount() != c.collectCount()) return c.collectCount() - a.collectCount();
                if (a.complete != c.complete) return Long.compare(c.complete, a.complete);
                return Long.compare(c.buying, a.buying);
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Collection c : owners) {
            User u = find(c.userId);
            if (u != null) list.add(friendOf(u.userId, u.name, u.profileImgUrl, 0));
        }
        return list;
    }

    // ---- widgets ----------------------------------------------------------------------------

    private Map<String, Object> widgetRegister(Map<String, Object> b) {
        caller(b);
        Monster m = monsters.get(num(b, "userMonsterId"));
        if (m == null) throw bad("No such monster.");
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, m.userMonsterId);
        m.widgetUpdatedDate = System.currentTimeMillis();
        return one("ticket", ticket);
    }

    /** Returns the monsters behind the given tickets and a fresh ticket for each (the old one ends). */
    private Map<String, Object> widgetUpdate(Map<String, Object> b) {
        caller(b);
        List<Map<String, Object>> updated = new ArrayList<Map<String, Object>>();
        Map<String, Object> fresh = new LinkedHashMap<String, Object>();
        Object given = b.get("tickets");
        if (given instanceof List) {
            for (Object t : (List<?>) given) {
                Long id = tickets.remove(String.valueOf(t));
                Monster m = id == null ? null : monsters.get(id);
                if (m == null) continue;
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, id);
                m.widgetUpdatedDate = System.currentTimeMillis();
                updated.add(monsterJson(m));
                fresh.put(String.valueOf(id), ticket);
            }
        }
        Map<String, Object> r = one("updatedMonsters", updated);
        r.put("updatedTickets", fresh);
        return r;
    }

    // ---- payments and events ----------------------------------------------------------------

    private Map<String, Object> paymentCreate(Map<String, Object> b) {
        User u = caller(b);
        String sku = str(b, "productId");
        if (!candySkus.containsKey(sku)) throw bad("No such product: " + sku);
        Payment p = new Payment();
        p.userId = u.userId;
        p.productId = sku;
        String payload = UUID.randomUUID().toString();
        payments.put(payload, p);
        return one("payload", payload);
    }

    /**
     * The payload back if it was created for this user and SKU and the order id is one that the
     * billing stand-in holds as paid, else "" (the app then does not consume).
     */
    private Map<String, Object> paymentVerify(Map<String, Object> b) {
        User u = caller(b);
        String payload = str(b, "payload");
        Payment p = payload == null ? null : payments.get(payload);
        boolean ok = p != null && p.userId.equals(u.userId) && p.productId.equals(str(b, "productId"))
                && IabHelper.isPaid(str(b, "orderId"));
        if (ok) p.orderId = str(b, "orderId");
        return one("payload", ok ? payload : "");
    }

    private Map<String, Object> paymentComplete(Map<String, Object> b) {
        User u = caller(b);
        String payload = str(b, "payload");
        Payment p = payload == null ? null : payments.get(payload);
        if (p == null || !p.userId.equals(u.userId)) throw bad("Unknown payment.");
        if (p.orderId == null) throw bad("This payment was not verified.");
        if (p.completed) throw bad("This payment is already completed.");
        p.completed = true;
        p.orderId = str(b, "orderId");
        u.starCandy += candySkus.get(p.productId);
        u.updatedDate = System.currentTimeMillis();
        return one("user", userJson(u, true));
    }

    private Map<String, Object> paymentExchange(Map<String, Object> b) {
        User u = caller(b);
        long[] rate = powderSkus.get(str(b, "productId"));
        if (rate == null) throw bad("No such product: " + str(b, "productId"));
        if (u.starCandy < rate[0]) throw new ApiError(413, "Not enough star candy.");
        u.starCandy -= rate[0];
        u.starPowder += rate[1];
        u.updatedDate = System.currentTimeMillis();
        return one("user", userJson(u, true));
    }

    /** Once per user and eventCode (then 423). Slot events give one SLOT; the others star powder. */
    private Map<String, Object> fulfill(Map<String, Object> b) {
        User u = caller(b);
        String code = str(b, "eventCode");
        Integer type = code == null ? null : events.get(code.toLowerCase());
        if (type == null) throw bad("No such event: " + code);
        if (!u.events.add(code.toLowerCase())) throw new ApiError(423, "You already took this reward.");
        String rewardType;
        long amount;
        if (type == 0) {
            rewardType = "SLOT";
            amount = 1;
            u.slotAmount += 1;
        } else {
            rewardType = "STAR_POWDER";
            amount = code.toLowerCase().equals("event_roulette_day") ? 500 : type == 1 ? 3000 : 1000;
            u.starPowder += amount;
        }
        u.updatedDate = System.currentTimeMillis();
        Map<String, Object> r = one("user", userJson(u, true));
        r.put("rewardType", rewardType);
        r.put("rewardAmount", amount);
        return r;
    }

    // ---- boards -----------------------------------------------------------------------------

    /** Newest first, BOARD_PAGE a page; a page after lastBoardSeq holds the older posts. */
    private Map<String, Object> boardList(String country, String category, String lastBoardSeq) {
        long c = parse(country), cat = parse(category);
        long last = lastBoardSeq == null ? Long.MAX_VALUE : parse(lastBoardSeq);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = boards.size() - 1; i >= 0 && list.size() < BOARD_PAGE; i--) {
            Board bd = boards.get(i);
            if (bd.country == c && bd.category == cat && bd.boardSeq < last) list.add(boardJson(bd));
        }
        return one("boards", list);
    }

    private Map<String, Object> boardAdd(Map<String, Object> b) {
        User u = caller(b);
        Board bd = new Board();
        bd.boardSeq = nextBoardSeq++;
        bd.country = (int) (b.get("country") == null ? 0 : num(b, "country"));
        bd.category = (int) (b.get("category") == null ? 0 : num(b, "category"));
        bd.userSeq = u.userSeq;
        bd.name = u.name;
        bd.profileImgUrl = u.profileImgUrl;
        bd.subject = str(b, "subject");
        bd.content = str(b, "content");
        bd.registrationIds = u.registrationId;
        bd.written = System.currentTimeMillis();
        long userMonsterId = b.get("userMonsterId") == null ? 0 : num(b, "userMonsterId");
        if (userMonsterId > 0) {
            Monster m = monsters.get(userMonsterId);
            if (m == null) throw bad("No such monster.");
            bd.monsterId = m.monsterId;
            bd.monsterName = m.monsterName;
            bd.monsterMessage = m.monsterMessage;
            bd.monsterLevel = m.level;
        }
        boards.add(bd);
        return one("board", boardJson(bd));
    }

    private Map<String, Object> boardComment(Map<String, Object> b) {
        User u = caller(b);
        Board bd = board(num(b, "boardSeq"));
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("userSeq", u.userSeq);
        c.put("name", u.name);
        c.put("profileImgUrl", u.profileImgUrl);
        c.put("content", str(b, "content"));
        c.put("written_date", System.currentTimeMillis());
        bd.comments.add(c);
        if (u.registrationId != null && u.registrationId.length() > 0
                && (bd.registrationIds == null || !bd.registrationIds.contains(u.registrationId))) {
            bd.registrationIds = bd.registrationIds == null || bd.registrationIds.length() == 0
                    ? u.registrationId : bd.registrationIds + "," + u.registrationId;
        }
        return one("board", boardJson(bd));
    }

    private Board board(long boardSeq) {
        for (Board bd : boards) if (bd.boardSeq == boardSeq) return bd;
        throw bad("No such post.");
    }

    // ---- JSON shapes ------------------------------------------------------------------------

    /** self: the caller's own record, which the app stores, so it carries accessToken and udid. */
    private Map<String, Object> userJson(User u, boolean self) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userSeq", u.userSeq);
        m.put("userId", u.userId);
        m.put("authType", u.authType);
        m.put("name", u.name);
        m.put("message", u.message);
        m.put("email", u.email);
        m.put("profileImgUrl", u.profileImgUrl);
        m.put("starPowder", u.starPowder);
        m.put("starCandy", u.starCandy);
        m.put("monsterAmount", monsterCount(u));
        m.put("slotAmount", u.slotAmount);
        if (self) {
            m.put("udid", u.udid);
            m.put("accessToken", u.accessToken);
        }
        m.put("registrationId", u.registrationId);
        m.put("country", u.country);
        m.put("loggedDate", u.loggedDate);
        m.put("updatedDate", u.updatedDate);
        m.put("joinedDate", u.joinedDate);
        m.put("vFriends", json(u.friends));
        return m;
    }

    private Map<String, Object> monsterJson(Monster x) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userMonsterId", x.userMonsterId);
        m.put("userId", x.userId);
        m.put("monsterId", x.monsterId);
        m.put("monsterName", x.monsterName);
        m.put("monsterMessage", x.monsterMessage);
        m.put("growthWeight", x.growthWeight);
        m.put("difficultWeight", x.difficultWeight);
        m.put("level", x.level);
        m.put("nextLevelExp", x.nextLevelExp);
        m.put("currentExp", x.currentExp);
        m.put("rareChance", x.rareChance);
        m.put("requireVersion", x.requireVersion);
        m.put("powderingCount", x.powderingCount);
        m.put("feedingCount", x.feedingCount);
        m.put("lovingCount", x.lovingCount);
        m.put("playingCount", x.playingCount);
        m.put("lastPowderingDate", x.lastPowderingDate);
        m.put("lastFeedingDate", x.lastFeedingDate);
        m.put("lastPlayingDate", x.lastPlayingDate);
        m.put("lastPowderingUserId", x.lastPowderingUserId);
        m.put("lastFeedingUserId", x.lastFeedingUserId);
        m.put("lastPlayingUserId", x.lastPlayingUserId);
        m.put("buyingDate", x.buyingDate);
        m.put("widgetUpdatedDate", x.widgetUpdatedDate);
        m.put("vActionUsers", json(x.actionUsers));
        m.put("slotType", 0);
        // Unset dates and ids are left out (as the app's own toJson does): org.json readers
        // (UserMonster.getInstance) would take a JSON null for the text "null".
        m.values().removeAll(Collections.singleton(null));
        return m;
    }

    private Map<String, Object> userItemJson(UserItem ui) {
        ShopItem s = shopItems.get(ui.itemId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", ui.userId);
        m.put("userItemId", ui.userItemId);
        m.put("itemId", ui.itemId);
        m.put("itemName", s.name);
        m.put("itemMessage", s.message);
        m.put("buyingDate", ui.buyingDate);
        m.put("effectAmount", s.effectAmount);
        m.put("effectType", s.effectType);
        m.put("amount", ui.amount);
        m.put("requireVersion", REQUIRE_VERSION);
        return m;
    }

    private Map<String, Object> boardJson(Board bd) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("boardSeq", bd.boardSeq);
        m.put("country", bd.country);
        m.put("category", bd.category);
        m.put("userSeq", bd.userSeq);
        m.put("name", bd.name);
        m.put("profileImgUrl", bd.profileImgUrl);
        m.put("subject", bd.subject);
        m.put("content", bd.content);
        m.put("vComments", json(bd.comments));
        m.put("commentCount", bd.comments.size());
        m.put("registrationIds", bd.registrationIds);
        m.put("monsterId", bd.monsterId);
        m.put("monsterName", bd.monsterName);
        m.put("monsterMessage", bd.monsterMessage);
        m.put("monsterLevel", bd.monsterLevel);
        m.put("written_date", bd.written);
        return m;
    }

    /** A Friend; a known user's current name and picture win over what the request says. */
    private Map<String, Object> friendOf(String userId, String name, String profileImgUrl, int typeValue) {
        if (userId == null || userId.length() == 0) throw bad("friendId is required.");
        User known = find(userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", userId);
        m.put("name", known != null ? known.name : name);
        m.put("profileImgUrl", known != null ? known.profileImgUrl : profileImgUrl);
        m.put("typeValue", typeValue);
        return m;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void shopMonster(String id, String name, int powder, int candy, int growthWeight, long t) {
        ShopMonster s = new ShopMonster();
        s.monsterId = id;
        s.name = name;
        s.pricePowder = powder;
        s.priceCandy = candy;
        s.growthWeight = growthWeight;
        s.registered = t;
        shopMonsters.put(id, s);
    }

    private void shopItem(String id, String name, String message, String effectType, long effectAmount, long powder, long candy, long t) {
        ShopItem s = new ShopItem();
        s.itemId = id;
        s.name = name;
        s.message = message;
        s.effectType = effectType;
        s.effectAmount = effectAmount;
        s.pricePowder = powder;
        s.priceCandy = candy;
        s.registered = t;
        shopItems.put(id, s);
    }

    private String loc(String kr, String en, String jp, String cn) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("KR", kr);
        m.put("EN", en);
        m.put("JP", jp);
        m.put("CN", cn);
        return json(m);
    }

    private String json(Object o) {
        try {
            return mapper.writeValueAsString(o);
        } catch (Exception e) {
            throw bad(e.toString());
        }
    }

    private int monsterCount(User u) {
        int n = 0;
        for (Monster m : monsters.values()) if (m.userId.equals(u.userId)) n++;
        return n;
    }

    private int indexOfFriend(User u, String userId) {
        for (int i = 0; i < u.friends.size(); i++) if (u.friends.get(i).get("userId").equals(userId)) return i;
        return -1;
    }

    private User find(String userId) {
        for (User u : users) if (u.userId.equals(userId)) return u;
        return null;
    }

    private User user(String userId) {
        User u = find(userId);
        if (u == null) throw bad("Unknown user: " + userId);
        return u;
    }

    /** The sender of a POST: by userId, preferring the record whose accessToken matches. */
    private User caller(Map<String, Object> b) {
        String userId = str(b, "userId");
        User found = null;
        for (User u : users) {
            if (!u.userId.equals(userId)) continue;
            if (found == null || (u.accessToken != null && u.accessToken.equals(str(b, "accessToken")))) found = u;
        }
        if (found == null) throw bad("Unknown user: " + userId);
        return found;
    }

    private Monster ownMonster(User u, long userMonsterId) {
        Monster m = monsters.get(userMonsterId);
        if (m == null || !m.userId.equals(u.userId)) throw bad("You have no such monster.");
        return m;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    private static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static long num(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null) throw bad(key + " is required.");
        return parse(String.valueOf(v));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw bad("Not a number: " + s);
        }
    }

    private static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    private boolean is(String method, List<String> seg, String m, String pattern) {
        String[] p = pattern.split("/");
        if (!method.equals(m) || p.length != seg.size()) return false;
        List<String> a = new ArrayList<String>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) a.add(seg.get(i));
            else if (!p[i].equals(seg.get(i))) return false;
        }
        args = a;
        return true;
    }

    private static String join(List<String> seg) {
        StringBuilder sb = new StringBuilder();
        for (String s : seg) sb.append(sb.length() == 0 ? "" : "/").append(s);
        return sb.toString();
    }
}
