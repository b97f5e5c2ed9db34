// Stand-in for Umeng push's PushAgent (no registry serves the Umeng SDK): a local push agent with a registration
// id made once per process, aliases by type, enable/disable and a no-disturb window. There is no push server,
// so every callback answers success at once on the calling thread.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final String registrationId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Set<String>> aliases = new HashMap<String, Set<String>>();
    private final TagManager tagManager = new TagManager();
    private boolean enabled = true;
    private int[] noDisturbMode = new int[4];

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public synchronized void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        aliasesOf(aliasType).add(alias);
        callback.onMessage(true, "");
    }

    /** Makes this alias the only one of its type. */
    public synchronized void addExclusiveAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        aliasesOf(aliasType).clear();
        addAlias(alias, aliasType, callback);
    }

    public synchronized void removeAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        aliasesOf(aliasType).remove(alias);
        callback.onMessage(true, "");
    }

    public synchronized void enable(IUmengCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void disable(IUmengCallback callback) {
        enabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** No notification would be shown from startHour:startMinute to endHour:endMinute; all zero turns it off. */
    public synchronized void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    private Set<String> aliasesOf(String aliasType) {
        Set<String> set = aliases.get(aliasType);
        if (set == null) {
            set = new LinkedHashSet<String>();
            aliases.put(aliasType, set);
        }
        return set;
    }
}
