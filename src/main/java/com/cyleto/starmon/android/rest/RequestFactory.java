/*
 * Builds ready-to-run REST calls for the game server. Each static method packs its arguments into
 * a command object, or an empty Object body for reads, and wraps it in a RequestTask together with
 * the caller's ResponseHandler, an endpoint URL and the class the reply is parsed into. The
 * endpoint URLs are assembled once, when the class initializes, from Config.API_HOST, a "/v1"
 * prefix and the path segments of MethodPath. A few of these URLs keep %s or %d placeholders that
 * a method fills on each call. Read methods switch their task to HTTP GET, and the rest keep
 * RequestTask's own default method. Nothing is sent here: the returned task is handed on, for
 * example to RequestQueue.execute.
 */
package com.cyleto.starmon.android.rest;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.shop.play.PaymentItem;
import com.cyleto.starmon.android.app.shop.play.util.Purchase;
import com.cyleto.starmon.android.constant.Config;
import com.cyleto.starmon.android.model.Board;
import com.cyleto.starmon.android.model.Item;
import com.cyleto.starmon.android.model.Monster;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserItem;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.command.BaseCommand;
import com.cyleto.starmon.android.model.command.BoardCommentWriteCommand;
import com.cyleto.starmon.android.model.command.BoardWriteCommand;
import com.cyleto.starmon.android.model.command.EventFulfillCommand;
import com.cyleto.starmon.android.model.command.FriendAddRemoveCommand;
import com.cyleto.starmon.android.model.command.MonsterActionCommand;
import com.cyleto.starmon.android.model.command.PaymentCompleteCommand;
import com.cyleto.starmon.android.model.command.PaymentCreateCommand;
import com.cyleto.starmon.android.model.command.PaymentVerifyCommand;
import com.cyleto.starmon.android.model.command.ShopBuyItemCommand;
import com.cyleto.starmon.android.model.command.ShopBuyMonsterCommand;
import com.cyleto.starmon.android.model.command.ShopSellMonsterCommand;
import com.cyleto.starmon.android.model.command.UserItemUseCommand;
import com.cyleto.starmon.android.model.command.UserMonsterUpdateCommand;
import com.cyleto.starmon.android.model.command.UserRegisterCommand;
import com.cyleto.starmon.android.model.command.UserUpdateCommand;
import com.cyleto.starmon.android.model.command.WidgetRegisterCommand;
import com.cyleto.starmon.android.model.command.WidgetUpdateCommand;
import com.cyleto.starmon.android.model.common.Country;
import com.cyleto.starmon.android.model.common.EventType;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.model.common.PayingMethod;
import com.cyleto.starmon.android.model.response.BoardResponse;
import com.cyleto.starmon.android.model.response.BoardsResponse;
import com.cyleto.starmon.android.model.response.DeveloperPayloadResponse;
import com.cyleto.starmon.android.model.response.EventFulfillResponse;
import com.cyleto.starmon.android.model.response.FriendAddResponse;
import com.cyleto.starmon.android.model.response.FriendRecommendResponse;
import com.cyleto.starmon.android.model.response.FriendRemoveResponse;
import com.cyleto.starmon.android.model.response.MonsterActionResponse;
import com.cyleto.starmon.android.model.response.MonsterCollectionListResponse;
import com.cyleto.starmon.android.model.response.ShopItemBuyResponse;
import com.cyleto.starmon.android.model.response.ShopItemListResponse;
import com.cyleto.starmon.android.model.response.ShopMonsterBuyResponse;
import com.cyleto.starmon.android.model.response.ShopMonsterListResponse;
import com.cyleto.starmon.android.model.response.ShopMonsterSellResponse;
import com.cyleto.starmon.android.model.response.UserItemListResponse;
import com.cyleto.starmon.android.model.response.UserMonsterListResponse;
import com.cyleto.starmon.android.model.response.UserMonsterUpdateResponse;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.model.response.WidgetRegisterResponse;
import com.cyleto.starmon.android.model.response.WidgetUpdateResponse;

