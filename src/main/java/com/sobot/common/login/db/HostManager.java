/*
 * Keeps at most one host record under the name "host" in the shared login store: insert overwrites
 * it, getHost parses it back and deleteAll removes it. Access goes through a singleton that is
 * created lazily.
 */
package com.sobot.common.login.db;

import com.sobot.common.login.model.HostModel;

/**
 * 保存的接口域名，只保存一条
 */
public class HostManager {

    private static final String NAME = "host";
    private static HostManager instance;

    private HostManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized HostManager getInstance() {
        if (instance == null) {
            instance = new HostManager();
        }
        return instance;
    }

    /**
     * 没有保存时返回 null
     */
    public HostModel getHost() {
        return SobotLoginStore.read(NAME, HostModel.class);
    }

    /**
     * 保存，替换原有的一条
     */
    public void insert(HostModel model) {
        SobotLoginStore.write(NAME, model);
    }

    public void deleteAll() {
        SobotLoginStore.delete(NAME);
    }
}
