/*
 * Process-wide cache of User objects keyed by a long code, reached through a lazily created
 * singleton. Once it holds ten entries, the next put clears the map before adding, so it never
 * holds more than ten.
 */
package com.cyleto.starmon.android.app.friends;

import com.cyleto.starmon.android.model.User;

import java.util.HashMap;

public class FriendCache {
    
    private static FriendCache instance;
    private HashMap<Long, User> userMap = new HashMap<Long, User>();
    
    private FriendCache() {}
    
    public static FriendCache getInstance() {
        if (instance == null) {
            synchronized (FriendCache.class) {
                if (instance == null) {
                    instance = new FriendCache();
                }
            }
        }
        return instance;
    }
    
    public User get(long code) {
        return userMap.get(code);
    }
    
    public boolean hasUser(long code) {
        return userMap.containsKey(code);
    }
    
    public void put(long code, User user) {
        // Example: with ten codes stored, putting an eleventh, or putting one of the ten again,
        // empties the map and leaves only the new entry.
        if(userMap.size() >= 10) {
            userMap.clear();
        }
        userMap.put(code, user);
    }
}