import java.util.List;

import org.springframework.http.HttpMethod;

public class RequestFactory {

    /**
     * Path segments joined in the static block below. Each starts with a slash, so plain
     * concatenation gives well-formed paths such as /v1/shop/monsters/buy. PETS and PET differ by
     * one letter and lead to different endpoints: the shop URLs use /monsters, and the per-user
     * monster calls use /monster.
     */
    private static class MethodPath {
        public static final String V1 = "/v1";
        public static final String USER = "/user";
        public static final String SHOP = "/shop";
        public static final String PETS = "/monsters";
        public static final String PET = "/monster";
        public static final String ITEM = "/item";
        public static final String ITEMS = "/items";
        public static final String WIDGET = "/widget";
        public static final String FRIEND = "/friend";
        public static final String COLLECTION = "/collection";
        public static final String PAYMENT = "/payment";
        public static final String EVENT = "/event";
        public static final String BOARD = "/board";

        public static final String LIST = "/list";

        public static final String REGISTER = "/register";
        public static final String UPDATE = "/update";
        public static final String EXCHANGE = "/exchange";
        public static final String BUY = "/buy";
        public static final String SELL = "/sell";
        public static final String REMOVE = "/remove";
        public static final String APPLY = "/apply";
        public static final String ACTION = "/action";
        public static final String ADD = "/add";
        public static final String RECOMMEND = "/recommend";
        public static final String CREATE = "/create";
        public static final String VERIFY = "/verify";
        public static final String COMPLETE = "/complete";
        public static final String COMMENT = "/comment";
        public static final String FULFILL = "/fulfill";
        public static final String GET = "/get";
        public static final String SEARCH = "/search";
        /**
         * EXTRA is not used in the static block; monstersAll passes it to monsters as the optional
         * URL suffix.
         */
        public static final String EXTRA = "/extra";
    }

    /**
     * Endpoint URLs, each assigned exactly once in the static initializer below. Config.API_HOST
     * is read a single time when this class initializes, and every URL is fixed from then on.
     */
    private static final String API_HOST;
    private static final String API_USER_REGISTER;
    private static final String API_USER_UPDATE;
    private static final String API_SHOP_PETS_BUY;
    private static final String API_SHOP_PETS_SELL;
    private static final String API_SHOP_ITEMS_BUY;
    private static final String API_PET;
    private static final String API_PET_UPDATE;
    private static final String API_PET_ACTION;
    private static final String API_COLLECTION;
    private static final String API_ITEM;
    private static final String API_ITEM_APPLY;
    private static final String API_WIDGET_REGISTER;
    private static final String API_WIDGET_UPDATE;
    private static final String API_FRIEND_ADD;
    private static final String API_FRIEND_REMOVE;
    private static final String API_FRIEND_SEARCH;
    private static final String API_FRIEND_RECOMMEND;
    private static final String API_PAYMENT_CREATE;
    private static final String API_PAYMENT_VERIFY;
    private static final String API_PAYMENT_COMPLETE;
    private static final String API_PAYMENT_EXCHANGE;
    private static final String API_EVENT_FULFILL;
    private static final String API_BOARDS;
    private static final String API_BOARDS_PAGING;
    private static final String API_BOARD_ADD;
    private static final String API_BOARD_ADD_COMMENT;
    private static final String API_BOARD_GET;

