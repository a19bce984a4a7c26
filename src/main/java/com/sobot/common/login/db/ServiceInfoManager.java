/*
 * Keeps at most one service profile under the name "service_info" in the shared login store,
 * through a lazily created singleton. Reads return a newly parsed object each time.
 */
package com.sobot.common.login.db;

import com.sobot.common.login.model.SobotServiceInfoModel;

/**
 * 保存的客服信息，只保存一条
 */
public class ServiceInfoManager {

    private static final String NAME = "service_info";
    private static ServiceInfoManager instance;

    private ServiceInfoManager() {
    }

    public static synchronized ServiceInfoManager getInstance() {
        if (instance == null) {
            instance = new ServiceInfoManager();
        }
        return instance;
    }

    /**
     * 没有保存时返回 null
     */
    public SobotServiceInfoModel getInfo() {
        // Each call parses a new object, so changes made to the returned model are not saved until
        // insert is called again with it.
        return SobotLoginStore.read(NAME, SobotServiceInfoModel.class);
    }

    /**
     * 保存，替换原有的一条
     */
    public void insert(SobotServiceInfoModel model) {
        SobotLoginStore.write(NAME, model);
    }

    public void deleteAll() {
        SobotLoginStore.delete(NAME);
    }
}