    static {
        // This must come first because every following line reads API_HOST.
        API_HOST = Config.API_HOST;
        // Each format string has one %s per argument, so the arguments are simply concatenated,
        // for example host + /v1 + /user + /register.
        API_USER_REGISTER = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.USER, MethodPath.REGISTER);
        API_USER_UPDATE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.USER, MethodPath.UPDATE);
        API_SHOP_PETS_BUY = String.format("%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.SHOP, MethodPath.PETS, MethodPath.BUY);
        API_SHOP_PETS_SELL = String.format("%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.SHOP, MethodPath.PETS, MethodPath.SELL);
        API_SHOP_ITEMS_BUY = String.format("%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.SHOP, MethodPath.ITEMS, MethodPath.BUY);
        API_PET = String.format("%s%s%s", API_HOST, MethodPath.V1, MethodPath.PET);
        API_PET_UPDATE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.PET, MethodPath.UPDATE);
        API_PET_ACTION = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.PET, MethodPath.ACTION);
        API_COLLECTION = String.format("%s%s%s", API_HOST, MethodPath.V1, MethodPath.COLLECTION);
        API_ITEM = String.format("%s%s%s", API_HOST, MethodPath.V1, MethodPath.ITEM);
        API_ITEM_APPLY = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.ITEM, MethodPath.APPLY);
        API_WIDGET_REGISTER = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.WIDGET, MethodPath.REGISTER);
        API_WIDGET_UPDATE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.WIDGET, MethodPath.UPDATE);
        API_FRIEND_ADD = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.FRIEND, MethodPath.ADD);
        API_FRIEND_REMOVE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.FRIEND, MethodPath.REMOVE);
        API_FRIEND_SEARCH = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.FRIEND, MethodPath.SEARCH);
        // The "/%s" argument is inserted literally, so the stored URL keeps a %s placeholder,
        // host/v1/friend/%s/recommend, which friendRecommend fills later with a user id.
        API_FRIEND_RECOMMEND = String.format("%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.FRIEND, "/%s", MethodPath.RECOMMEND);
        API_PAYMENT_CREATE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.PAYMENT, MethodPath.CREATE);
        API_PAYMENT_VERIFY = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.PAYMENT, MethodPath.VERIFY);
        API_PAYMENT_COMPLETE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.PAYMENT, MethodPath.COMPLETE);
        API_PAYMENT_EXCHANGE = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.PAYMENT, MethodPath.EXCHANGE);
        API_EVENT_FULFILL = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.EVENT, MethodPath.FULFILL);
        // Two literal %d placeholders remain, host/v1/board/list/%d/%d, and boards fills them with
        // the country value and the category. Both values must be integral types, or String.format
        // throws IllegalFormatConversionException.
        API_BOARDS = String.format("%s%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.BOARD, MethodPath.LIST, "/%d", "/%d");
        // Same template as API_BOARDS, with a third %d that takes the value boards receives as
        // last.
        API_BOARDS_PAGING = String.format("%s%s%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.BOARD, MethodPath.LIST, "/%d", "/%d", "/%d");
        API_BOARD_ADD = String.format("%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.BOARD, MethodPath.ADD);
        API_BOARD_ADD_COMMENT = String.format("%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.BOARD, MethodPath.ADD, MethodPath.COMMENT);
        // Leaves one %d for the board sequence number, which boardGet fills.
        API_BOARD_GET = String.format("%s%s%s%s%s", API_HOST, MethodPath.V1, MethodPath.BOARD, MethodPath.GET, "/%d");
    }

    /**
     * 친구 추가
     * @param handler
     * @param user
     * @return
     */
    public static RequestTask<FriendAddRemoveCommand, FriendAddResponse> addFriend(ResponseHandler<FriendAddResponse> handler, User user) {
        // The friend's id, name and profile image URL are copied into the command at call time.
        // removeFriend builds the same command type for the remove endpoint.
        FriendAddRemoveCommand command = new FriendAddRemoveCommand(user.getUserId(), user.getName(), user.getProfileImgUrl());
        return new RequestTask<FriendAddRemoveCommand, FriendAddResponse>(handler, API_FRIEND_ADD, command, FriendAddResponse.class);
    }

    /**
     * Writes a board post. The country is not a parameter: it is looked up from the application's
     * current locale through Country.findByName, and only its value is sent.
     */
    public static RequestTask<BoardWriteCommand, BoardResponse> boardAdd(ResponseHandler<BoardResponse> handler, int category, String subject, String content) {
        Country country = Country.findByName(StarMonApplication.getStarMonApplication().getLocale());
        BoardWriteCommand command = new BoardWriteCommand();
        command.setCategory(category);
        command.setSubject(subject);
        command.setContent(content);
        command.setCountry(country.getValue());
        return new RequestTask<BoardWriteCommand, BoardResponse>(handler, API_BOARD_ADD, command, BoardResponse.class);
    }

    /**
     * As the overload above, and attaches a user monster id.
     */
    public static RequestTask<BoardWriteCommand, BoardResponse> boardAdd(ResponseHandler<BoardResponse> handler, int category, String subject, String content, long userMonsterId) {
        BoardWriteCommand command = new BoardWriteCommand();
        command.setCategory(category);
        command.setSubject(subject);
        command.setContent(content);
        // Same locale-derived country lookup as the first overload, done inline.
        command.setCountry(Country.findByName(StarMonApplication.getStarMonApplication().getLocale()).getValue());
        // This is the only field the first overload does not set. Both overloads post to
        // API_BOARD_ADD.
        command.setUserMonsterId(userMonsterId);
        return new RequestTask<BoardWriteCommand, BoardResponse>(handler, API_BOARD_ADD, command, BoardResponse.class);
    }

    /**
     * A comment is addressed only by the parent board's sequence number; nothing else from the
     * Board is sent.
     */
    public static RequestTask<BoardCommentWriteCommand, BoardResponse> boardAddComment(ResponseHandler<BoardResponse> handler, Board board, String content) {
        BoardCommentWriteCommand command = new BoardCommentWriteCommand();
        command.setBoardSeq(board.getBoardSeq());
        command.setContent(content);
        return new RequestTask<BoardCommentWriteCommand, BoardResponse>(handler, API_BOARD_ADD_COMMENT, command, BoardResponse.class);
    }

    /**
     * Fetches one board entry by its sequence number. A boardSeq of 42 gives host/v1/board/get/42,
     * with an empty Object as the body and the method switched to GET.
     */
    public static RequestTask boardGet(ResponseHandler<BoardResponse> handler, long boardSeq) {
        RequestTask task = new RequestTask<Object, BoardResponse>(handler, String.format(API_BOARD_GET, boardSeq), new Object(), BoardResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * Lists the board posts of one category for the locale's country. With a country value of 1
     * and category 3, the URL becomes host/v1/board/list/1/3.
     */
    public static RequestTask boards(ResponseHandler<BoardsResponse> handler, int category) {
        Country country = Country.findByName(StarMonApplication.getStarMonApplication().getLocale());
        RequestTask task = new RequestTask<Object, BoardsResponse>(handler, String.format(API_BOARDS, country.getValue(), category), new Object(), BoardsResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * Paged form of the list: last fills the third %d. For example, country 1, category 3 and last
     * 120 give host/v1/board/list/1/3/120.
     */
    public static RequestTask boards(ResponseHandler<BoardsResponse> handler, int category, long last) {
        Country country = Country.findByName(StarMonApplication.getStarMonApplication().getLocale());
        RequestTask task = new RequestTask<Object, BoardsResponse>(handler, String.format(API_BOARDS_PAGING, country.getValue(), category, last), new Object(), BoardsResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * Fetches the given user's monster collection from host/v1/collection/{userId}. The "%s%s"
     * format only concatenates, so the user id goes into the path unchanged.
     */
    public static RequestTask<Object, MonsterCollectionListResponse> collection(ResponseHandler<MonsterCollectionListResponse> handler, User user) {
        RequestTask task = new RequestTask<Object, MonsterCollectionListResponse>(handler, String.format("%s%s", API_COLLECTION, "/" + user.getUserId()), new Object(), MonsterCollectionListResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * String-id form of the overload above; both build the same URL.
     */
    public static RequestTask<Object, MonsterCollectionListResponse> collection(ResponseHandler<MonsterCollectionListResponse> handler, String userId) {
        RequestTask task = new RequestTask<Object, MonsterCollectionListResponse>(handler, String.format("%s%s", API_COLLECTION, "/" + userId), new Object(), MonsterCollectionListResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * Only the event type's value() is sent, as the eventCode.
     */
    public static RequestTask<EventFulfillCommand, EventFulfillResponse> eventFulFill(ResponseHandler<EventFulfillResponse> handler, EventType eventType) {
        EventFulfillCommand command = new EventFulfillCommand();
        command.setEventCode(eventType.value());
        return new RequestTask<EventFulfillCommand, EventFulfillResponse>(handler, API_EVENT_FULFILL, command, EventFulfillResponse.class);
    }

    public static RequestTask<Object, FriendRecommendResponse> friendRecommend(ResponseHandler<FriendRecommendResponse> handler, User user) {
        // Fills the %s in API_FRIEND_RECOMMEND with the user id and fetches with GET. An id of
        // "u1" gives host/v1/friend/u1/recommend.
        RequestTask task = new RequestTask<Object, FriendRecommendResponse>(handler, String.format(API_FRIEND_RECOMMEND, user.getUserId()), new Object(), FriendRecommendResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    public static RequestTask itemUse(ResponseHandler<UserMonsterUpdateResponse> handler, UserMonster userMonster, UserItem userItem) {
        // Applies an item to a monster by sending the monster's userMonsterId and the item's
        // itemId to item/apply. The reply is parsed as UserMonsterUpdateResponse, the same type
        // monsterUpdate returns.
        UserItemUseCommand command = new UserItemUseCommand(userMonster.getUserMonsterId(), userItem.getItemId());
        return new RequestTask<UserItemUseCommand, UserMonsterUpdateResponse>(handler, API_ITEM_APPLY, command, UserMonsterUpdateResponse.class);
    }

    public static RequestTask items(ResponseHandler<UserItemListResponse> handler) {
        // Unlike the other user-scoped reads, this one takes the user from
        // StarMonApplication.getCurrentUser() rather than from a parameter. A current user must
        // therefore exist, or the getUserId call below throws. The URL is host/v1/item/{userId}.
        User user = StarMonApplication.getCurrentUser();
        RequestTask task = new RequestTask<Object, UserItemListResponse>(handler, String.format("%s%s", API_ITEM, "/" + user.getUserId()), new Object(), UserItemListResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    public static RequestTask<UserRegisterCommand, UserResponse> login(ResponseHandler<UserResponse> handler, User user) {
        // Login is the same request as userRegister: same command, same endpoint and same response
        // type.
        return userRegister(handler, user);
    }

    public static RequestTask monsterAction(ResponseHandler<MonsterActionResponse> handler, User user, UserMonster userMonster, MonsterAction monsterAction, String message) {
        // The command's userId is read from userMonster, while registrationId is read from the
        // user argument. The monster id, the action and the message are passed through as given.
        MonsterActionCommand command = new MonsterActionCommand(userMonster.getUserId(), user.getRegistrationId(), userMonster.getUserMonsterId(), monsterAction, message);
        return new RequestTask<MonsterActionCommand, MonsterActionResponse>(handler, API_PET_ACTION, command, MonsterActionResponse.class);
    }

    /**
     * 몬스터 이름, 몬스터 인사말 업데이트
     * @param handler
     * @param userMonster
     * @return
     */
    public static RequestTask monsterUpdate(ResponseHandler<UserMonsterUpdateResponse> handler, UserMonster userMonster) {
        // The monster's name and message are both sent exactly as the object currently holds them,
        // including a field that was not edited.
        UserMonsterUpdateCommand command = new UserMonsterUpdateCommand(userMonster.getMonsterName(), userMonster.getMonsterMessage(), userMonster.getUserMonsterId());
        return new RequestTask<UserMonsterUpdateCommand, UserMonsterUpdateResponse>(handler, API_PET_UPDATE, command, UserMonsterUpdateResponse.class);
    }

    public static RequestTask<Object, UserMonsterListResponse> monsters(ResponseHandler<UserMonsterListResponse> handler, String api, User user) {
        // Delegates with the user's id; the String overload below builds the URL.
        return monsters(handler, api, user.getUserId());
    }

    /**
     * Shared builder for the monster list reads. The URL is API_PET, then "/" + userId, then api
     * if it is non-null; a null api adds nothing. For example, userId "abc" with api "/extra"
     * gives host/v1/monster/abc/extra, and with null it gives host/v1/monster/abc.
     */
    public static RequestTask<Object, UserMonsterListResponse> monsters(ResponseHandler<UserMonsterListResponse> handler, String api, String userId) {
        RequestTask task = new RequestTask<Object, UserMonsterListResponse>(handler, String.format("%s%s%s", API_PET, "/" + userId, api == null ? "" : api), new Object(), UserMonsterListResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * 몬스터 목록 (extra 경로)
     * @param handler
     * @param user
     * @return
     */
    public static RequestTask<Object, UserMonsterListResponse> monstersAll(ResponseHandler<UserMonsterListResponse> handler, User user) {
        // Passes EXTRA as the suffix, so the request goes to host/v1/monster/{userId}/extra.
        return monsters(handler, MethodPath.EXTRA, user.getUserId());
    }

    public static RequestTask<Object, UserMonsterListResponse> monstersAll(ResponseHandler<UserMonsterListResponse> handler, String userId) {
        return monsters(handler, MethodPath.EXTRA, userId);
    }

    /**
     * 몬스터 목록
     * @param handler
     * @param user
     * @return
     */
    public static RequestTask<Object, UserMonsterListResponse> monstersOnly(ResponseHandler<UserMonsterListResponse> handler, User user) {
        return monstersOnly(handler, user.getUserId());
    }

    public static RequestTask<Object, UserMonsterListResponse> monstersOnly(ResponseHandler<UserMonsterListResponse> handler, String userId) {
        // A null api makes monsters add no suffix, which gives the plain host/v1/monster/{userId}
        // list.
        return monsters(handler, null, userId);
    }

    /**
     * 인앱 구매 완료 요청
     * @param handler
     * @param purchase
     * @return
     */
    public static RequestTask<PaymentCompleteCommand, UserResponse> payloadComplete(ResponseHandler<UserResponse> handler, Purchase purchase) {
        // Sends the purchase's developer payload and order id. The reply is a UserResponse, not a
        // DeveloperPayloadResponse like the create and verify calls.
        PaymentCompleteCommand command = new PaymentCompleteCommand(purchase.getDeveloperPayload(), purchase.getOrderId());
        return new RequestTask<PaymentCompleteCommand, UserResponse>(handler, API_PAYMENT_COMPLETE, command, UserResponse.class);
    }

    /**
     * 인앱 구매 생성 요청
     * @param handler
     * @param paymentItem
     * @return
     */
    public static RequestTask<PaymentCreateCommand, DeveloperPayloadResponse> payloadCreate(ResponseHandler<DeveloperPayloadResponse> handler, PaymentItem paymentItem) {
        // Only the payment item's value() is sent. powderExchange builds the same command type for
        // a different endpoint.
        PaymentCreateCommand command = new PaymentCreateCommand(paymentItem.value());
        return new RequestTask<PaymentCreateCommand, DeveloperPayloadResponse>(handler, API_PAYMENT_CREATE, command, DeveloperPayloadResponse.class);
    }

    /**
     * 인앱 구매 검증 요청
     * @param handler
     * @param purchase
     * @return
     */
    public static RequestTask<PaymentVerifyCommand, DeveloperPayloadResponse> payloadVerify(ResponseHandler<DeveloperPayloadResponse> handler, Purchase purchase) {
        // The payload and order id go in through the constructor. The sku and the purchase token
        // are then set as productId and purchaseToken.
        PaymentVerifyCommand command = new PaymentVerifyCommand(purchase.getDeveloperPayload(), purchase.getOrderId());
        command.setProductId(purchase.getSku());
        command.setPurchaseToken(purchase.getToken());
        return new RequestTask<PaymentVerifyCommand, DeveloperPayloadResponse>(handler, API_PAYMENT_VERIFY, command, DeveloperPayloadResponse.class);
    }

    /**
     * 파우더 교환
     * @param handler
     * @param paymentItem
     * @return
     */
    public static RequestTask<PaymentCreateCommand, UserResponse> powderExchange(ResponseHandler<UserResponse> handler, PaymentItem paymentItem) {
        // Same command as payloadCreate, but posted to payment/exchange and answered with a
        // UserResponse.
        PaymentCreateCommand command = new PaymentCreateCommand(paymentItem.value());
        return new RequestTask<PaymentCreateCommand, UserResponse>(handler, API_PAYMENT_EXCHANGE, command, UserResponse.class);
    }

    /**
     * 친구 삭제
     * @param handler
     * @param friend
     * @return
     */
    public static RequestTask<FriendAddRemoveCommand, FriendRemoveResponse> removeFriend(ResponseHandler<FriendRemoveResponse> handler, User friend) {
        // Same command fields as addFriend; only the endpoint and the response type differ.
        FriendAddRemoveCommand command = new FriendAddRemoveCommand(friend.getUserId(), friend.getName(), friend.getProfileImgUrl());
        return new RequestTask<FriendAddRemoveCommand, FriendRemoveResponse>(handler, API_FRIEND_REMOVE, command, FriendRemoveResponse.class);
    }

    /**
     * 친구 찾기
     * @param handler
     * @param friendId
     * @return
     */
    public static RequestTask<BaseCommand, UserResponse> searchFriend(ResponseHandler<UserResponse> handler, long friendId) {
        BaseCommand command = new BaseCommand();
        // The body is an empty BaseCommand, and the friend id travels in the path: an id of 7
        // gives host/v1/friend/search/7. There is no setHttpMethod call, so RequestTask's default
        // method applies.
        return new RequestTask<BaseCommand, UserResponse>(handler, API_FRIEND_SEARCH + "/" + friendId, command, UserResponse.class);
    }

    /**
     * 아이템 목록 요청
     * @param handler
     * @return
     */
    public static RequestTask shopItems(ResponseHandler<ShopItemListResponse> handler) {
        // Uses the same URL as shopItemsBuy. The two requests are told apart only by this GET,
        // while the buy request keeps RequestTask's default method.
        RequestTask task = new RequestTask<Object, ShopItemListResponse>(handler, API_SHOP_ITEMS_BUY, new Object(), ShopItemListResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * 아이템 구입
     * @param handler
     * @param payingMethod
     * @param item
     * @return
     */
    public static RequestTask shopItemsBuy(ResponseHandler<ShopItemBuyResponse> handler, PayingMethod payingMethod, Item item) {
        // Sends the item id and the paying method to shop/items/buy.
        ShopBuyItemCommand command = new ShopBuyItemCommand(item.getItemId(), payingMethod);
        return new RequestTask<ShopBuyItemCommand, ShopItemBuyResponse>(handler, API_SHOP_ITEMS_BUY, command, ShopItemBuyResponse.class);
    }

    /**
     * 몬스터 목록 요청
     * @param handler
     * @return
     */
    public static RequestTask<Object, ShopMonsterListResponse> shopMonsters(ResponseHandler<ShopMonsterListResponse> handler) {
        // Same pattern as shopItems: a GET on the buy URL fetches the monster list, while
        // shopMonstersBuy reuses the URL with the default method.
        RequestTask task = new RequestTask<Object, ShopMonsterListResponse>(handler, API_SHOP_PETS_BUY, new Object(), ShopMonsterListResponse.class);
        task.setHttpMethod(HttpMethod.GET);
        return task;
    }

    /**
     * 몬스터 구입
     * @param handler
     * @param payingMethod
     * @param monster
     * @return
     */
    public static RequestTask<ShopBuyMonsterCommand, ShopMonsterBuyResponse> shopMonstersBuy(ResponseHandler<ShopMonsterBuyResponse> handler, PayingMethod payingMethod, Monster monster) {
        // Sends the catalogue id from monster.getMonsterId(), not a userMonsterId, together with
        // the paying method.
        ShopBuyMonsterCommand command = new ShopBuyMonsterCommand(monster.getMonsterId(), payingMethod);
        return new RequestTask<ShopBuyMonsterCommand, ShopMonsterBuyResponse>(handler, API_SHOP_PETS_BUY, command, ShopMonsterBuyResponse.class);
    }

    /**
     * 몬스터 판매
     * @param handler
     * @param userMonster
     * @return
     */
    public static RequestTask shopMonstersSell(ResponseHandler<ShopMonsterSellResponse> handler, UserMonster userMonster) {
        // A sale is keyed by the owned monster's userMonsterId.
        ShopSellMonsterCommand command = new ShopSellMonsterCommand(userMonster.getUserMonsterId());
        return new RequestTask<ShopSellMonsterCommand, ShopMonsterSellResponse>(handler, API_SHOP_PETS_SELL, command, ShopMonsterSellResponse.class);
    }

    /**
     * 회원 등록
     * @param handler
     * @param user
     * @return
     */
    public static RequestTask<UserRegisterCommand, UserResponse> userRegister(ResponseHandler<UserResponse> handler, User user) {
        // The user id, access token and udid go in through the constructor. Name, email, profile
        // image URL, country, registration id and auth type are then copied with setters as they
        // are, null values included.
        UserRegisterCommand command = new UserRegisterCommand(user.getUserId(), user.getAccessToken(), user.getUdid());
        command.setName(user.getName());
        command.setEmail(user.getEmail());
        command.setProfileImgUrl(user.getProfileImgUrl());
        command.setCountry(user.getCountry());
        command.setRegistrationId(user.getRegistrationId());
        command.setAuthType(user.getAuthType());
        return new RequestTask<UserRegisterCommand, UserResponse>(handler, API_USER_REGISTER, command, UserResponse.class);
    }

    /**
     * 사용자 정보 업데이트
     * @param handler
     * @param user
     * @return
     */
    public static RequestTask userUpdate(ResponseHandler<UserResponse> handler, User user) {
        // Only the name, profile image URL and message are sent; the command carries no user id.
        UserUpdateCommand command = new UserUpdateCommand(user.getName(), user.getProfileImgUrl(), user.getMessage());
        return new RequestTask<UserUpdateCommand, UserResponse>(handler, API_USER_UPDATE, command, UserResponse.class);
    }

    /**
     * 위젯 등록
     * @param handler
     * @param userMonster
     * @return
     */
    public static RequestTask widgetRegister(ResponseHandler<WidgetRegisterResponse> handler, UserMonster userMonster) {
        // Registers a widget for one monster, identified by its userMonsterId.
        WidgetRegisterCommand command = new WidgetRegisterCommand(userMonster.getUserMonsterId());
        return new RequestTask<WidgetRegisterCommand, WidgetRegisterResponse>(handler, API_WIDGET_REGISTER, command, WidgetRegisterResponse.class);
    }

    /**
     * 위젯 업데이트
     * @param handler
     * @param ticketList
     * @return
     */
    public static RequestTask widgetUpdate(ResponseHandler<WidgetUpdateResponse> handler, List<String> ticketList) {
        // The ticket list is handed to the command unchanged; an empty or null list is not checked
        // here.
        WidgetUpdateCommand command = new WidgetUpdateCommand(ticketList);
        return new RequestTask<WidgetUpdateCommand, WidgetUpdateResponse>(handler, API_WIDGET_UPDATE, command, WidgetUpdateResponse.class);
    }
}
